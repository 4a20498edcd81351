// Stand-in for Curios' CuriosApi (the mod is not available here): each living entity gets one "curio" slot type with one slot and
// one cosmetic slot, kept for as long as the entity lives.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.ICuriosItemHandler;

public class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> {
            ICurioStacksHandler curio = new ICurioStacksHandler() {
                private final ItemStackHandler stacks = new ItemStackHandler(1);
                private final ItemStackHandler cosmetic = new ItemStackHandler(1);

                @Override
                public IItemHandlerModifiable getStacks() {
                    return stacks;
                }

                @Override
                public IItemHandlerModifiable getCosmeticStacks() {
                    return cosmetic;
                }
            };
            Map<String, ICurioStacksHandler> curios = Map.of("curio", curio);
            return () -> curios;
        }));
    }
}
