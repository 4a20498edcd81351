/*
 * Declares the mod's two menu types as deferred registry entries, namespaced by WMP.MOD_ID; Forge
 * creates them only once MENUS is registered on the mod event bus, and each RegistryObject
 * resolves only after that.
 */
package com.pelrotor.registry;

import com.pelrotor.WMP;
import com.pelrotor.menu.PlayerEnergyMenu;
import com.pelrotor.menu.WatermelonGeneratorMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MenuRegistry {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, WMP.MOD_ID);

    /**
     * IForgeMenuType.create lets the client build the menu from the extra buffer data sent when
     * the screen opens.
     */
    public static final RegistryObject<MenuType<WatermelonGeneratorMenu>> WATERMELON_GENERATOR_MENU =
            MENUS.register("watermelon_generator", () -> IForgeMenuType.create(WatermelonGeneratorMenu::new));
    public static final RegistryObject<MenuType<PlayerEnergyMenu>> PLAYER_ENERGY_MENU =
            MENUS.register("player_energy_menu", () -> IForgeMenuType.create(PlayerEnergyMenu::new));
}
