/*
 * Exercises paging and searching on the energy screen through simulated clicks, key presses and
 * renders. It reuses PlayerEnergyScreenTest's button positions and world helpers, and a page holds
 * six rows. After a click, deliverPackets runs before the menu is read, so changes to page,
 * keyword and count are seen once the server's reply arrives. A search is sent eight ticks after
 * the last typed key or at once on Enter, and it returns to page zero.
 */
package com.pelrotor.screen;

import static com.pelrotor.screen.PlayerEnergyScreenTest.BUTTON_Y;
import static com.pelrotor.screen.PlayerEnergyScreenTest.NEXT_X;
import static com.pelrotor.screen.PlayerEnergyScreenTest.PREV_X;
import static com.pelrotor.screen.PlayerEnergyScreenTest.SEARCH_X;
import static com.pelrotor.screen.PlayerEnergyScreenTest.clientMenu;
import static com.pelrotor.screen.PlayerEnergyScreenTest.open;
import static com.pelrotor.screen.PlayerEnergyScreenTest.placeMachines;
import static com.pelrotor.screen.PlayerEnergyScreenTest.stillWorld;
import static com.pelrotor.screen.PlayerEnergyScreenTest.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrotor.TestMachines;
import com.pelrotor.menu.PlayerEnergyMenu;
import com.pelrotor.menu.PlayerEnergyScreen;
import com.pelrotor.registry.BlockRegistry;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.GameHost;

class PlayerEnergyPagingTest {
    @TempDir
    Path dir;

    /**
     * A button counts as active when its label is drawn with colour 0xFFFFFF, and orElseThrow
     * fails the test if the label is not drawn at all.
     */
    private static boolean active(GameHost host, String button) {
        return host.render(0, 0).drawn().stream().filter(d -> d.kind().equals("text") && d.text().equals(button))
                .findFirst().orElseThrow().color() == 0xFFFFFF;
    }

    /**
     * Each row renders four texts after the "Position" header: name, role, rate and position.
     * Index +4 is therefore the first row's position.
     */
    private static String firstRowPosition(GameHost host) {
        List<String> texts = texts(host);
        return texts.get(texts.indexOf("Position") + 4);
    }

    /**
     * Clicks into the box, clears it with 64 backspaces, types the keyword and presses Enter, then
     * returns the count the server sent back.
     */
    private static int search(GameHost host, String keyword) {
        host.click(SEARCH_X, BUTTON_Y);
        for (int i = 0; i < 64; i++) {
            host.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        }
        host.type(keyword);
        host.pressKey(GLFW.GLFW_KEY_ENTER);
        host.deliverPackets();
        return clientMenu().getMachineCount();
    }

    @Test
    void nextAndPreviousWalkThePagesAndAreInactiveAtTheEnds() throws IOException {
        GameHost host = stillWorld(dir);
        ServerPlayer dev = host.join("Dev");
        // 13 machines at six per page make three pages.
        placeMachines(host, dev, 0, 13);
        open(host);
        assertTrue(texts(host).contains("1 / 3"));
        assertFalse(active(host, "<"));
        assertTrue(active(host, ">"));

        host.click(NEXT_X, BUTTON_Y);
        host.deliverPackets();
        assertTrue(texts(host).contains("2 / 3"));
        // Even x (FE) comes before odd x (GT), so 0 to 10 fill page one, page two starts at 12
        // with 1 to 9, and page three holds only 11.
        assertEquals("12,64,0", firstRowPosition(host));
        host.click(NEXT_X, BUTTON_Y);
        host.deliverPackets();
        host.tick();
        assertTrue(texts(host).containsAll(List.of("3 / 3", "11,64,0")));
        assertFalse(texts(host).contains("12,64,0"));
        assertFalse(active(host, ">"));
        assertTrue(active(host, "<"));

        // Breaking 11 leaves 12 machines on two pages, and the screen moves back to the last page,
        // 2 / 2.
        host.breakBlock(dev, new BlockPos(11, 64, 0));
        host.tick(10);
        assertTrue(texts(host).contains("2 / 2"), texts(host).toString());
        assertEquals("12,64,0", firstRowPosition(host));
        assertFalse(active(host, ">"));

        host.click(PREV_X, BUTTON_Y);
        host.deliverPackets();
        host.tick();
        assertTrue(texts(host).contains("1 / 2"));
        assertEquals("0,64,0", firstRowPosition(host));
        assertFalse(active(host, "<"));
    }

    @Test
    void searchGoesEightTicksAfterTheLastKeyOrOnEnterFromPageZeroAndTheRefreshFollowsTheServer() throws IOException {
        GameHost host = stillWorld(dir);
        ServerPlayer dev = host.join("Dev");
        placeMachines(host, dev, 0, 14);
        PlayerEnergyMenu menu = open(host);
        placeMachines(host, dev, 14, 15);
        // The server already counts the fifteenth machine, but the client menu shows 14 until
        // packets are delivered.
        host.tick(9);
        assertEquals(14, menu.getMachineCount());
        host.deliverPackets();
        assertTrue(texts(host).containsAll(List.of("15", "1 / 3")));
        host.click(NEXT_X, BUTTON_Y);
        host.deliverPackets();
        assertEquals(1, menu.getCurrentPage());

        host.click(SEARCH_X, BUTTON_Y);
        host.type("g");
        // After "g" and one tick, "t" resets the wait. Seven ticks later nothing has been sent,
        // and the eighth tick sends "gt".
        host.tick();
        host.type("t");
        host.tick(7);
        host.deliverPackets();
        assertEquals("", menu.getSearchKeyword());
        assertEquals(1, menu.getCurrentPage());
        host.tick();
        host.deliverPackets();
        assertEquals("gt", menu.getSearchKeyword());
        assertEquals(0, menu.getCurrentPage());
        // "gt" matches the GT machines at odd x from 1 to 13, which makes 7 machines, so 1 / 2.
        assertEquals(7, menu.getMachineCount());
        assertTrue(texts(host).contains("1 / 2"));

        host.click(NEXT_X, BUTTON_Y);
        host.deliverPackets();
        assertEquals(1, menu.getCurrentPage());
        // "fe" matches the even x from 0 to 14, which makes 8, and Enter leaves the screen open.
        assertEquals(8, search(host, "fe"));
        assertInstanceOf(PlayerEnergyScreen.class, Minecraft.m_91087_().f_91080_);
        assertEquals("fe", menu.getSearchKeyword());
        assertEquals(0, menu.getCurrentPage());
    }

    @Test
    void theKeywordMatchesNamesDimensionsTypesCoordinatesKeysAndRoles() throws IOException {
        GameHost host = stillWorld(dir);
        ServerPlayer dev = host.join("Dev");
        host.placeBlock(dev, new BlockPos(0, 64, -3), TestMachines.FE_MACHINE);
        host.placeBlock(dev, new BlockPos(1, 64, -3), TestMachines.GT_MACHINE);
        host.placeBlock(dev, new BlockPos(5, 70, 5), BlockRegistry.WATERMELON_GENERATOR.get());
        host.tick();
        open(host);

        // Matching ignores case. "70 5" matches the generator's coordinates written with spaces,
        // "|64|" matches the keys of the two machines at y 64, and "consumer" matches by role.
        assertEquals(1, search(host, "Watermelon"));
        assertEquals(3, search(host, "OVERWORLD"));
        assertEquals(1, search(host, "eu"));
        assertEquals(1, search(host, "70 5"));
        assertEquals(2, search(host, "|64|"));
        assertEquals(2, search(host, "consumer"));
        assertEquals(1, search(host, "发电"));
        assertEquals(0, search(host, "zzz"));
        // With no match, the list shows "No machines bound" and keeps one page.
        assertTrue(texts(host).containsAll(List.of("No machines bound", "1 / 1")));
    }
}
