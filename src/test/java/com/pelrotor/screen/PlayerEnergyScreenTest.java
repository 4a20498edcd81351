/*
 * Drives the player energy screen end to end: opening with P, the header, paged rows, number
 * formatting, tooltips, row clicks that post to chat, and a clear that asks first. The static
 * helpers are shared with PlayerEnergyPagingTest. open presses P, ticks once and returns the
 * client menu, texts returns the rendered strings, and rowY gives a row's y. Server and client
 * menus are compared through f_38840_ to check that they stay paired.
 */
package com.pelrotor.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrotor.TestMachines;
import com.pelrotor.manager.PlayerEnergyManager;
import com.pelrotor.menu.PlayerEnergyMenu;
import com.pelrotor.menu.PlayerEnergyScreen;
import com.pelrotor.registry.BlockRegistry;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.GameHost;

class PlayerEnergyScreenTest {
    /**
     * Screen positions of the next, previous, search and clear controls, all on the y 210 row.
     */
    static final int NEXT_X = 365, PREV_X = 345, BUTTON_Y = 210, SEARCH_X = 250, CLEAR_X = 90;

    @TempDir
    Path dir;

    /** A world whose pool only changes when a test changes it. */
    static GameHost stillWorld(Path dir) throws IOException {
        Files.createDirectories(dir.resolve("serverconfig"));
        Files.writeString(dir.resolve("serverconfig/wmp-server.toml"), "[watermelon_generator]\nwirelessChargingEnabled = false\n");
        return GameHost.start(dir);
    }

    /** Machines at (i, 64, 0): FE machines at even i, GT machines at odd i. */
    static void placeMachines(GameHost host, ServerPlayer player, int from, int to) {
        for (int i = from; i < to; i++) {
            host.placeBlock(player, new BlockPos(i, 64, 0), i % 2 == 0 ? TestMachines.FE_MACHINE : TestMachines.GT_MACHINE);
        }
    }

    static PlayerEnergyMenu open(GameHost host) {
        host.pressKey(GLFW.GLFW_KEY_P);
        host.tick();
        assertInstanceOf(PlayerEnergyScreen.class, Minecraft.m_91087_().f_91080_);
        return clientMenu();
    }

    static PlayerEnergyMenu clientMenu() {
        return (PlayerEnergyMenu) Minecraft.m_91087_().f_91074_.f_36096_;
    }

    static List<String> texts(GameHost host) {
        return host.render(0, 0).texts();
    }

    /**
     * Rows start at y 73 and are 18 apart, and +5 aims inside a row, so row 0 is at 78 and row 1
     * at 96.
     */
    static int rowY(int row) {
        return 73 + 18 * row + 5;
    }

    @Test
    void pressingPOpensTheEnergyScreenWithTheFirstPageAndTheTotalsFollowThePool() throws IOException {
        GameHost host = stillWorld(dir);
        ServerPlayer dev = host.join("Dev");
        placeMachines(host, dev, 0, 7);
        PlayerEnergyManager.addEnergy(host.overworld(), dev.m_20148_(), BigInteger.valueOf(1_234_567));

        PlayerEnergyMenu menu = open(host);
        PlayerEnergyMenu serverMenu = assertInstanceOf(PlayerEnergyMenu.class, dev.f_36096_);
        // Client and server menus must share f_38840_.
        assertEquals(serverMenu.f_38840_, menu.f_38840_);
        String uuid = dev.m_20148_().toString();
        List<String> texts = texts(host);
        // The UUID is cut to its first 8 and last 4 characters. 1,234,567 shows as 1.2M, and seven
        // machines exceed one page, giving 1 / 2.
        assertTrue(texts.containsAll(List.of("Player Energy Network", "Dev", uuid.substring(0, 8) + "..." + uuid.substring(32),
                "1.2M EU", "+0 EU/t", "-0 EU/t", "7", "1 / 2")), texts.toString());
        // Each row renders four texts, so the 24 texts after the header make six rows.
        List<String> rows = texts.subList(texts.indexOf("Position") + 1, texts.indexOf("Position") + 25);
        // The name is cut to "block...." and the role to "Cons".
        assertEquals(List.of("block....", "Cons", "-0", "0,64,0"), rows.subList(0, 4));
        // FE machines at even x are listed before GT machines at odd x, so page one holds 0, 2, 4,
        // 6, then 1 and 3.
        assertEquals(List.of("0,64,0", "2,64,0", "4,64,0", "6,64,0", "1,64,0", "3,64,0"),
                List.of(rows.get(3), rows.get(7), rows.get(11), rows.get(15), rows.get(19), rows.get(23)));

        PlayerEnergyManager.addEnergy(host.overworld(), dev.m_20148_(), BigInteger.valueOf(1_000_000));
        // Pressing P while the screen is open keeps the same server menu, and the total refreshes
        // to 2.2M.
        host.pressKey(GLFW.GLFW_KEY_P);
        host.tick();
        assertSame(serverMenu, dev.f_36096_);
        assertTrue(texts(host).contains("2.2M EU"));

        host.pressKey(GLFW.GLFW_KEY_ESCAPE);
        host.tick();
        assertNull(Minecraft.m_91087_().f_91080_);
        assertNull(dev.f_36096_);
        host.pressKey(GLFW.GLFW_KEY_P);
        // Two presses before one tick end with a menu whose f_38840_ is two above the first, and
        // the client agrees with it.
        host.pressKey(GLFW.GLFW_KEY_P);
        host.tick();
        assertEquals(serverMenu.f_38840_ + 2, dev.f_36096_.f_38840_);
        assertEquals(dev.f_36096_.f_38840_, clientMenu().f_38840_);
    }

    @Test
    void compactTotalsRoundOnceCarryIntoTheNextSuffixAndTurnScientificPastQ() throws IOException {
        GameHost host = stillWorld(dir);
        UUID dev = host.join("Dev").m_20148_();
        open(host);
        // 999 stays whole and 123456789 shows as 123M. 999600 carries up to 1M. Very large values
        // turn scientific, so about 1.2399E33 shows as 1.23E33 and 2^150 - 1, about 1.427E45,
        // shows as 1.42E45.
        for (String[] shown : new String[][] {{"999", "999 EU"}, {"123456789", "123M EU"}, {"999600", "1M EU"},
                {"1239900000000000000000000000000000", "1.23E33 EU"}, {BigInteger.TWO.pow(150).subtract(BigInteger.ONE).toString(), "1.42E45 EU"}}) {
            PlayerEnergyManager.setEnergy(host.overworld(), dev, new BigInteger(shown[0]));
            host.tick();
            assertTrue(texts(host).contains(shown[1]), shown[0] + " -> " + texts(host));
        }
    }

    @Test
    void tooltipsShowTheUuidTheSearchHintTheTotalsInFullAndARowsDetails() {
        // A default world is used here because the totals below must be nonzero.
        GameHost host = GameHost.start(null);
        ServerPlayer dev = host.join("Dev");
        BlockPos generator = new BlockPos(5, 64, 5);
        host.placeBlock(dev, generator, BlockRegistry.WATERMELON_GENERATOR.get());
        host.overworld().m_7702_(generator).getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null)
                .insertItem(0, new ItemStack(Items.f_42575_, 16), false);
        host.placeBlock(dev, new BlockPos(1, 64, 1), TestMachines.FE_MACHINE);
        // Twenty ticks let the generator feed the pool and the consumer draw from it.
        host.tick(20);
        open(host);

        // (300, 32) hovers the owner, and x 80 at y 96, 116 and 136 hovers the energy, input and
        // output totals, each shown in full.
        assertEquals(List.of("Owner UUID:", dev.m_20148_().toString()), host.render(300, 32).tooltipLines());
        assertEquals(List.of("Filter machines by name"), host.render(SEARCH_X, 205).tooltipLines());
        assertEquals(List.of("Energy", full(PlayerEnergyManager.getEnergy(host.overworld(), dev.m_20148_())) + " EU"),
                host.render(80, 96).tooltipLines());
        BigInteger input = PlayerEnergyManager.getTotalInput(host.overworld(), dev.m_20148_());
        assertTrue(input.signum() > 0);
        assertEquals(List.of("Input", full(input) + " EU/t"), host.render(80, 116).tooltipLines());
        BigInteger output = PlayerEnergyManager.getTotalOutput(host.overworld(), dev.m_20148_());
        assertTrue(output.signum() > 0);
        assertEquals(List.of("Output", full(output) + " EU/t"), host.render(80, 136).tooltipLines());

        BigInteger rate = PlayerEnergyManager.getMachineRecord(host.overworld(), host.overworld().m_46472_(), generator).getInputPerTick();
        // The generator is row 0, the consumer row 1, and row 2 is empty, so it has no tooltip.
        assertEquals(List.of("Watermelon Generator", "Dimension: minecraft:overworld", "Position: 5, 64, 5", "Type: Generator",
                "Rate: +" + full(rate) + " EU/t", "Click to show location in chat"), host.render(SEARCH_X, rowY(0)).tooltipLines());
        assertEquals(List.of("block.test.fe_machine", "Dimension: minecraft:overworld", "Position: 1, 64, 1", "Type: Consumer"),
                host.render(SEARCH_X, rowY(1)).tooltipLines().subList(0, 4));
        assertTrue(host.render(SEARCH_X, rowY(1)).tooltipLines().get(4).startsWith("Rate: -"));
        assertEquals(List.of(), host.render(SEARCH_X, rowY(2)).tooltipLines());
    }

    /**
     * Groups digits with commas using Locale.ROOT, so 1234567 becomes 1,234,567.
     */
    private static String full(BigInteger value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    @Test
    void clickingARowPostsFiveChatLinesEndingInATeleportSuggestion() throws IOException {
        GameHost host = stillWorld(dir);
        ServerPlayer dev = host.join("Dev");
        host.placeBlock(dev, new BlockPos(0, 64, 0), TestMachines.FE_MACHINE);
        host.placeBlock(dev, new BlockPos(-20, 64, -3), TestMachines.GT_MACHINE);
        open(host);
        List<Component> chat = Minecraft.m_91087_().f_91074_.systemMessages();

        // Neither a click 10 pixels below row 0's aim point nor one on the empty third row posts
        // anything.
        host.click(SEARCH_X, rowY(0) + 10);
        host.click(SEARCH_X, rowY(2));
        assertEquals(0, chat.size());

        // Row 1 is the GT machine because FE machines are listed first.
        host.click(SEARCH_X, rowY(1));
        assertEquals(List.of("Machine: block.test.gt_machine", "Dimension: minecraft:overworld", "Position: -20, 64, -3",
                "Consumer | 0 EU/t", "[Click to teleport]"), chat.stream().map(Component::getString).toList());
        ClickEvent click = chat.get(4).m_7383_().getClickEvent();
        assertEquals(ClickEvent.Action.SUGGEST_COMMAND, click.getAction());
        // The suggestion runs tp inside the machine's dimension at its block position.
        assertEquals("/execute in minecraft:overworld run tp @s -20 64 -3", click.getValue());
        assertInstanceOf(PlayerEnergyScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void clearingAsksFirstAndEmptiesOnlyTheSendersPool() throws IOException {
        GameHost host = stillWorld(dir);
        ServerPlayer dev = host.join("Dev");
        UUID other = host.join("Other").m_20148_();
        placeMachines(host, dev, 0, 7);
        PlayerEnergyManager.addEnergy(host.overworld(), dev.m_20148_(), BigInteger.valueOf(5000));
        PlayerEnergyManager.addEnergy(host.overworld(), other, BigInteger.valueOf(7000));
        PlayerEnergyMenu menu = open(host);

        // Page two is opened before clearing, and after delivery the menu reports page 0.
        host.click(NEXT_X, BUTTON_Y);
        host.click(CLEAR_X, BUTTON_Y);
        assertInstanceOf(ConfirmScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(host.render(0, 0).texts().contains("Clear Energy Network?"));
        host.deliverPackets();
        assertEquals(0, menu.getCurrentPage());
        // (300, 145) cancels, so the pool keeps 5000 and the same menu returns.
        host.click(300, 145);
        assertInstanceOf(PlayerEnergyScreen.class, Minecraft.m_91087_().f_91080_);
        assertSame(menu, clientMenu());
        host.tick(3);
        assertEquals(BigInteger.valueOf(5000), PlayerEnergyManager.getEnergy(host.overworld(), dev.m_20148_()));
        assertTrue(texts(host).contains("5k EU"));

        host.click(CLEAR_X, BUTTON_Y);
        assertInstanceOf(ConfirmScreen.class, Minecraft.m_91087_().f_91080_);
        // (100, 145) confirms. Only the sender's pool becomes zero, Other keeps 7000, and all 7
        // machines stay bound.
        host.click(100, 145);
        assertInstanceOf(PlayerEnergyScreen.class, Minecraft.m_91087_().f_91080_);
        host.tick();
        assertEquals(BigInteger.ZERO, PlayerEnergyManager.getEnergy(host.overworld(), dev.m_20148_()));
        assertEquals(BigInteger.valueOf(7000), PlayerEnergyManager.getEnergy(host.overworld(), other));
        assertSame(menu, clientMenu());
        assertEquals(7, menu.getMachineCount());
        assertTrue(texts(host).contains("0 EU"));
    }
}
