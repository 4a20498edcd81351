/*
 * Supplies one player's bound wireless machines through WirelessMachineHelper within a budget. The
 * result is clamped into the range from zero to the budget, so callers can subtract it without
 * going negative.
 */
package com.pelrotor.manager;

import com.pelrotor.compat.WirelessMachineHelper;

import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * 无线机器网络的能量供给调度层。
 */
public class WirelessMachineNetworkTicker {

    private WirelessMachineNetworkTicker() {
    }

    /**
     * 在给定预算内向单个玩家绑定的无线机器供能。
     *
     * @param sourceLevel 调用方所在的 ServerLevel
     * @param owner       玩家 UUID（无线网络 owner）
     * @param budgetEU    当前玩家已分配到机器侧的最大预算
     * @return 本次实际供给的 EU，不超过预算
     */
    public static BigInteger supplyMachinesForPlayer(ServerLevel sourceLevel, UUID owner, BigInteger budgetEU) {
        // Invalid or non-positive input returns zero without calling the helper.
        if (sourceLevel == null || owner == null || budgetEU == null || budgetEU.signum() <= 0) {
            return BigInteger.ZERO;
        }

        BigInteger usedEU = WirelessMachineHelper.supplyBoundMachines(sourceLevel, owner, budgetEU);
        if (usedEU == null || usedEU.signum() <= 0) {
            return BigInteger.ZERO;
        }
        // An overreport is cut to the budget: with a 1,000 EU budget and 1,200 reported, 1,000 is
        // returned.
        if (usedEU.compareTo(budgetEU) > 0) {
            return budgetEU.max(BigInteger.ZERO);
        }
        return usedEU.max(BigInteger.ZERO);
    }
}
