// Stand-in for Mekanism's IStrictEnergyHandler (the mod is not available here): energy containers holding joules.
package mekanism.api.energy;

import mekanism.api.Action;
import mekanism.api.math.FloatingLong;

public interface IStrictEnergyHandler {
    int getEnergyContainerCount();

    FloatingLong getEnergy(int container);

    /** Inserts what fits; returns what is left over. */
    FloatingLong insertEnergy(FloatingLong amount, Action action);
}
