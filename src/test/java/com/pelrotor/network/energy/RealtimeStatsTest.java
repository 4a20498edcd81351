/*
 * Covers the per-tick machine statistics behind the energy screen. Generators are set up through
 * the placed block's item handler, and the screen totals are read from the client-side menu after
 * pressing P. A consumer's output is checked tick by tick as its store fills and drains. The last
 * test runs one stats tick by hand in this order: begin the machine stats tick, run the generator
 * ticker, then commit.
 */
package com.pelrotor.network.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrotor.TestMachines;
import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.data.PlayerMachineRecord;
import com.pelrotor.manager.PlayerEnergyManager;
import com.pelrotor.manager.PlayerGeneratorRealtimeTicker;
import com.pelrotor.menu.PlayerEnergyMenu;

import java.math.BigInteger;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.GameHost;

class RealtimeStatsTest {

    /**
     * Places the generator, then inserts 16 of item f_42575_ into slot 0 of its item handler so it
     * has fuel to burn.
     */
    static WatermelonGeneratorBlockEntity generator(GameHost host, ServerPlayer player, BlockPos pos) {
        host.placeBlock(player, pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("wmp", "watermelon_generator")));
        WatermelonGeneratorBlockEntity generator = (WatermelonGeneratorBlockEntity) host.overworld().m_7702_(pos);
        generator.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null).insertItem(0, new ItemStack(Items.f_42575_, 16), false);
        return generator;
    }

    static PlayerMachineRecord record(GameHost host, BlockPos pos) {
        return PlayerEnergyManager.getMachineRecord(host.overworld(), Level.f_46428_, pos);
    }

    @Test
    void theEnergyScreenShowsTheGeneratorsInputAndTheMachinesOutputPerTick() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Alex");
        generator(host, player, new BlockPos(0, 64, 0));
        generator(host, player, new BlockPos(0, 64, 8));
        host.placeBlock(player, new BlockPos(8, 64, 0), TestMachines.GT_MACHINE);
        host.placeBlock(player, new BlockPos(8, 64, 8), TestMachines.GT_MACHINE);
        ((TestMachines.Machine) host.overworld().m_7702_(new BlockPos(8, 64, 8))).store.inputVoltage = 128;

        host.tick(3);
        host.pressKey(GLFW.GLFW_KEY_P);
        host.tick(2);

        PlayerEnergyMenu menu = (PlayerEnergyMenu) Minecraft.m_91087_().f_91074_.f_36096_;
        // Two generators at 8192 EU/t each give an input of 16384.
        assertEquals(BigInteger.valueOf(2 * 8192), menu.getTotalInput());
        // The outputs are 64 and 256. The second machine's inputVoltage was set to 128, and the
        // expected sum shows it reporting a draw of 256.
        assertEquals(BigInteger.valueOf(64 + 256), menu.getTotalOutput());
        List<String> texts = host.render(0, 0).texts();
        // 16384 is shown in compact form as +16.4k, while 320 fits and is shown in full; both
        // carry a sign and EU/t.
        assertTrue(texts.contains("+16.4k EU/t") && texts.contains("-320 EU/t"), texts.toString());
    }

    @Test
    void eachTickStartsTheRecordsAfreshAndInfersUseFromTheDropInStoredEnergy() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Alex");
        BlockPos pos = new BlockPos(8, 64, 0);
        host.placeBlock(player, pos, TestMachines.FE_MACHINE);
        TestMachines.Store store = ((TestMachines.Machine) host.overworld().m_7702_(pos)).store;
        // With capacity 800 and 200 in the pool, the first tick moves all 200 into the store, and
        // the second finds the pool empty and records zero.
        store.capacity = 800;
        PlayerEnergyManager.addEnergy(host.overworld(), player.m_20148_(), BigInteger.valueOf(200));

        // Output is read after every tick because each tick starts the records afresh instead of
        // adding to them.
        host.tick();
        assertEquals(BigInteger.valueOf(200), record(host, pos).getOutputPerTick());
        host.tick();
        assertEquals(BigInteger.ZERO, record(host, pos).getOutputPerTick());
        // The store is set to 400 by the test, and the next tick reports 100. The player's total
        // output then matches this one machine.
        store.stored = 400;
        host.tick();
        assertEquals(BigInteger.valueOf(100), record(host, pos).getOutputPerTick());
        assertEquals(BigInteger.valueOf(100), PlayerEnergyManager.getTotalOutput(host.overworld(), player.m_20148_()));
    }

    @Test
    void theGeneratorTickerWritesTheGeneratorsOwnRateAndStoredEnergy() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Alex");
        BlockPos pos = new BlockPos(0, 64, 0);
        WatermelonGeneratorBlockEntity generator = generator(host, player, pos);
        host.tick();
        // The generator's saved tag is edited to set StoredEU to 5000 and loaded back, which sets
        // its stored energy without burning fuel.
        CompoundTag saved = generator.m_187482_();
        saved.m_128359_("StoredEU", "5000");
        generator.m_142466_(saved);

        ServerLevel level = host.overworld();
        // Begin, generator ticker, then commit is the order used here, and the record is read only
        // after the commit.
        PlayerEnergyManager.beginAllMachineRealtimeStatsTick(level);
        PlayerGeneratorRealtimeTicker.tick(level);
        PlayerEnergyManager.commitAllMachineRealtimeStats(level);

        // 8192 matches the default melonSliceEuPerTick, which ServerConfigTest shows this
        // generator burning at.
        assertEquals(BigInteger.valueOf(8192), record(host, pos).getInputPerTick());
        assertEquals(BigInteger.valueOf(5000), record(host, pos).getCurrentEnergy());
        assertTrue(record(host, pos).isGenerator());
    }
}
