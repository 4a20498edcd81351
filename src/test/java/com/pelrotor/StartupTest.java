/*
 * A single test covers mod startup. It checks that loading registers the generator block and its
 * block item, six items, a block entity type, two menu types and a creative tab, all under the wmp
 * namespace. It also checks four network messages in a fixed order and a server config spec. After
 * that, on a started host with a joined player, it checks the menu screens and a key mapping. The
 * client checks come last because the player menu needs that player's inventory.
 */
package com.pelrotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrotor.block.WatermelonGeneratorBlock;
import com.pelrotor.client.KeybindRegistry;
import com.pelrotor.config.WMPConfig;
import com.pelrotor.menu.PlayerEnergyMenu;
import com.pelrotor.menu.PlayerEnergyScreen;
import com.pelrotor.network.ClearPlayerEnergyPoolC2SPacket;
import com.pelrotor.network.ModNetwork;
import com.pelrotor.network.OpenPlayerEnergyScreenC2SPacket;
import com.pelrotor.network.PlayerEnergyPageS2CPacket;
import com.pelrotor.network.PlayerEnergyRequestPageC2SPacket;
import com.pelrotor.registry.BlockEntityRegistry;
import com.pelrotor.registry.CreativeTabRegistry;
import com.pelrotor.registry.MenuRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.GameHost;
import standin.ModLoader;

class StartupTest {

    @Test
    void startingTheModRegistersEverythingUnderWmp() {
        // ModLoader.load returns the mod id, and every registry lookup below depends on loading
        // having run first.
        assertEquals("wmp", ModLoader.load());

        assertInstanceOf(WatermelonGeneratorBlock.class, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("wmp", "watermelon_generator")));
        BlockItem blockItem = assertInstanceOf(BlockItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("wmp", "watermelon_generator")));
        // The block item must place the very block instance registered under the same name.
        assertEquals(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("wmp", "watermelon_generator")), blockItem.m_40614_());
        for (String item : List.of("zijizhezhongxigua", "jianzhang", "tidu", "zongdu", "qiningniannuan", "hov")) {
            assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("wmp", item)), item);
        }
        assertEquals(BlockEntityRegistry.WATERMELON_GENERATOR_BE.get(),
                ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation("wmp", "watermelon_generator")));
        assertEquals(MenuRegistry.WATERMELON_GENERATOR_MENU.get(),
                ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("wmp", "watermelon_generator")));
        assertEquals(MenuRegistry.PLAYER_ENERGY_MENU.get(),
                ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("wmp", "player_energy_menu")));
        assertEquals(new ResourceLocation("wmp", "wmp_tab"), CreativeTabRegistry.WMP_TAB.getId());
        assertNotNull(CreativeTabRegistry.WMP_TAB.get());

        // The list is compared in order, so reordering the message registrations fails here, not
        // only dropping one.
        assertEquals(List.of(OpenPlayerEnergyScreenC2SPacket.class, PlayerEnergyRequestPageC2SPacket.class,
                PlayerEnergyPageS2CPacket.class, ClearPlayerEnergyPoolC2SPacket.class), ModNetwork.CHANNEL.messageTypes());

        // The spec must be registered with SERVER type; the same spec under another type would not
        // match.
        assertTrue(ModLoadingContext.get().getConfigs().stream()
                .anyMatch(config -> config.getType() == ModConfig.Type.SERVER && config.getSpec() == WMPConfig.SERVER_SPEC));

        // The generator menu's screen is checked before any player joins, since only a lookup is
        // needed.
        assertTrue(MenuScreens.hasScreen(MenuRegistry.WATERMELON_GENERATOR_MENU.get()));
        // Joining gives the client a player whose inventory both the menu and the screen below are
        // built from.
        GameHost.start(null).join("Dev");
        // The menu gets fifteen data slots and blank or empty arguments, and only the class of the
        // screen created from it is checked.
        PlayerEnergyMenu menu = new PlayerEnergyMenu(1, Minecraft.m_91087_().f_91074_.m_150109_(), new SimpleContainerData(15),
                UUID.randomUUID(), "", null, null, null, 0, 0, 1, List.of());
        assertInstanceOf(PlayerEnergyScreen.class, MenuScreens.create(MenuRegistry.PLAYER_ENERGY_MENU.get(), menu,
                Minecraft.m_91087_().f_91074_.m_150109_(), net.minecraft.network.chat.Component.m_237113_("title")));

        assertTrue(Minecraft.m_91087_().keyMappings().contains(KeybindRegistry.OPEN_PLAYER_ENERGY_SCREEN));
        // The key mapping's code is pinned, so changing its default key fails this test.
        assertEquals(80, KeybindRegistry.OPEN_PLAYER_ENERGY_SCREEN.keyCode());
    }
}
