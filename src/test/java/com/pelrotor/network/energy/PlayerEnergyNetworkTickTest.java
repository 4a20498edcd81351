/*
 * Runs whole server ticks to check how a player's energy pool is spent. The pool charges batteries
 * the player carries, then feeds the player's bound machines in any loaded dimension, then tops up
 * the GTM global grid, and the total is subtracted from the pool. Helpers place machines and
 * batteries with set capacities and read or fill the pool. The per-tick config limits are written
 * into a temp world before the host starts.
 */
package com.pelrotor.network.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hepdd.gtmthings.api.misc.GlobalVariableStorage;
import com.pelrotor.TestMachines;
import com.pelrotor.manager.PlayerEnergyManager;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.items.IItemHandlerModifiable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.GameHost;
import top.theillusivec4.curios.api.CuriosApi;

class PlayerEnergyNetworkTickTest {
    @TempDir
    Path dir;

    /**
     * Returns a stack of the given test battery with the given capacity.
     */
    static ItemStack battery(Item item, long capacity) {
        ItemStack stack = new ItemStack(item);
        TestMachines.storeOf(stack).capacity = capacity;
        return stack;
    }

    /**
     * Reads the block entity from the player's current level, so the player has to be in the
     * target dimension when placing.
     */
    static TestMachines.Store machine(GameHost host, ServerPlayer player, BlockPos pos, Block block) {
        host.placeBlock(player, pos, block);
        return ((TestMachines.Machine) player.m_9236_().m_7702_(pos)).store;
    }

    /**
     * Returns the "curio" slot's regular or cosmetic stacks.
     */
    static IItemHandlerModifiable curio(ServerPlayer player, boolean cosmetic) {
        var handler = CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("curio");
        return cosmetic ? handler.getCosmeticStacks() : handler.getStacks();
    }

    static BigInteger pool(GameHost host, ServerPlayer player) {
        return PlayerEnergyManager.getEnergy(host.overworld(), player.m_20148_());
    }

    static void give(GameHost host, ServerPlayer player, long eu) {
        PlayerEnergyManager.addEnergy(host.overworld(), player.m_20148_(), BigInteger.valueOf(eu));
    }

    @Test
    void oneServerTickChargesItemsThenFeedsMachinesThenTheGridAndTakesTheSumFromThePool() {
        GameHost host = GameHost.start(null);
        // Adds a nether level to the server, so that the GT machine can sit in a second dimension.
        ResourceKey<Level> nether = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
        ServerLevel netherLevel = new ServerLevel(host.server(), nether, new DimensionDataStorage(new HashMap<>()));
        host.server().addLevel(netherLevel);
        ServerPlayer player = host.join("Alex");
        ItemStack fe = battery(TestMachines.FE_BATTERY, 402);
        ItemStack gt = battery(TestMachines.GT_BATTERY, 300);
        ItemStack mek = battery(TestMachines.MEK_BATTERY, 500);
        player.m_150109_().f_35974_.set(3, fe);
        player.m_150109_().f_35975_.set(2, gt);
        curio(player, false).setStackInSlot(0, mek);
        TestMachines.Store feMachine = machine(host, player, new BlockPos(3, 64, 0), TestMachines.FE_MACHINE);
        feMachine.capacity = 800;
        // The player goes to the nether to place the GT machine and comes back, so the machine is
        // bound to the same owner in another dimension.
        player.m_284535_(netherLevel);
        TestMachines.Store gtMachine = machine(host, player, new BlockPos(6, 64, 0), TestMachines.GT_MACHINE);
        player.m_284535_(host.overworld());
        give(host, player, 10_000_000);

        host.tick();

        // Every battery and the FE machine are filled to capacity, while the GT machine takes only
        // 64.
        assertEquals(402, TestMachines.storeOf(fe).stored);
        assertEquals(300, TestMachines.storeOf(gt).stored);
        assertEquals(500, TestMachines.storeOf(mek).stored);
        assertEquals(800, feMachine.stored);
        assertEquals(64, gtMachine.stored);
        // The FE machine's record shows 200 EU of output for its 800 FE.
        assertEquals(BigInteger.valueOf(200), PlayerEnergyManager.getMachineRecord(host.overworld(), Level.f_46428_, new BlockPos(3, 64, 0)).getOutputPerTick());
        // The grid gets 1,048,576 in this tick, even though the pool holds far more.
        assertEquals(BigInteger.valueOf(1_048_576), GlobalVariableStorage.GlobalEnergy.get(player.m_20148_()));
        // The deductions match the stores above. 402 FE costs 101 EU, because it is charged at
        // four FE per EU and rounded up. Then come 300, 50 for the 500 stored in the Mekanism
        // battery, 200, 64, and the grid share.
        assertEquals(BigInteger.valueOf(10_000_000 - 101 - 300 - 50 - 200 - 64 - 1_048_576), pool(host, player));
    }

    @Test
    void itemsComeBeforeMachinesAndTheGridWhenThePoolIsShort() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Alex");
        ItemStack fe = battery(TestMachines.FE_BATTERY, 1_000_000);
        player.m_150109_().f_35974_.set(0, fe);
        TestMachines.Store feMachine = machine(host, player, new BlockPos(3, 64, 0), TestMachines.FE_MACHINE);
        give(host, player, 300);
        BigInteger grid = GlobalVariableStorage.GlobalEnergy.get(player.m_20148_());

        host.tick();

        // 300 EU buys 1200 FE for the battery and nothing is left, so the machine gets nothing and
        // the grid stays as it was.
        assertEquals(1200, TestMachines.storeOf(fe).stored);
        assertEquals(0, feMachine.stored);
        assertEquals(grid, GlobalVariableStorage.GlobalEnergy.get(player.m_20148_()));
        assertEquals(BigInteger.ZERO, pool(host, player));
    }

    @Test
    void everyPlaceAPlayerCarriesItemsIsCharged() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Alex");
        ServerPlayer other = host.join("Steve");
        // Six batteries of 400 FE each go into the main inventory, two other inventory lists, a
        // regular and a cosmetic curio slot, and a provider keyed by UUID.
        List<ItemStack> stacks = Stream.generate(() -> battery(TestMachines.FE_BATTERY, 400)).limit(6).toList();
        player.m_150109_().f_35974_.set(20, stacks.get(0));
        player.m_150109_().f_35975_.set(0, stacks.get(1));
        player.m_150109_().f_35976_.set(0, stacks.get(2));
        curio(player, false).setStackInSlot(0, stacks.get(3));
        curio(player, true).setStackInSlot(0, stacks.get(4));
        TestChargeInventoryProvider.STACKS.put(player.m_20148_(), List.of(stacks.get(5)));
        ItemStack othersBattery = battery(TestMachines.FE_BATTERY, 400);
        other.m_150109_().f_35974_.set(0, othersBattery);
        give(host, player, 10_000);
        // The provider entry is removed even when the tick fails, so it cannot leak into other
        // tests.
        try {
            host.tick();
        } finally {
            TestChargeInventoryProvider.STACKS.remove(player.m_20148_());
        }

        for (ItemStack stack : stacks) {
            assertEquals(400, TestMachines.storeOf(stack).stored);
        }
        // Only the pool owner's items are charged, so the other player's battery stays empty.
        assertEquals(0, TestMachines.storeOf(othersBattery).stored);
        // Each battery costs 100 EU, and the remaining 9,400 of the pool goes to the grid.
        assertEquals(BigInteger.valueOf(10_000 - 600), GlobalVariableStorage.GlobalEnergy.get(player.m_20148_()));
    }

    /**
     * Each row gives a config line and the EU that one tick may take from the pool. Turning
     * wireless charging off, or setting a limit of zero, spends nothing.
     */
    @ParameterizedTest
    @CsvSource({"wirelessChargingEnabled = false, 0", "playerNetworkMaxEuPerTick = 0, 0", "playerNetworkMaxEuPerTick = 150, 150"})
    void theConfigLimitsWhatOneTickMaySpend(String setting, long spent) throws Exception {
        Files.createDirectories(dir.resolve("serverconfig"));
        Files.writeString(dir.resolve("serverconfig/wmp-server.toml"), "[watermelon_generator]\n" + setting + "\n");
        GameHost host = GameHost.start(dir);
        ServerPlayer player = host.join("Alex");
        ItemStack fe = battery(TestMachines.FE_BATTERY, 1_000_000);
        player.m_150109_().f_35974_.set(0, fe);
        give(host, player, 1000);

        host.tick();

        // Spent EU reaches the battery at four FE each, so a 150 limit stores 600 FE.
        assertEquals(spent * 4, TestMachines.storeOf(fe).stored);
        assertEquals(BigInteger.valueOf(1000 - spent), pool(host, player));
    }
}
