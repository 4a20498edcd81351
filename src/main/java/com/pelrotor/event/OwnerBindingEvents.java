/*
 * Binds machines to the player who places them and unbinds whatever is recorded at a position when
 * a block there is broken, on the server side only. On placement, a display name and an
 * energy-type label are resolved from the block entity, then
 * PlayerEnergyManager.bindMachineWithInfo records the ownership. A WatermelonGeneratorBlockEntity
 * also gets the player's UUID stored on it and is bound whatever its capabilities are. Other block
 * entities are bound only if they expose Forge energy or pass GTEnergyHelper's check. Each probe
 * turns a thrown Exception into a fallback result rather than letting it leave the handler.
 */
package com.pelrotor.event;

import com.pelrotor.WMP;
import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.compat.GTEnergyHelper;
import com.pelrotor.manager.PlayerEnergyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = WMP.MOD_ID)
public class OwnerBindingEvents {

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Client-side events stop here, since the saved data the manager uses is reached through a
        // ServerLevel.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Placements whose entity is not a Player have no owner to record and are skipped.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        BlockPos pos = event.getPos();
        // Blocks without a block entity give null here and are never bound.
        BlockEntity blockEntity = level.m_7702_(pos);

        if (blockEntity == null) {
            return;
        }

        // Name and type are resolved before the type check so that both binding branches record
        // the same values; a generator with neither capability is recorded as "UNKNOWN".
        String displayName = resolveDisplayName(blockEntity);
        String energyType = resolveEnergyType(blockEntity);

        if (blockEntity instanceof WatermelonGeneratorBlockEntity generator) {
            // The owner is kept on the block entity itself as well as in the saved-data binding
            // below.
            generator.setOwnerUUID(player.m_20148_());

            PlayerEnergyManager.bindMachineWithInfo(
                    level,
                    player.m_20148_(),
                    level.m_46472_(),
                    pos,
                    displayName,
                    energyType
            );
            // Returning here keeps a generator from being bound a second time by the capability
            // branch.
            return;
        }

        // Block entities that fail both probes get no record, so they never appear in any player's
        // machine list.
        if (hasBindableEnergyCapability(blockEntity)) {
            PlayerEnergyManager.bindMachineWithInfo(
                    level,
                    player.m_20148_(),
                    level.m_46472_(),
                    pos,
                    displayName,
                    energyType
            );
        }
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        // Unbinding does not check who breaks the block or whether anything was bound at this
        // position.
        PlayerEnergyManager.unbindMachine(level, level.m_46472_(), pos);
    }

    /**
     * Forge energy is probed first and GT second. An Exception from the Forge probe counts as
     * absent, so GT still gets to answer.
     */
    private static boolean hasBindableEnergyCapability(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return false;
        }

        try {
            if (blockEntity.getCapability(ForgeCapabilities.ENERGY).isPresent()) {
                return true;
            }
        } catch (Exception ignored) {
        }

        try {
            return GTEnergyHelper.hasUsableEnergyCapability(blockEntity);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Falls back to "Unknown Machine" on a null component, a blank string or any Exception, so a
     * blank name is never returned.
     */
    private static String resolveDisplayName(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return "Unknown Machine";
        }

        try {
            Component component = blockEntity.m_58900_().m_60734_().m_49954_();
            if (component == null) {
                return "Unknown Machine";
            }

            String name = component.getString();
            if (name == null || name.isBlank()) {
                return "Unknown Machine";
            }

            return name;
        } catch (Exception ignored) {
            return "Unknown Machine";
        }
    }

    /**
     * Probes in the same order as hasBindableEnergyCapability, so a block entity with both
     * capabilities is labelled "FE". "UNKNOWN" is returned when neither probe succeeds or both
     * throw.
     */
    private static String resolveEnergyType(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return "UNKNOWN";
        }

        try {
            if (blockEntity.getCapability(ForgeCapabilities.ENERGY).isPresent()) {
                return "FE";
            }
        } catch (Exception ignored) {
        }

        try {
            if (GTEnergyHelper.hasUsableEnergyCapability(blockEntity)) {
                return "GT";
            }
        } catch (Exception ignored) {
        }

        return "UNKNOWN";
    }
}
