/*
 * Supplies the item stacks of a server-side player that may be charged.
 */
package com.pelrotor.api;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public interface IPlayerChargeInventoryProvider {
    List<ItemStack> getChargeableStacks(ServerPlayer player);
}
