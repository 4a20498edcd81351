// Stand-in for GregTech CEu's IElectricItem (the mod is not available here): a chargeable item.
package com.gregtechceu.gtceu.api.capability;

public interface IElectricItem {
    /** Charges up to amount EU; returns the EU taken (only reported when simulate). */
    long charge(long amount, int chargerTier, boolean ignoreTransferLimit, boolean simulate);

    long getCharge();

    long getMaxCharge();
}
