/*
 * Checks that a watermelon generator's saved tag brings back its slots, stored EU, burn state,
 * output rate and owner. It also checks that breaking the block drops the items once and clears
 * the binding, that a malformed tag loads with fallback values, and that item tooltips and the
 * creative tab follow the config and their own order. The load helper builds a block entity from a
 * tag and adds it to a host's overworld. The save-and-load case therefore saves with one host and
 * reads the tag back in a second host started on the same world directory. Placement, slot reading
 * and config writing come from GeneratorPlacingAndScreenTest.
 */
package com.pelrotor.generator;

import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.HV_CIRCUIT;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.POS;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.place;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.slots;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrotor.TestMachines;
import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.manager.PlayerEnergyManager;
import com.pelrotor.registry.BlockRegistry;
import com.pelrotor.registry.CreativeTabRegistry;
import com.pelrotor.registry.ItemRegistry;

import java.math.BigInteger;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class GeneratorSavingAndItemsTest {

    /**
     * Reads the tag into a block entity that is not yet attached, then sets the block and adds the
     * entity at POS. No player places it, so any owner can only come from the tag.
     */
    private static WatermelonGeneratorBlockEntity load(GameHost host, CompoundTag tag) {
        BlockState state = BlockRegistry.WATERMELON_GENERATOR.get().m_49966_();
        WatermelonGeneratorBlockEntity loaded = new WatermelonGeneratorBlockEntity(POS, state);
        loaded.m_142466_(tag);
        host.overworld().m_7731_(POS, state, 3);
        host.overworld().m_151523_(loaded);
        return loaded;
    }

    @Test
    void theTagKeepsInventoryStoredEnergyBurnActiveStateAndOwnerAcrossSaveAndLoad(@TempDir Path dir) {
        // The second host below reuses this world directory and its config.
        Path world = world(dir, "wirelessChargingEnabled = false");
        GameHost host = GameHost.start(world);
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = place(host, player);
        // The neighbouring FE machine gets zero capacity, so it can take no energy from the
        // generator.
        host.placeBlock(player, POS.m_121945_(Direction.EAST), TestMachines.FE_MACHINE);
        ((TestMachines.Machine) host.overworld().m_7702_(POS.m_121945_(Direction.EAST))).store.capacity = 0;
        ItemStackHandler slots = be.getItemHandler();
        // The first tick starts burning a melon at 6000 ticks. HOV is present for the second tick
        // and is then taken out before the circuit goes in. After two more ticks, 5996 ticks are
        // left.
        slots.insertItem(0, new ItemStack(ItemRegistry.ZIJIZHEZHONGXIGUA.get(), 2), false);
        host.tick();
        slots.insertItem(1, new ItemStack(ItemRegistry.HOV.get()), false);
        host.tick();
        slots.extractItem(1, 1, false);
        slots.insertItem(2, new ItemStack(HV_CIRCUIT), false);
        host.tick(2);
        BigInteger euPerTick = be.getEuPerTick();
        BigInteger stored = be.getStoredEU();
        // The rate is still Long.MAX_VALUE × 64A × 512 for one HV circuit, although HOV has been
        // extracted. The rate chosen while HOV sat in slot 1 lasts for the current burn, and the
        // tag has to carry it.
        assertEquals(BigInteger.valueOf(Long.MAX_VALUE).multiply(BigInteger.valueOf(64 * 512)), euPerTick);
        assertTrue(stored.signum() > 0);
        // Saves the full tag from the first host.
        CompoundTag tag = be.m_187482_();

        host = GameHost.start(world);
        player = host.join("Dev");
        ServerLevel level = host.overworld();
        WatermelonGeneratorBlockEntity loaded = load(host, tag);

        // Slot 1 stays empty and the other slots come back as they were. Burn, rate and owner are
        // restored unchanged before any tick.
        assertEquals(List.of("1 wmp:zijizhezhongxigua", "0 minecraft:air", "1 generator_test:hv_circuit"), slots(loaded.getItemHandler()));
        assertEquals(List.of(stored, 5996L, euPerTick, player.m_20148_()),
                List.of(loaded.getStoredEU(), loaded.getBurnTimeLeft(), loaded.getEuPerTick(), loaded.getOwnerUUID()));
        host.tick();
        // A tick while burning uses up no new melon. It only lowers the burn to 5995 and keeps the
        // restored rate.
        assertEquals(List.of(1, 5995L, euPerTick), List.of(loaded.getItemHandler().getStackInSlot(0).m_41613_(),
                loaded.getBurnTimeLeft(), loaded.getEuPerTick()));
        // After loading, the entity binds to the restored owner again and feeds that owner's pool.
        assertEquals(1, PlayerEnergyManager.getPlayerMachines(level, player.m_20148_()).size());
        assertTrue(PlayerEnergyManager.getEnergy(level, player.m_20148_()).signum() > 0);
    }

    @Test
    void breakingDropsTheSlotContentsOnceAndRemovesTheMachineBinding() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = place(host, player);
        // Five slices go in, and the tick burns one of them, so the drops are 4 slices plus the
        // upgrade and the circuits, each listed once.
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_, 5), false);
        be.getItemHandler().insertItem(1, new ItemStack(ItemRegistry.TIDU.get()), false);
        be.getItemHandler().insertItem(2, new ItemStack(HV_CIRCUIT, 2), false);
        // The menu is open when the block breaks, so the test can check that the break closes it
        // on both sides.
        host.useBlock(player, POS);
        host.tick();
        // The capability is taken before the break and must no longer be present afterwards.
        LazyOptional<IEnergyStorage> energy = be.getCapability(ForgeCapabilities.ENERGY, Direction.UP);
        host.breakBlock(player, POS);
        host.tick(2);

        ServerLevel level = host.overworld();
        assertEquals(List.of("4 minecraft:melon_slice", "1 wmp:tidu", "2 generator_test:hv_circuit"),
                level.droppedItems().stream().map(ItemStack::toString).toList());
        assertTrue(PlayerEnergyManager.getPlayerMachines(level, player.m_20148_()).isEmpty());
        assertNull(PlayerEnergyManager.getMachineOwner(level, level.m_46472_(), POS));
        assertFalse(energy.isPresent());
        assertNull(player.f_36096_);
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void aDamagedTagLoadsWithFallbacksAndABurningSaveWithoutOutputRecomputesIt() {
        GameHost host = GameHost.start(null);
        host.join("Dev");
        // StoredEU and the multiplier are strings that cannot be used as given, FuelType names no
        // known fuel, and no owner is saved.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("StoredEU", "lots");
        tag.m_128356_("BurnTimeLeft", 100);
        tag.m_128359_("FuelType", "GONE");
        tag.m_128359_("ActiveFuelType", "XINXIN");
        tag.m_128359_("ActiveUpgradeMultiplier", "-5");
        WatermelonGeneratorBlockEntity loaded = load(host, tag);

        BigInteger xinxin = BigInteger.valueOf(Integer.MAX_VALUE);
        // Stored EU falls back to zero and the maximum burn to 6000. The rate is recomputed from
        // ActiveFuelType XINXIN as Integer.MAX_VALUE under the default config, and the "-5"
        // multiplier does not shrink it.
        assertEquals(List.of(BigInteger.ZERO, 100L, 6000L, xinxin), List.of(loaded.getStoredEU(), loaded.getBurnTimeLeft(),
                loaded.getMaxBurnTicks(), loaded.getEuPerTick()));
        assertNull(loaded.getOwnerUUID());
        host.tick();
        // With no owner, one tick's output stays in the block. Stored EU grows by exactly one
        // tick's rate, and the burn drops from 100 to 99.
        assertEquals(List.of(xinxin, 99L), List.of(loaded.getStoredEU(), loaded.getBurnTimeLeft()));
    }

    @Test
    void theSixItemsTooltipsFollowTheConfig(@TempDir Path dir) {
        // Under the RATES config, the tooltips of the custom melon and of the two upgrades that
        // replace its rate print the configured values.
        GameHost host = GameHost.start(world(dir, GeneratorPlacingAndScreenTest.RATES));
        ServerPlayer player = host.join("Dev");
        String slot = "§6放入西瓜发电机升级槽";
        String exclusive = "§7与其他升级互斥，不消耗";
        String onlyCustom = "§7(仅对“自己这种西瓜”生效)";
        // One list per item, in the same order as the items below. The three multiplier upgrades
        // print fixed factors, while the last two print the configured base rate.
        List<List<String>> expected = List.of(
                List.of("Self-Grown Watermelon", "§7B站UP，GTL狂魔", "§a可作为西瓜发电机的燃料", "§7燃烧时间: §f300s", "§7发电量:   §f400,000 EU/t"),
                List.of("Captain", slot, "§c EU/t ×198", exclusive),
                List.of("Admiral", slot, "§4 EU/t ×1998", exclusive),
                List.of("Governor", slot, "§5 EU/t ×19998", exclusive),
                List.of("Qining Niannuan", "§d放入西瓜发电机升级槽", "§b当前基础 EU/t → §f5,000,000", onlyCustom, exclusive),
                List.of("Herrscher of Void", "§5放入西瓜发电机升级槽", "§d当前基础 EU/t → §f60,000,000,000,000,000,000,000", onlyCustom, exclusive));
        List<Item> items = List.of(ItemRegistry.ZIJIZHEZHONGXIGUA.get(), ItemRegistry.JIANZHANG.get(), ItemRegistry.TIDU.get(),
                ItemRegistry.ZONGDU.get(), ItemRegistry.QININGNIANNUAN.get(), ItemRegistry.HOV.get());
        assertEquals(expected, items.stream().map(item -> new ItemStack(item).m_41651_(player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList()).toList());
    }

    @Test
    void theCreativeTabListsTheSevenItemsInItsOwnOrder() {
        // The tab puts HOV before QININGNIANNUAN, which is the reverse of the tooltip list above.
        assertEquals(List.of(ItemRegistry.WATERMELON_GENERATOR_ITEM.get(), ItemRegistry.ZIJIZHEZHONGXIGUA.get(), ItemRegistry.JIANZHANG.get(),
                        ItemRegistry.TIDU.get(), ItemRegistry.ZONGDU.get(), ItemRegistry.HOV.get(), ItemRegistry.QININGNIANNUAN.get()),
                CreativeTabRegistry.WMP_TAB.get().getDisplayItems().stream().map(ItemStack::m_41720_).toList());
    }
}
