/*
 * Drives a hosted server and client through placing a watermelon generator, opening its menu,
 * drawing its screen and shift-clicking items, then checks the owner binding, the values synced to
 * the client, the rendered text and tooltips, and where items land. Static helpers write a server
 * config, place the block with or without a player, and read slot and tooltip contents. Each test
 * gets the block entity from place or placeUnowned, advances the game with host.tick, and only
 * then asserts. The static block has to run before any test, because it loads the mod and
 * registers the two test items that GeneratorSavingAndItemsTest also imports.
 */
package com.pelrotor.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrotor.TestMachines;
import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.data.PlayerMachineRecord;
import com.pelrotor.manager.PlayerEnergyManager;
import com.pelrotor.menu.WatermelonGeneratorMenu;
import com.pelrotor.menu.WatermelonGeneratorScreen;
import com.pelrotor.registry.BlockRegistry;
import com.pelrotor.registry.ItemRegistry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;
import standin.ModLoader;

class GeneratorPlacingAndScreenTest {
    static final BlockPos POS = new BlockPos(2, 64, 0);
    /**
     * Gets the gtceu circuits/hv tag in the static block. With one or more of these in slot 2, the
     * tests expect output to switch to 64A HV, which multiplies the base rate by 64 × 512 per
     * circuit.
     */
    static final Item HV_CIRCUIT = new Item(new Item.Properties());
    static final Item PROGRAMMED_CIRCUIT = new Item(new Item.Properties());
    /**
     * Per-fuel rates written as quoted strings. The last one is far beyond Long.MAX_VALUE, and the
     * screen test expects the upgrade tooltip to print it in full, so the value has to survive as
     * a BigInteger.
     */
    static final String[] RATES = {"melonSliceEuPerTick = \"100\"", "glisteringMelonSliceEuPerTick = \"2000\"",
            "melonBlockEuPerTick = \"30000\"", "customMelonEuPerTick = \"400000\"", "xinxinEuPerTick = \"5000000\"",
            "hovEuPerTick = \"60000000000000000000000\""};

    static {
        // Runs once when the class loads, before any test builds a host. The mod is loaded first,
        // and both test items are then added to the same ITEMS registry.
        ModLoader.load();
        ForgeRegistries.ITEMS.register(new ResourceLocation("generator_test", "hv_circuit"), HV_CIRCUIT);
        ForgeRegistries.ITEMS.register(new ResourceLocation("generator_test", "programmed_circuit"), PROGRAMMED_CIRCUIT);
        // The tag is the only thing that marks HV_CIRCUIT as an HV circuit. PROGRAMMED_CIRCUIT
        // gets no tag.
        HV_CIRCUIT.tags().add(new TagKey<>(ForgeRegistries.ITEMS.getRegistryKey(), new ResourceLocation("gtceu", "circuits/hv")));
    }

    /**
     * Writes a [watermelon_generator] section to serverconfig/wmp-server.toml and returns the
     * directory itself, which is what GameHost.start takes as the world. It creates the directory
     * first, so the method works on an empty temp dir.
     */
    static Path world(Path dir, String... values) {
        try {
            Path file = Files.createDirectories(dir.resolve("serverconfig")).resolve("wmp-server.toml");
            Files.writeString(file, "[watermelon_generator]\n" + String.join("\n", values) + "\n");
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Places the generator at POS as the given player, which is the route that binds an owner, and
     * casts the block entity found there.
     */
    static WatermelonGeneratorBlockEntity place(GameHost host, ServerPlayer player) {
        host.placeBlock(player, POS, BlockRegistry.WATERMELON_GENERATOR.get());
        return (WatermelonGeneratorBlockEntity) host.overworld().m_7702_(POS);
    }

    /**
     * Sets the block state and adds a freshly created block entity with no player involved, so no
     * owner is ever bound. The screen test relies on this to get the unbound GTM status.
     */
    static WatermelonGeneratorBlockEntity placeUnowned(GameHost host) {
        BlockState state = BlockRegistry.WATERMELON_GENERATOR.get().m_49966_();
        host.overworld().m_7731_(POS, state, 3);
        WatermelonGeneratorBlockEntity be = (WatermelonGeneratorBlockEntity) ((EntityBlock) state.m_60734_()).m_142194_(POS, state);
        host.overworld().m_151523_(be);
        return be;
    }

    static ItemStack programmedCircuit(int configuration) {
        ItemStack stack = new ItemStack(PROGRAMMED_CIRCUIT);
        stack.m_41784_().m_128405_("Configuration", configuration);
        return stack;
    }

    static BigInteger eu(long value) {
        return BigInteger.valueOf(value);
    }

    /**
     * Reads the fuel, upgrade and circuit slots (0 to 2) as count-and-id strings, such as "10
     * minecraft:melon_slice". An empty slot reads "0 minecraft:air".
     */
    static List<String> slots(IItemHandler handler) {
        return IntStream.range(0, 3).mapToObj(i -> handler.getStackInSlot(i).toString()).toList();
    }

    /**
     * Renders a frame with the mouse at the given point and keeps only the tooltip lines. Each
     * point used below selects one screen region: 150,85 for output, 150,95 for grid status, and
     * 145, 173 and 201 at y 67 for the three slots.
     */
    static List<String> tooltipAt(GameHost host, int mouseX, int mouseY) {
        return host.render(mouseX, mouseY).tooltipLines();
    }

    @Test
    void placingBindsTheGeneratorToThePlayer() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = place(host, player);
        // The binding is checked only after a tick, so the record is not asserted straight after
        // placement.
        host.tick();

        assertEquals(player.m_20148_(), be.getOwnerUUID());
        List<PlayerMachineRecord> machines = PlayerEnergyManager.getPlayerMachines(host.overworld(), player.m_20148_());
        assertEquals(1, machines.size());
        PlayerMachineRecord record = machines.get(0);
        assertEquals(List.of("Watermelon Generator", "minecraft:overworld", 2, 64, 0, "EU"), List.of(record.getDisplayName(),
                record.getDimension(), record.getX(), record.getY(), record.getZ(), record.getEnergyType()));
    }

    @Test
    void rightClickOpensTheMenuOnBothSidesAndTheScreenDrawsTheSyncedState() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = place(host, player);
        // Two melons and one HOV, then 3000 ticks. The first tick burns one melon for 6000 ticks,
        // so after the extra tick below, 6000 − 3001 = 2999 ticks are left.
        be.getItemHandler().insertItem(0, new ItemStack(ItemRegistry.ZIJIZHEZHONGXIGUA.get(), 2), false);
        be.getItemHandler().insertItem(1, new ItemStack(ItemRegistry.HOV.get()), false);
        host.tick(3000);
        // The menu is opened on the server, and the tick that follows carries it to the client.
        host.useBlock(player, POS);
        host.tick();

        WatermelonGeneratorMenu serverMenu = assertInstanceOf(WatermelonGeneratorMenu.class, player.f_36096_);
        WatermelonGeneratorMenu clientMenu = assertInstanceOf(WatermelonGeneratorMenu.class, Minecraft.m_91087_().f_91074_.f_36096_);
        // The two sides hold separate menu objects, but the client menu points at the very same
        // block entity instance, because both sides run in one JVM.
        assertNotSame(serverMenu, clientMenu);
        assertSame(be, clientMenu.getBlockEntity());
        assertInstanceOf(WatermelonGeneratorScreen.class, Minecraft.m_91087_().f_91080_);

        GuiGraphics graphics = host.render(0, 0);
        List<String> texts = graphics.texts();
        // The first two texts are skipped. The remaining time reads 2m29s because 2999 ticks is
        // 149.95 s, and the fraction is dropped.
        assertEquals(List.of("西瓜", "升级", "电路", "⚡ 9.223×10^18 EU/t", " | 2m29s", "电网: GT: 未激活 | GTM: 已绑定"),
                texts.subList(2, texts.size()));
        // Only the blit draws are kept: the 176x166 background and one 12x16 piece.
        assertEquals(List.of("blit @125,37 176x166", "blit @219,61 12x16"),
                graphics.drawn().stream().filter(d -> d.kind().equals("blit")).map(Object::toString).toList());
        // The full output is printed here without the scientific form: Long.MAX_VALUE EU/t with
        // HOV under the default config.
        assertEquals(List.of("§a当前总发电量", "§f9,223,372,036,854,775,807 EU/t", "§7普通模式", "§7公式：基础发电 × 升级倍率"),
                tooltipAt(host, 150, 85));
        assertEquals(List.of("§b电网状态", "§eGT：已加载，但未激活", "§7放入 GT 电路板即可激活 GT 输出模式", "§aGTM：已绑定玩家电网",
                "§7本机将优先向 owner 对应无线电网注电", "§7注电上限：当前 tick 发电量"), tooltipAt(host, 150, 95));

        // The synced burn time follows the server, one tick at a time.
        assertEquals(2999, clientMenu.getSyncedBurnTimeLeft());
        host.tick();
        assertEquals(2998, clientMenu.getSyncedBurnTimeLeft());
        BigInteger pool = PlayerEnergyManager.getEnergy(host.overworld(), player.m_20148_());
        // After roughly 3000 ticks at about 9.2×10^18 EU/t, the owner's pool is wider than 64
        // bits. The synced value must equal it exactly, so syncing must not squeeze it into a
        // long.
        assertTrue(pool.bitLength() > 64, pool.toString());
        assertEquals(pool, clientMenu.getSyncedStoredEU());
    }

    @Test
    void screenShowsIdleAndGtStatesAndTheEmptySlotsConfiguredValues(@TempDir Path dir) {
        // The RATES config sets the values that the fuel and upgrade tooltips below must print.
        GameHost host = GameHost.start(world(dir, RATES));
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = placeUnowned(host);
        host.useBlock(player, POS);
        host.tick();

        List<String> texts = host.render(0, 0).texts();
        // From index 5 on, the idle screen shows only the idle text and a status in which neither
        // GT nor GTM is active. Nothing burns, so the output tooltip is empty.
        assertEquals(List.of("待机中", "电网: GT: 未激活 | GTM: 未绑定"), texts.subList(5, texts.size()));
        assertEquals(List.of(), tooltipAt(host, 150, 85));
        assertEquals(List.of("§b电网状态", "§eGT：已加载，但未激活", "§7放入 GT 电路板即可激活 GT 输出模式",
                "§eGTM：未绑定 owner", "§7只有玩家放置机器时，才会自动绑定 owner UUID"), tooltipAt(host, 150, 95));
        // The fuel-slot tooltip lists four fuels, each at 300 s and at its configured rate,
        // formatted with thousands separators.
        assertEquals(List.of("§a西瓜输入槽", "§7支持以下燃料：", "§f· 西瓜片 §e300s  §7/ §6100 EU/t",
                "§f· 镶金西瓜片 §e300s  §7/ §62,000 EU/t", "§f· 西瓜块 §e300s  §7/ §630,000 EU/t",
                "§f· 自己这种西瓜 §e300s  §7/ §6400,000 EU/t"), tooltipAt(host, 145, 67));
        List<String> upgrade = tooltipAt(host, 173, 67);
        assertEquals("§f· 栖宁念暖      §7→ 自己这种西瓜基础发电量变为 §b5,000,000 EU/t", upgrade.get(5));
        assertEquals("§f· 空之律者-西琳   §7→ 自己这种西瓜基础发电量变为 §d60,000,000,000,000,000,000,000 EU/t", upgrade.get(6));
        assertEquals("§e当前未放入有效电路板", tooltipAt(host, 201, 67).get(8));

        // A melon slice and two HV circuits give 100 × 64 × 2 × 512 = 6,553,600 EU/t. The screen
        // shows 6.553×10^6, so the mantissa is cut off, not rounded to 6.554. The 5999 ticks left
        // read 4m59s.
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_), false);
        be.getItemHandler().insertItem(2, new ItemStack(HV_CIRCUIT, 2), false);
        host.tick();
        texts = host.render(0, 0).texts();
        assertEquals(List.of("⚡ 6.553×10^6 EU/t", " | 4m59s", "电网: GT: HV | x2 | GTM: 未绑定"), texts.subList(5, texts.size()));
        assertEquals(List.of("§a当前总发电量", "§f6,553,600 EU/t", "§bGT模式已激活",
                "§7公式：基础发电 × 升级倍率 × 64A × 电路板数量 × 电路板电压", "§7当前：64A HV，电路板 x2"), tooltipAt(host, 150, 85));
        assertEquals(List.of("§aGT：已激活", "§7输出模式：64A HV", "§7电路板数量：x2"), tooltipAt(host, 150, 95).subList(1, 4));
        // Once the circuit slot holds a stack, its tooltip is just that item's own name, which is
        // an untranslated key.
        assertEquals(List.of("item.generator_test.hv_circuit"), tooltipAt(host, 201, 67));
    }

    @Test
    void shiftClickMovesMachineItemsIntoTheirSlotsAndOthersBetweenInventoryAndHotbar() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = place(host, player);
        host.useBlock(player, POS);
        AbstractContainerMenu menu = player.f_36096_;
        Inventory inventory = player.m_150109_();
        // The stacks go into main-inventory indexes 9 to 13, and index 0 holds the battery.
        // According to the assertions below, menu slots 3 to 7 map to indexes 9 to 13, and menu
        // slot 30 maps to index 0.
        inventory.f_35974_.set(9, new ItemStack(Items.f_42575_, 10));
        inventory.f_35974_.set(10, new ItemStack(ItemRegistry.TIDU.get()));
        inventory.f_35974_.set(11, new ItemStack(HV_CIRCUIT, 3));
        inventory.f_35974_.set(12, new ItemStack(ItemRegistry.WATERMELON_GENERATOR_ITEM.get(), 5));
        inventory.f_35974_.set(13, new ItemStack(Items.f_42546_, 4));
        inventory.f_35974_.set(0, new ItemStack(TestMachines.FE_BATTERY));

        // The order matters. Slot 30 is moved after 9 has been emptied, and slot 6 after 0 has
        // been emptied, so those indexes are free to take them.
        for (int slot : new int[] {3, 4, 5, 30, 6, 7}) {
            menu.m_150399_(slot, 0, ClickType.QUICK_MOVE, player);
        }
        // Each machine item goes into its own slot: fuel to 0, upgrade to 1, circuit to 2.
        assertEquals(List.of("10 minecraft:melon_slice", "1 wmp:tidu", "3 generator_test:hv_circuit"), slots(be.getItemHandler()));
        // The battery moves from the hotbar to the first free main slot (9), and the generator
        // item moves from main to the first free hotbar slot (0). The glistering slices stay at
        // 13, because fuel slot 0 already holds plain slices and the stack is not sent anywhere
        // else.
        assertEquals(List.of("1 test:fe_battery", "5 wmp:watermelon_generator", "4 minecraft:glistering_melon_slice"),
                List.of(inventory.f_35974_.get(9).toString(), inventory.f_35974_.get(0).toString(), inventory.f_35974_.get(13).toString()));

        // Shift-clicking out of the upgrade slot fills from the end of the player slots, so the
        // stack lands at hotbar index 8.
        menu.m_150399_(1, 0, ClickType.QUICK_MOVE, player);
        assertTrue(be.getItemHandler().getStackInSlot(1).m_41619_());
        assertEquals("1 wmp:tidu", inventory.f_35974_.get(8).toString());
    }
}
