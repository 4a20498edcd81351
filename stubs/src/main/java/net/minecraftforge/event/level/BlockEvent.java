// Stand-in for Forge's BlockEvent (Forge is not available here): a block placed by an entity, or broken by a player.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    public BlockEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(Level level, BlockPos pos, Entity entity) {
            super(level, pos);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }

    public static class BreakEvent extends BlockEvent {
        /**
         * The player argument is dropped here, while Forge's BreakEvent keeps it for getPlayer and
         * also takes the broken block's state.
         */
        public BreakEvent(Level level, BlockPos pos, Entity player) {
            super(level, pos);
        }
    }
}
