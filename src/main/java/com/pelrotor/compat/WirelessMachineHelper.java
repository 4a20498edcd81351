/*
 * Delivers a player's EU budget to the machines recorded as bound to that player, and refreshes
 * their stored-energy statistics. For each record, the dimension and position are resolved to a
 * block entity in an already loaded chunk. Energy goes in through GTEnergyHelper first, then
 * through Forge Energy on any side. Received amounts and current energy are written back through
 * PlayerEnergyManager. Current energy is read as GT EU, then Mekanism energy, then Forge Energy,
 * and falls back to the value stored in the record.
 */
package com.pelrotor.compat;

import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.data.PlayerMachineRecord;
import com.pelrotor.manager.PlayerEnergyManager;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

/**
 * 个人绑定机器无线供电辅助类。
 *
 * 负责从 PlayerMachineRecord 找到真实的机器方块实体，先通过 GTEnergyHelper
 * 注入 EU，否则走 Forge Energy 接口完成机器能量注入。
 */
public class WirelessMachineHelper {

    private WirelessMachineHelper() {
    }

    /**
     * Returns the EU actually taken by machines, in record order. It takes nothing from any
     * balance itself.
     */
    public static BigInteger supplyBoundMachines(ServerLevel level, UUID ownerUUID, BigInteger budgetEU) {
        if (level == null || ownerUUID == null || budgetEU == null || budgetEU.signum() <= 0) {
            return BigInteger.ZERO;
        }

        List<PlayerMachineRecord> machines = PlayerEnergyManager.getPlayerMachines(level, ownerUUID);
        if (machines == null || machines.isEmpty()) {
            return BigInteger.ZERO;
        }

        // The budget is shared across records, so earlier machines in the list can use it all and
        // leave later ones unpowered this call.
        BigInteger remainingEU = budgetEU.max(BigInteger.ZERO);
        BigInteger usedEU = BigInteger.ZERO;

        for (PlayerMachineRecord record : machines) {
            if (remainingEU.signum() <= 0) {
                break;
            }

            if (record == null) {
                continue;
            }

            // Records whose machine is missing, unloaded or full return zero and are simply
            // skipped. They still count toward the loop but consume no budget.
            BigInteger usedOnMachine = supplyOneMachine(level, record, remainingEU);
            if (usedOnMachine.signum() <= 0) {
                continue;
            }

            usedEU = usedEU.add(usedOnMachine);
            remainingEU = remainingEU.subtract(usedOnMachine).max(BigInteger.ZERO);
        }

        return usedEU.max(BigInteger.ZERO);
    }

    /**
     * 在不接收能量的情况下刷新机器当前电量快照。
     *
     * 实际接收电量仍然由 supplyBoundMachines() 控制。
     */
    public static void refreshBoundMachineSnapshots(ServerLevel level, UUID ownerUUID) {
        // Unlike supplyBoundMachines, this needs no budget. It updates statistics with zero
        // received.
        if (level == null || ownerUUID == null) {
            return;
        }

        List<PlayerMachineRecord> machines = PlayerEnergyManager.getPlayerMachines(level, ownerUUID);
        if (machines == null || machines.isEmpty()) {
            return;
        }

        for (PlayerMachineRecord record : machines) {
            if (record == null) {
                continue;
            }

            refreshOneMachineSnapshot(level, record);
        }
    }

    private static BigInteger supplyOneMachine(ServerLevel callerLevel, PlayerMachineRecord record, BigInteger budgetEU) {
        if (callerLevel == null || callerLevel.m_7654_() == null || record == null
                || budgetEU == null || budgetEU.signum() <= 0) {
            return BigInteger.ZERO;
        }

        // An unparseable or blank dimension string returns null and the record is ignored.
        ResourceKey<Level> dimensionKey = parseDimension(record.getDimension());
        if (dimensionKey == null) {
            return BigInteger.ZERO;
        }

        // Records may point at another dimension than the caller's, so the level is looked up on
        // the server rather than taken from callerLevel.
        ServerLevel targetLevel = callerLevel.m_7654_().m_129880_(dimensionKey);
        if (targetLevel == null) {
            return BigInteger.ZERO;
        }

        BlockPos pos = new BlockPos(record.getX(), record.getY(), record.getZ());

        // 避免强制加载区块。这里只处理已经加载的机器。
        if (!targetLevel.m_46749_(pos)) {
            return BigInteger.ZERO;
        }

        BlockEntity blockEntity = targetLevel.m_7702_(pos);
        // A null block entity, or one rejected by m_58901_, gets nothing.
        if (blockEntity == null || blockEntity.m_58901_()) {
            return BigInteger.ZERO;
        }

        // 1) GT 机器优先走 GTCEu 自身容器。
        BigInteger usedEU = GTEnergyHelper.receiveMachineEnergy(targetLevel, pos, budgetEU);

        if (usedEU.signum() > 0) {
            // Energy is read after insertion, so the snapshot includes what was just delivered.
            BigInteger currentEnergy = readMachineCurrentEnergy(blockEntity, record);
            PlayerEnergyManager.recordMachineReceived(targetLevel, targetLevel.m_46472_(), pos, usedEU);
            // The false flag and zero third figure are passed as constants, with usedEU as the
            // received amount for this call.
            PlayerEnergyManager.updateMachineRealtimeStats(targetLevel, targetLevel.m_46472_(), pos, false,
                    BigInteger.ZERO, usedEU, currentEnergy);
            return usedEU.max(BigInteger.ZERO);
        }

        // 2) 标准 Forge Energy 机器走 Forge 能量接口。
        usedEU = receiveForgeEnergy(blockEntity, budgetEU);

        if (usedEU.signum() > 0) {
            BigInteger currentEnergy = readMachineCurrentEnergy(blockEntity, record);
            PlayerEnergyManager.recordMachineReceived(targetLevel, targetLevel.m_46472_(), pos, usedEU);
            PlayerEnergyManager.updateMachineRealtimeStats(targetLevel, targetLevel.m_46472_(), pos, false,
                    BigInteger.ZERO, usedEU, currentEnergy);
            return usedEU.max(BigInteger.ZERO);
        }

        return BigInteger.ZERO;
    }


    private static void refreshOneMachineSnapshot(ServerLevel callerLevel, PlayerMachineRecord record) {
        if (callerLevel == null || callerLevel.m_7654_() == null || record == null) {
            return;
        }

        ResourceKey<Level> dimensionKey = parseDimension(record.getDimension());
        if (dimensionKey == null) {
            return;
        }

        ServerLevel targetLevel = callerLevel.m_7654_().m_129880_(dimensionKey);
        if (targetLevel == null) {
            return;
        }

        BlockPos pos = new BlockPos(record.getX(), record.getY(), record.getZ());
        if (!targetLevel.m_46749_(pos)) {
            return;
        }

        BlockEntity blockEntity = targetLevel.m_7702_(pos);
        if (blockEntity == null || blockEntity.m_58901_()) {
            return;
        }

        // 跳过发电机本身，不刷新它的电量快照。
        if (blockEntity instanceof WatermelonGeneratorBlockEntity) {
            return;
        }

        BigInteger currentEnergy = readMachineCurrentEnergy(blockEntity, record);
        // Both rate arguments are zero because nothing was delivered here. Only the energy
        // snapshot changes.
        PlayerEnergyManager.updateMachineRealtimeStats(targetLevel, targetLevel.m_46472_(), pos, false,
                BigInteger.ZERO, BigInteger.ZERO, currentEnergy);
    }

    private static BigInteger receiveForgeEnergy(BlockEntity blockEntity, BigInteger budgetEU) {
        if (blockEntity == null || budgetEU == null || budgetEU.signum() <= 0) {
            return BigInteger.ZERO;
        }

        // 依次尝试各个面的能力，第一个接收了能量的面即返回。
        for (Direction dir : Direction.values()) {
            LazyOptional<IEnergyStorage> cap = blockEntity.getCapability(ForgeCapabilities.ENERGY, dir);
            if (!cap.isPresent()) {
                continue;
            }

            IEnergyStorage storage = cap.orElse(null);
            if (storage == null || !storage.canReceive()) {
                continue;
            }

            // Forge Energy 接口是 int，单次最多接收 Integer.MAX_VALUE FE。
            BigInteger feBudget = budgetEU.multiply(BigInteger.valueOf(WatermelonGeneratorBlockEntity.EU_TO_FE));
            if (feBudget.signum() <= 0) {
                continue;
            }

            // Clamped to avoid int overflow. A budget of 600,000,000 EU is 2,400,000,000 FE, so
            // only 2147483647 FE is offered.
            int sendFE = feBudget.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
            if (sendFE <= 0) {
                continue;
            }

            int acceptedFE = storage.receiveEnergy(sendFE, false);
            if (acceptedFE > 0) {
                // Converted with rounding up, so a partial EU counts as a whole one.
                return feToEu(BigInteger.valueOf(acceptedFE));
            }
        }

        return BigInteger.ZERO;
    }

    private static ResourceKey<Level> parseDimension(String dimensionId) {
        if (dimensionId == null || dimensionId.isBlank()) {
            return null;
        }

        // A null location also yields null, so callers treat both bad input cases the same way.
        ResourceLocation rl = ResourceLocation.m_135820_(dimensionId);
        if (rl == null) {
            return null;
        }

        return ResourceKey.m_135785_(Registries.f_256858_, rl);
    }

    /**
     * 读取机器当前电量，单位统一换算为 GT EU。
     *
     * 依次读取 GTCEu 容器、Mekanism 能量，再读标准 Forge Energy；
     * 都读不到时回退到记录里的电量。
     */
    private static BigInteger readMachineCurrentEnergy(BlockEntity blockEntity, PlayerMachineRecord record) {
        if (blockEntity == null) {
            return record == null ? BigInteger.ZERO : record.getCurrentEnergy();
        }

        // GT and Mekanism values are accepted only when positive. A zero reading falls through to
        // the next source.
        BigInteger gtEnergy = GTEnergyHelper.readMachineStoredEnergy(blockEntity.m_58904_(), blockEntity.m_58899_());
        if (gtEnergy.signum() > 0) {
            return gtEnergy;
        }

        BigInteger mekanismEnergy = MekanismEnergyHelper.readMachineStoredEnergy(blockEntity);
        if (mekanismEnergy.signum() > 0) {
            return mekanismEnergy;
        }

        // The side-less capability is checked first. A Forge reading is returned even when it is
        // zero.
        LazyOptional<IEnergyStorage> directCap = blockEntity.getCapability(ForgeCapabilities.ENERGY, null);
        if (directCap.isPresent()) {
            IEnergyStorage storage = directCap.orElse(null);
            if (storage != null) {
                return feToEu(BigInteger.valueOf(storage.getEnergyStored()));
            }
        }

        for (Direction dir : Direction.values()) {
            LazyOptional<IEnergyStorage> sideCap = blockEntity.getCapability(ForgeCapabilities.ENERGY, dir);
            if (!sideCap.isPresent()) {
                continue;
            }

            IEnergyStorage storage = sideCap.orElse(null);
            if (storage != null) {
                return feToEu(BigInteger.valueOf(storage.getEnergyStored()));
            }
        }

        // Without any readable storage, the last value saved in the record is reported unchanged.
        return record == null ? BigInteger.ZERO : record.getCurrentEnergy();
    }

    /**
     * FE -> EU 换算。1 EU = 4 FE。
     * 不足 4 FE 的余数向上取整为 1 EU。
     */
    private static BigInteger feToEu(BigInteger fe) {
        if (fe == null || fe.signum() <= 0) {
            return BigInteger.ZERO;
        }

        BigInteger ratio = BigInteger.valueOf(WatermelonGeneratorBlockEntity.EU_TO_FE);
        // Worked example: 7 FE gives 7 / 4 = 1 with remainder 3, so the result is 2 EU. Exactly 8
        // FE gives 2 EU.
        BigInteger eu = fe.divide(ratio);

        if (fe.mod(ratio).signum() != 0) {
            eu = eu.add(BigInteger.ONE);
        }

        return eu.max(BigInteger.ZERO);
    }

}
