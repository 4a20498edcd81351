// Stand-in for GregTech CEu's IEnergyContainer (the mod is not available here): an EU store that machines and cables exchange
// voltage and amperage with.
package com.gregtechceu.gtceu.api.capability;

import net.minecraft.core.Direction;

public interface IEnergyContainer {
    /** Takes up to amperage amps at voltage from a network on side; returns the amps taken. */
    long acceptEnergyFromNetwork(Direction side, long voltage, long amperage);

    boolean inputsEnergy(Direction side);

    boolean outputsEnergy(Direction side);

    long getInputVoltage();

    long getInputAmperage();

    long getOutputVoltage();

    long getOutputAmperage();

    long getEnergyStored();

    long getEnergyCapacity();
}
