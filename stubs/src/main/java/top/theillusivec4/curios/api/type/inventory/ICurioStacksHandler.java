// Stand-in for Curios' ICurioStacksHandler (the mod is not available here): the stacks of one curio slot type.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraftforge.items.IItemHandlerModifiable;

public interface ICurioStacksHandler {
    IItemHandlerModifiable getStacks();

    IItemHandlerModifiable getCosmeticStacks();
}
