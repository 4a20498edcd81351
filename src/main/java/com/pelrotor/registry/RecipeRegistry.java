/*
 * Registers nothing and ignores the bus; it only logs that recipes come from datapacks.
 */
package com.pelrotor.registry;

import com.pelrotor.WMP;

import net.minecraftforge.eventbus.api.IEventBus;

public class RecipeRegistry {

    public static void register(IEventBus bus) {
        WMP.LOGGER.info("[WMP] Recipes loaded via datapack.");
    }
}
