// Stand-in for GTM Things' GlobalVariableStorage (the mod is not available here): each owner's wireless grid energy.
package com.hepdd.gtmthings.api.misc;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GlobalVariableStorage {
    public static Map<UUID, BigInteger> GlobalEnergy = new HashMap<>();
}
