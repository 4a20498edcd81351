/*
 * These tests check the generator's burning rules on a placed, ownerless generator. Fuel in slot 0
 * is taken one item per 6000-tick burn, the rate comes from the fuel and the booster in slot 1,
 * and circuits in slot 2 multiply it. Each case starts its own GameHost and advances time with
 * host.tick. Results are read through the block entity's getters and item handler, using world
 * helpers from GeneratorPlacingAndScreenTest.
 */
package com.pelrotor.generator;

import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.HV_CIRCUIT;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.POS;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.eu;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.placeUnowned;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.programmedCircuit;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.world;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.menu.WatermelonGeneratorMenu;
import com.pelrotor.registry.ItemRegistry;

import java.math.BigInteger;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class GeneratorBurningTest {

    /**
     * Swaps the booster in slot 1: the old one is removed first, and a null item leaves the slot
     * empty.
     */
    private static void upgrade(ItemStackHandler slots, Item item) {
        slots.extractItem(1, 1, false);
        slots.insertItem(1, item == null ? ItemStack.f_41583_ : new ItemStack(item), false);
    }

    @Test
    void aMelonSliceBurnsSixThousandTicksAndOneItemIsTakenPerBurn() {
        GameHost host = GameHost.start(null);
        host.join("Dev");
        WatermelonGeneratorBlockEntity be = placeUnowned(host);
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_, 2), false);

        // The first tick takes one slice and starts a burn at the default 8192 per tick.
        host.tick();
        assertEquals(1, be.getItemHandler().getStackInSlot(0).m_41613_());
        assertEquals(eu(8192), be.getEuPerTick());
        // One tick plus 5999 more completes the 6000-tick burn. With no owner, every unit stays in
        // the generator, so stored is 6000 × 8192 while the rate reads zero between burns.
        host.tick(5999);
        assertEquals(1, be.getItemHandler().getStackInSlot(0).m_41613_());
        assertEquals(BigInteger.ZERO, be.getEuPerTick());
        assertEquals(eu(6000L * 8192), be.getStoredEU());
        // The second slice is taken only on the following tick, so a new burn starts one tick
        // after the last one ended.
        host.tick();
        assertEquals(0, be.getItemHandler().getStackInSlot(0).m_41613_());
        assertEquals(eu(8192), be.getEuPerTick());
    }

    @Test
    void eachFuelBurnsAtItsConfiguredRateTimesItsUpgrade(@TempDir Path dir) {
        // A world directory is built from the RATES config, and each case starts a fresh host on
        // it.
        Path world = world(dir, GeneratorPlacingAndScreenTest.RATES);
        Item slice = Items.f_42575_, block = Items.f_42028_, custom = ItemRegistry.ZIJIZHEZHONGXIGUA.get();
        // Each row is fuel, booster and expected rate. A slice with JIANZHANG gives 100 × 198 =
        // 19800, while HOV leaves a slice at its base 100. The custom-fuel HOV row is a string
        // because 6 × 10^22 exceeds a long.
        Object[][] cases = {{slice, null, 100L}, {Items.f_42546_, null, 2000L}, {block, null, 30000L}, {custom, null, 400000L},
                {custom, ItemRegistry.QININGNIANNUAN.get(), 5000000L}, {custom, ItemRegistry.HOV.get(), "60000000000000000000000"},
                {slice, ItemRegistry.JIANZHANG.get(), 100L * 198}, {block, ItemRegistry.TIDU.get(), 30000L * 1998},
                {custom, ItemRegistry.ZONGDU.get(), 400000L * 19998}, {slice, ItemRegistry.HOV.get(), 100L}};
        for (Object[] c : cases) {
            GameHost host = GameHost.start(world);
            host.join("Dev");
            WatermelonGeneratorBlockEntity be = placeUnowned(host);
            be.getItemHandler().insertItem(0, new ItemStack((Item) c[0], 3), false);
            be.getItemHandler().insertItem(1, c[1] == null ? ItemStack.f_41583_ : new ItemStack((Item) c[1]), false);
            host.tick();
            // After one tick, one item and one tick of the burn are used, and the booster stays in
            // its slot. The message names the failing fuel and booster pair.
            assertEquals(List.of(new BigInteger(c[2].toString()), 2, c[1] == null ? 0 : 1, 5999L, 6000L),
                    List.of(be.getEuPerTick(), be.getItemHandler().getStackInSlot(0).m_41613_(), be.getItemHandler().getStackInSlot(1).m_41613_(),
                            be.getBurnTimeLeft(), be.getMaxBurnTicks()), c[0] + " + " + c[1]);
        }
    }

    @Test
    void boostersAddedDuringABurnOnlyRaiseTheRunningOutput() {
        GameHost host = GameHost.start(null);
        host.join("Dev");
        WatermelonGeneratorBlockEntity be = placeUnowned(host);
        ItemStackHandler slots = be.getItemHandler();
        slots.insertItem(0, new ItemStack(Items.f_42575_), false);
        slots.insertItem(1, new ItemStack(ItemRegistry.TIDU.get()), false);
        host.tick();
        // TIDU multiplies the default slice rate by 1998.
        assertEquals(eu(8192L * 1998), be.getEuPerTick());
        // The rate keeps its highest value after a swap to JIANZHANG, which multiplies by less,
        // and then to an empty slot.
        upgrade(slots, ItemRegistry.JIANZHANG.get());
        host.tick();
        upgrade(slots, null);
        host.tick();
        assertEquals(eu(8192L * 1998), be.getEuPerTick());
        upgrade(slots, ItemRegistry.ZONGDU.get());
        host.tick();
        // ZONGDU raises the rate to the 19998 multiple within the same burn.
        assertEquals(eu(8192L * 19998), be.getEuPerTick());
        slots.insertItem(2, new ItemStack(HV_CIRCUIT, 2), false);
        host.tick();
        // Two HV circuits add the factors 64, 2 and 512 on top of the booster. Removing one
        // circuit mid-burn leaves the rate unchanged.
        BigInteger withCircuits = eu(8192L * 19998 * 64 * 2 * 512);
        assertEquals(withCircuits, be.getEuPerTick());
        slots.extractItem(2, 1, false);
        host.tick();
        assertEquals(withCircuits, be.getEuPerTick());

        Item custom = ItemRegistry.ZIJIZHEZHONGXIGUA.get();
        host = GameHost.start(null);
        host.join("Dev");
        be = placeUnowned(host);
        slots = be.getItemHandler();
        slots.insertItem(0, new ItemStack(custom, 2), false);
        host.tick();
        // 663552 is the custom fuel's default rate with no booster.
        assertEquals(eu(663552), be.getEuPerTick());
        upgrade(slots, ItemRegistry.QININGNIANNUAN.get());
        host.tick();
        // With QININGNIANNUAN the rate is Integer.MAX_VALUE. HOV then lifts it to Long.MAX_VALUE,
        // and switching back does not lower it.
        assertEquals(eu(Integer.MAX_VALUE), be.getEuPerTick());
        upgrade(slots, ItemRegistry.HOV.get());
        host.tick();
        upgrade(slots, ItemRegistry.QININGNIANNUAN.get());
        host.tick();
        assertEquals(eu(Long.MAX_VALUE), be.getEuPerTick());
        // This runs out the remaining burn plus one tick, so the second custom item starts a fresh
        // burn at what QININGNIANNUAN gives.
        host.tick((int) be.getBurnTimeLeft() + 1);
        assertEquals(eu(Integer.MAX_VALUE), be.getEuPerTick());
    }

    @Test
    void aTaggedCircuitMultipliesTheOutputAndTheMenuShowsTheGtState() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = placeUnowned(host);
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_), false);
        be.getItemHandler().insertItem(2, new ItemStack(HV_CIRCUIT, 2), false);
        // The menu is opened before the tick whose values are then read from it.
        host.useBlock(player, POS);
        host.tick();

        // Two circuits give 8192 × 64 × 2 × 512, and the menu reports tier 3 with a count of 2 for
        // this stack.
        assertEquals(eu(8192L * 64 * 2 * 512), be.getEuPerTick());
        WatermelonGeneratorMenu menu = (WatermelonGeneratorMenu) Minecraft.m_91087_().f_91074_.f_36096_;
        assertEquals(List.of(true, true, 3, 2), List.of(menu.isGTLoaded(), menu.isGTActive(), menu.getGtVoltTier(), menu.getCircuitCount()));
    }

    @Test
    void aProgrammedCircuitsConfigurationGivesTheTierAndOnlyCircuitsFitTheThirdSlot() {
        GameHost host = GameHost.start(null);
        host.join("Dev");
        WatermelonGeneratorBlockEntity be = placeUnowned(host);
        ItemStackHandler slots = be.getItemHandler();
        // A bare programmed circuit, a booster in the circuit slot and a circuit in the fuel slot
        // are each handed back whole, so every insert returns a count of 1.
        assertEquals(1, slots.insertItem(2, new ItemStack(GeneratorPlacingAndScreenTest.PROGRAMMED_CIRCUIT), false).m_41613_());
        assertEquals(1, slots.insertItem(2, new ItemStack(ItemRegistry.JIANZHANG.get()), false).m_41613_());
        assertEquals(1, slots.insertItem(0, new ItemStack(HV_CIRCUIT), false).m_41613_());
        // A programmed circuit configured with 2 is accepted. Three of them give tier 1 and the
        // factor 32 instead of 512: 8192 × 64 × 3 × 32.
        ItemStack circuits = programmedCircuit(2);
        circuits.m_41764_(3);
        slots.insertItem(2, circuits, false);
        slots.insertItem(0, new ItemStack(Items.f_42575_), false);
        host.tick();

        assertEquals(eu(8192L * 64 * 3 * 32), be.getEuPerTick());
        assertEquals(List.of(true, 1, 3), List.of(be.isGTActive(), be.getGtVoltTier(), be.getCircuitCount()));
    }
}
