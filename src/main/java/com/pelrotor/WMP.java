/*
 * Mod entry point. The constructor attaches the block, item, block entity, menu, creative tab and
 * recipe registries to the mod event bus, sets up networking and registers the server config spec.
 * On the client it also adds a setup listener that pairs each of the two menu types with a screen
 * factory. The shared constants give the mod id and the logger that the other classes write to.
 */
package com.pelrotor;

import com.pelrotor.config.WMPConfig;
import com.pelrotor.menu.PlayerEnergyScreen;
import com.pelrotor.menu.WatermelonGeneratorScreen;
import com.pelrotor.network.ModNetwork;
import com.pelrotor.registry.BlockEntityRegistry;
import com.pelrotor.registry.BlockRegistry;
import com.pelrotor.registry.CreativeTabRegistry;
import com.pelrotor.registry.ItemRegistry;
import com.pelrotor.registry.MenuRegistry;
import com.pelrotor.registry.RecipeRegistry;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MOD_ID must stay equal to the modId in META-INF/mods.toml.
 */
@Mod(WMP.MOD_ID)
public class WMP {

    public static final String MOD_ID = "wmp";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public WMP() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The registries are attached here, during mod construction, so they are on the bus before
        // it fires its later lifecycle events.
        BlockRegistry.BLOCKS.register(modEventBus);
        ItemRegistry.ITEMS.register(modEventBus);
        BlockEntityRegistry.BLOCK_ENTITIES.register(modEventBus);
        MenuRegistry.MENUS.register(modEventBus);
        CreativeTabRegistry.CREATIVE_TABS.register(modEventBus);
        ModNetwork.register();
        RecipeRegistry.register(modEventBus);

        // The config is of SERVER type, so its values come from the world's server config rather
        // than from a client-wide file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, WMPConfig.SERVER_SPEC);

        // Only the client distribution adds this listener, so a dedicated server never runs
        // clientSetup or touches the screen classes it names.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(this::clientSetup);
        }

        LOGGER.info("[WMP] Watermelon Power Mod Loaded!");
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the lambda to the main thread, since the setup event itself may run
        // off it.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(
                    MenuRegistry.WATERMELON_GENERATOR_MENU.get(),
                    (menu, inventory, title) -> new WatermelonGeneratorScreen(menu, inventory, title)
            );
            MenuScreens.m_96206_(
                    MenuRegistry.PLAYER_ENERGY_MENU.get(),
                    (menu, inventory, title) -> new PlayerEnergyScreen(menu, inventory, title)
            );
        });
    }
}
