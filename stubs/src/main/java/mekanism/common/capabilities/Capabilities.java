// Stand-in for Mekanism's Capabilities (the mod is not available here).
package mekanism.common.capabilities;

import mekanism.api.energy.IStrictEnergyHandler;

import net.minecraftforge.common.capabilities.Capability;

public class Capabilities {
    public static final Capability<IStrictEnergyHandler> STRICT_ENERGY = new Capability<>("mekanism:strict_energy");
}
