/*
 * Once per tick on the overworld, walks every known player's machine records and refreshes those
 * that point at a loaded watermelon generator. For each such generator, it writes the display
 * name, the "EU" unit, the EU per tick and the stored EU back through PlayerEnergyManager. Each
 * lookup uses the level named in the record, so generators in other dimensions are covered.
 * Records for other block entity types, unparseable dimensions or unloaded positions are skipped.
 * The consumption figure is always reported as zero.
 */
package com.pelrotor.manager;

import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.data.PlayerMachineRecord;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class PlayerGeneratorRealtimeTicker {

    private PlayerGeneratorRealtimeTicker() {
    }

    public static void tick(ServerLevel level) {
        if (level == null || level.m_7654_() == null) {
            return;
        }
        // A call for any level other than the overworld returns here, so the refresh pass runs
        // only from the overworld's call.
        if (level.m_7654_().m_129783_() != level) {
            return;
        }

        List<UUID> playerIds = PlayerEnergyManager.getAllPlayerIds(level);
        if (playerIds.isEmpty()) {
            return;
        }

        for (UUID owner : playerIds) {
            if (owner == null) {
                continue;
            }
            tickPlayerGenerators(level, owner);
        }
    }

    private static void tickPlayerGenerators(ServerLevel callerLevel, UUID owner) {
        // Each owner's records come from the same level the owner list was read from.
        List<PlayerMachineRecord> machines = PlayerEnergyManager.getPlayerMachines(callerLevel, owner);
        if (machines.isEmpty()) {
            return;
        }

        for (PlayerMachineRecord record : machines) {
            if (record == null) {
                continue;
            }
            refreshGeneratorRecord(callerLevel, record);
        }
    }

    /**
     * A record is skipped, and left unchanged, when its dimension id does not parse, no level
     * exists for it, the position is not loaded, or the block entity there is another
     * type.
     */
    private static void refreshGeneratorRecord(ServerLevel callerLevel, PlayerMachineRecord record) {
        ResourceKey<Level> dimensionKey = parseDimension(record.getDimension());
        if (dimensionKey == null) {
            return;
        }

        // The target level is looked up through the server rather than taken from callerLevel,
        // because the record may name another dimension.
        ServerLevel targetLevel = callerLevel.m_7654_().m_129880_(dimensionKey);
        if (targetLevel == null) {
            return;
        }

        BlockPos pos = new BlockPos(record.getX(), record.getY(), record.getZ());
        if (!targetLevel.m_46749_(pos)) {
            return;
        }

        BlockEntity blockEntity = targetLevel.m_7702_(pos);
        if (!(blockEntity instanceof WatermelonGeneratorBlockEntity generator)) {
            return;
        }

        BigInteger generatedPerTick = readGeneratorInputPerTick(generator);

        BigInteger currentEnergy = readGeneratorCurrentEnergy(generator);

        // Both updates use targetLevel's own dimension key, so the record is addressed by the
        // generator's real location.
        PlayerEnergyManager.updateMachineInfo(
                targetLevel,
                targetLevel.m_46472_(),
                pos,
                generator.m_5446_().getString(),
                "EU"
        );
        // The fixed true and zero arguments are sent on every refresh, whatever state the
        // generator is in.
        PlayerEnergyManager.updateMachineRealtimeStats(
                targetLevel,
                targetLevel.m_46472_(),
                pos,
                true,
                generatedPerTick,
                BigInteger.ZERO,
                currentEnergy
        );
    }

    private static BigInteger readGeneratorInputPerTick(WatermelonGeneratorBlockEntity generator) {
        return generator.getEuPerTick();
    }

    private static BigInteger readGeneratorCurrentEnergy(WatermelonGeneratorBlockEntity generator) {
        return generator.getStoredEU();
    }

    private static ResourceKey<Level> parseDimension(String dimensionId) {
        if (dimensionId == null || dimensionId.isBlank()) {
            return null;
        }
        // A malformed id parses to null here, so the record is skipped instead of throwing.
        ResourceLocation rl = ResourceLocation.m_135820_(dimensionId);
        if (rl == null) {
            return null;
        }
        // The key is built in the dimension registry, matching what the server's level lookup
        // expects.
        return ResourceKey.m_135785_(Registries.f_256858_, rl);
    }
}
