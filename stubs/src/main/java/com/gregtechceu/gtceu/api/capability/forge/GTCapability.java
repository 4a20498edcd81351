// Stand-in for GregTech CEu's GTCapability (the mod is not available here): its energy capabilities.
package com.gregtechceu.gtceu.api.capability.forge;

import com.gregtechceu.gtceu.api.capability.IElectricItem;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;

import net.minecraftforge.common.capabilities.Capability;

public class GTCapability {
    public static final Capability<IEnergyContainer> CAPABILITY_ENERGY_CONTAINER = new Capability<>("gtceu:energy_container");
    public static final Capability<IElectricItem> CAPABILITY_ELECTRIC_ITEM = new Capability<>("gtceu:electric_item");
}
