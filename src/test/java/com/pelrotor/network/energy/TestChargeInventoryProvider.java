package com.pelrotor.network.energy;

import com.pelrotor.api.IPlayerChargeInventoryProvider;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** A service provider found through ServiceLoader: the stacks a test hands to each player. */
public class TestChargeInventoryProvider implements IPlayerChargeInventoryProvider {
    static final Map<UUID, List<ItemStack>> STACKS = new ConcurrentHashMap<>();

    @Override
    public List<ItemStack> getChargeableStacks(ServerPlayer player) {
        return STACKS.getOrDefault(player.m_20148_(), List.of());
    }
}
