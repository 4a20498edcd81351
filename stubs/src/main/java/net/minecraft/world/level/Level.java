// Stand-in for Minecraft's Level (the game is not available here): block states and block entities by position, game time and dropped stacks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blockStates;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final List<ItemStack> droppedItems;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Map<BlockPos, BlockState> blockStates,
                    Map<BlockPos, BlockEntity> blockEntities, List<ItemStack> droppedItems) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.blockStates = blockStates;
        this.blockEntities = blockEntities;
        this.droppedItems = droppedItems;
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, new java.util.LinkedHashMap<>(), new java.util.LinkedHashMap<>(), new ArrayList<>());
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /**
     * Always null in this stub; a server-side level in Minecraft returns its server.
     */
    public MinecraftServer m_7654_() {
        return null;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** getBlockState: air where nothing is set. */
    public BlockState m_8055_(BlockPos pos) {
        return blockStates.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** setBlock */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Always returns true here; Minecraft's setBlock returns false when nothing changes and
        // also sends the updates the flags ask for.
        if (state.m_60734_() == Blocks.f_50016_) {
            blockStates.remove(pos);
        } else {
            blockStates.put(pos, state);
        }
        return true;
    }

    /** setBlockEntity */
    public void m_151523_(BlockEntity blockEntity) {
        blockEntity.m_142339_(this);
        blockEntities.put(blockEntity.m_58899_(), blockEntity);
    }

    /** removeBlockEntity: the entity is removed from the level and marked removed. */
    public void m_46747_(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.m_7651_();
        }
    }

    /** The block entities of this level, in placing order. */
    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    /** The stacks dropped into this level, oldest first. */
    public List<ItemStack> droppedItems() {
        return droppedItems;
    }

    public boolean m_46749_(BlockPos pos) {
        // Checks only a fixed height of -64 to 319 here; Minecraft uses the dimension's build
        // height and whether the chunk is loaded.
        return pos.m_123342_() >= -64 && pos.m_123342_() < 320;
    }

    public long m_46467_() {
        return gameTime;
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
