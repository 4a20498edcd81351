/*
 * Each placed generator gets a WatermelonGeneratorBlockEntity, and that entity does all the work.
 * It holds the slots, serves as the menu provider, and its static tick runs only where
 * level.f_46443_ is false. The block keeps no state of its own. It only forwards creation,
 * ticking, use and removal to whatever generator entity sits at the position.
 */
package com.pelrotor.block;

import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.registry.BlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Hosts a WatermelonGeneratorBlockEntity, ticks it on the server and opens its menu on use.
 */
public class WatermelonGeneratorBlock extends BaseEntityBlock {

    public WatermelonGeneratorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new WatermelonGeneratorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // When f_46443_ is set, no ticker is returned, so WatermelonGeneratorBlockEntity::tick
        // never runs on that side. Otherwise the requested type, the registered generator type and
        // the static tick are passed to m_152132_.
        return level.f_46443_ ? null
                : m_152132_(type, BlockEntityRegistry.WATERMELON_GENERATOR_BE.get(), WatermelonGeneratorBlockEntity::tick);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders nothing by default, so this override is what makes the block's
        // model draw.
        return RenderShape.MODEL;
    }

    /**
     * The client menu reads the position back from the opening buffer to find this block entity.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Both checks are needed because openScreen takes a ServerPlayer and the entity at pos is
        // passed as the menu provider. If any other entity, or none, sits at pos, use opens no
        // screen.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof WatermelonGeneratorBlockEntity generator) {
            NetworkHooks.openScreen(serverPlayer, generator, pos);
        }
        // The result depends only on f_46443_, so the same value comes back whether or not a
        // screen opened.
        return level.f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    /**
     * The slot contents drop only when the block is replaced by another block, before the block entity goes.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // m_60713_ compares the old state with the new state's block. A state change that keeps
        // this same block leaves the slots in place.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof WatermelonGeneratorBlockEntity generator) {
            generator.dropContents(level, pos);
        }
        // The superclass call always runs, so the inherited removal handling happens whether or
        // not contents dropped.
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
