/*
 * Spends each online player's wireless energy pool once per server tick, in a fixed order: the
 * player's items first, then their bound wireless machines, then their GTM grid. tick runs only
 * for the overworld and only when wireless charging is enabled, and it isolates each player's
 * failure. tickOnePlayer caps the budget, hands each stage only what the earlier stages left, and
 * clamps what each stage reports to what it was offered. It then takes the summed total from the
 * pool in a single extraction. Bound machine snapshots are refreshed in a finally block, so they
 * refresh even when the pool is empty, nothing is spent or a stage throws.
 */
package com.pelrotor.manager;

import com.pelrotor.WMP;
import com.pelrotor.compat.GTMThingsHelper;
import com.pelrotor.compat.WirelessChargeHelper;
import com.pelrotor.compat.WirelessMachineHelper;
import com.pelrotor.config.WMPConfig;

import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 玩家无线能量网络驱动器。
 */
public class PlayerEnergyNetworkTicker {

    /**
     * Ceiling on the EU offered to the GTM grid per player per tick, applied after items and
     * machines have taken their share; with 5,000,000 EU still left, only 1,048,576 is offered.
     */
    private static final BigInteger GTM_GRID_BACKFEED_CAP_PER_TICK =
            BigInteger.valueOf(1_048_576L);

    private PlayerEnergyNetworkTicker() {
    }

    /**
     * Returns at once unless sourceLevel is the server's overworld, so calls made for
     * any other level do nothing.
     */
    public static void tick(ServerLevel sourceLevel) {
        if (sourceLevel == null) {
            return;
        }

        if (sourceLevel.m_7654_() == null) {
            return;
        }

        if (sourceLevel.m_7654_().m_129783_() != sourceLevel) {
            return;
        }

        // With the switch off, no player is charged and no machine snapshot is refreshed this
        // tick.
        if (!WMPConfig.SERVER.wirelessChargingEnabled.get()) {
            return;
        }

        for (ServerPlayer player : sourceLevel.m_7654_().m_6846_().m_11314_()) {
            // Removed or dead players are skipped, so their pools are left untouched this tick.
            if (player == null || player.m_213877_() || !player.m_6084_()) {
                continue;
            }

            // The catch stops one player's failure from aborting the loop for the remaining
            // players.
            try {
                tickOnePlayer(sourceLevel, player);
            } catch (Exception e) {
                WMP.LOGGER.error("[WMP] Failed to tick player energy network. player={}",
                        player.m_36316_().getName(), e);
            }
        }
    }

    private static void tickOnePlayer(ServerLevel sourceLevel, ServerPlayer player) {
        if (sourceLevel == null || player == null) {
            return;
        }

        UUID ownerUUID = player.m_20148_();
        if (ownerUUID == null) {
            return;
        }

        try {
            // An empty pool returns here, but the finally block still refreshes the snapshots.
            BigInteger poolEnergy = PlayerEnergyManager.getEnergy(sourceLevel, ownerUUID);
            if (poolEnergy == null || poolEnergy.signum() <= 0) {
                return;
            }

            BigInteger totalBudget = resolvePerPlayerTickBudget(poolEnergy);
            if (totalBudget.signum() <= 0) {
                return;
            }

            BigInteger usedForItems = chargePlayerItems(sourceLevel, ownerUUID, totalBudget);
            // Clamping guards the subtraction below; a stage claiming more than its budget would
            // otherwise push the total past the pool cap.
            if (usedForItems.compareTo(totalBudget) > 0) {
                usedForItems = totalBudget;
            }

            BigInteger remainingBudget = totalBudget.subtract(usedForItems).max(BigInteger.ZERO);
            BigInteger usedForMachines = BigInteger.ZERO;
            if (remainingBudget.signum() > 0) {
                usedForMachines = WirelessMachineNetworkTicker.supplyMachinesForPlayer(
                        sourceLevel,
                        ownerUUID,
                        remainingBudget
                );
                if (usedForMachines.compareTo(remainingBudget) > 0) {
                    usedForMachines = remainingBudget;
                }
            }

            BigInteger remainingAfterMachines = remainingBudget.subtract(usedForMachines).max(BigInteger.ZERO);
            BigInteger usedForGtmGrid = BigInteger.ZERO;
            if (remainingAfterMachines.signum() > 0 && GTMThingsHelper.isReady()) {
                // The GTM grid gets the smaller of what is left and the per-tick ceiling, and only
                // while GTMThingsHelper reports ready.
                BigInteger gtmBudget = remainingAfterMachines.min(GTM_GRID_BACKFEED_CAP_PER_TICK);
                usedForGtmGrid = GTMThingsHelper.injectEnergyToOwnerGrid(sourceLevel, ownerUUID, gtmBudget);
                if (usedForGtmGrid.compareTo(gtmBudget) > 0) {
                    usedForGtmGrid = gtmBudget;
                }
            }

            BigInteger totalUsed = usedForItems
                    .add(usedForMachines)
                    .add(usedForGtmGrid)
                    .max(BigInteger.ZERO);

            if (totalUsed.signum() <= 0) {
                return;
            }

            // Energy has already been delivered before the pool is debited; a short extraction is
            // only logged, and nothing handed out is taken back.
            BigInteger extracted = PlayerEnergyManager.extractEnergy(sourceLevel, ownerUUID, totalUsed);
            if (extracted == null || extracted.signum() <= 0) {
                return;
            }

            if (extracted.compareTo(totalUsed) < 0) {
                WMP.LOGGER.warn(
                        "[WMP] Player energy network extracted less than expected. player={}, requestedEU={}, extractedEU={}",
                        player.m_36316_().getName(),
                        totalUsed,
                        extracted
                );
            }
        } finally {
            WirelessMachineHelper.refreshBoundMachineSnapshots(sourceLevel, ownerUUID);
        }
    }

    /**
     * A negative setting lets the whole pool be spent, zero disables spending, and a positive
     * value caps it: a 10,000 EU pool with 2,048 configured gives 2,048, while a 500 EU pool gives
     * 500.
     */
    private static BigInteger resolvePerPlayerTickBudget(BigInteger poolEnergy) {
        if (poolEnergy == null || poolEnergy.signum() <= 0) {
            return BigInteger.ZERO;
        }

        long configured = WMPConfig.SERVER.playerNetworkMaxEuPerTick.get();
        if (configured < 0L) {
            return poolEnergy.max(BigInteger.ZERO);
        }
        if (configured == 0L) {
            return BigInteger.ZERO;
        }
        return poolEnergy.min(BigInteger.valueOf(configured)).max(BigInteger.ZERO);
    }

    /**
     * Null or non-positive results from the helper become zero; the caller applies the upper
     * clamp.
     */
    private static BigInteger chargePlayerItems(ServerLevel sourceLevel, UUID ownerUUID, BigInteger budgetEU) {
        if (budgetEU == null || budgetEU.signum() <= 0) {
            return BigInteger.ZERO;
        }
        BigInteger used = WirelessChargeHelper.chargeOwnerItems(sourceLevel, ownerUUID, budgetEU);
        if (used == null || used.signum() <= 0) {
            return BigInteger.ZERO;
        }
        return used.max(BigInteger.ZERO);
    }
}
