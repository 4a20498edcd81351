/*
 * These tests check where each tick's output goes. One share goes to the owner's GT global grid,
 * one to the owner's pool in PlayerEnergyManager and one to adjacent TestMachines, and a share
 * that cannot be delivered passes to the other routes. They also check the item, Forge Energy and
 * GT capabilities the generator shows its neighbours. Most cases turn wireless charging off in the
 * world config and place an owned generator. Ownerless ones keep energy in their own store.
 */
package com.pelrotor.generator;

import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.HV_CIRCUIT;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.POS;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.eu;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.place;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.placeUnowned;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.slots;
import static com.pelrotor.generator.GeneratorPlacingAndScreenTest.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.capability.forge.GTCapability;
import com.hepdd.gtmthings.api.misc.GlobalVariableStorage;
import com.pelrotor.TestMachines;
import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.manager.PlayerEnergyManager;

import java.math.BigInteger;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class GeneratorOutputTest {

    /**
     * Places the block on the given side of the generator and returns its Store, so capacities can
     * be changed before the first tick.
     */
    private static TestMachines.Store machine(GameHost host, ServerPlayer player, Direction side, Block block) {
        BlockPos pos = POS.m_121945_(side);
        host.placeBlock(player, pos, block);
        return ((TestMachines.Machine) host.overworld().m_7702_(pos)).store;
    }

    private static BigInteger pool(GameHost host, UUID owner) {
        return PlayerEnergyManager.getEnergy(host.overworld(), owner);
    }

    @Test
    void eachTicksOutputSplitsBetweenTheGridThePoolAndTheNeighbour(@TempDir Path dir) {
        GameHost host = GameHost.start(world(dir, "wirelessChargingEnabled = false"));
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = place(host, player);
        TestMachines.Store fe = machine(host, player, Direction.EAST, TestMachines.FE_MACHINE);
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_), false);
        host.tick();

        UUID owner = player.m_20148_();
        // 8192 split three ways is 2730 each with 2 left over, and the leftover goes to the grid:
        // 2732 + 2730 + 2730 = 8192.
        assertEquals(eu(2732), GlobalVariableStorage.GlobalEnergy.get(owner));
        assertEquals(eu(2730), pool(host, owner));
        // The neighbour's 2730 EU arrive as Forge Energy at 4 per EU.
        assertEquals(2730 * 4, fe.stored);
        assertEquals(BigInteger.ZERO, be.getStoredEU());
    }

    @Test
    void theShareOfARouteThatCannotAcceptGoesToTheOthers(@TempDir Path dir) {
        GameHost host = GameHost.start(world(dir, "wirelessChargingEnabled = false", "melonSliceEuPerTick = \"100\""));
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = place(host, player);
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_), false);
        host.tick();

        // With no neighbour, the third share is divided between grid and pool, with the odd unit
        // again going to the grid. 100 = 3 × 33 + 1 gives 34 and 33, and the unused 33 adds 17 and
        // 16, making 51 and 49.
        assertEquals(eu(51), GlobalVariableStorage.GlobalEnergy.get(player.m_20148_()));
        assertEquals(eu(49), pool(host, player.m_20148_()));
        assertEquals(BigInteger.ZERO, be.getStoredEU());
    }

    @Test
    void withoutAnOwnerThePoolShareStaysInTheGenerator() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = placeUnowned(host);
        TestMachines.Store fe = machine(host, player, Direction.WEST, TestMachines.FE_MACHINE);
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_), false);
        host.tick();

        // The 8192 ends up halved: 4096 EU reach the FE machine as 16384 FE, and 4096 stay in the
        // generator.
        assertEquals(eu(4096), be.getStoredEU());
        assertEquals(4096 * 4, fe.stored);
    }

    @Test
    void inGtModeNeighboursAreServedGtThenMekanismThenForgeEnergy(@TempDir Path dir) {
        GameHost host = GameHost.start(world(dir, "wirelessChargingEnabled = false"));
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = place(host, player);
        TestMachines.Store fe = machine(host, player, Direction.DOWN, TestMachines.FE_MACHINE);
        TestMachines.Store mek = machine(host, player, Direction.UP, TestMachines.MEK_MACHINE);
        TestMachines.Store gt = machine(host, player, Direction.NORTH, TestMachines.GT_MACHINE);
        // The FE machine can take all that is left, while the GT and Mekanism stores are small
        // enough that the order of service shows in what each holds.
        fe.capacity = 1L << 40;
        mek.capacity = 1000;
        gt.capacity = 64;
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_), false);
        be.getItemHandler().insertItem(2, new ItemStack(HV_CIRCUIT), false);
        host.tick();

        // Each of the three routes gets a third of the boosted rate. Within the neighbour share,
        // GT fills to 64, then Mekanism to 1000 at a cost of 100 EU, and FE takes the rest at 4
        // per EU, regardless of which sides the machines are on.
        long share = 8192L * 64 * 512 / 3;
        assertEquals(List.of(64L, 1000L, (share - 64 - 100) * 4), List.of(gt.stored, mek.stored, fe.stored));
        assertEquals(eu(share), pool(host, player.m_20148_()));
        assertEquals(BigInteger.ZERO, be.getStoredEU());
    }

    @Test
    void aNeighbourPullsForgeEnergyFromTheOwnersPool(@TempDir Path dir) {
        GameHost host = GameHost.start(world(dir, "wirelessChargingEnabled = false"));
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = place(host, player);
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_), false);
        host.tick();

        IEnergyStorage energy = be.getCapability(ForgeCapabilities.ENERGY, Direction.WEST).orElse(null);
        // With no neighbour the pool holds 4095, which is 2730 plus half of the unused 2730 share,
        // the odd unit going to the grid. The pool is shown as FE at four per EU.
        assertEquals(4095 * 4, energy.getEnergyStored());
        // A simulated pull of 400 FE leaves the pool unchanged, while the real pull below takes
        // 100 EU from it.
        assertEquals(400, energy.extractEnergy(400, true));
        assertEquals(eu(4095), pool(host, player.m_20148_()));
        assertEquals(400, energy.extractEnergy(400, false));
        assertEquals(eu(3995), pool(host, player.m_20148_()));
        // The capability only gives energy out; incoming energy is refused.
        assertEquals(0, energy.receiveEnergy(100, false));
        assertFalse(energy.canReceive());
    }

    @Test
    void anUnownedGeneratorServesForgeEnergyFromItsOwnStore() {
        GameHost host = GameHost.start(null);
        host.join("Dev");
        WatermelonGeneratorBlockEntity be = placeUnowned(host);
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_), false);
        host.tick();

        IEnergyStorage energy = be.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElse(null);
        assertTrue(energy.canExtract());
        // Without an owner, FE is drawn from the generator's own store: 8192 EU as 32768 FE. After
        // that canExtract is false, since nothing is left.
        assertEquals(8192 * 4, energy.extractEnergy(Integer.MAX_VALUE, false));
        assertEquals(BigInteger.ZERO, be.getStoredEU());
        assertFalse(energy.canExtract());
    }

    @Test
    void neighboursSeeItsSlotsAndAGtContainerThatOnlyOutputs() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Dev");
        WatermelonGeneratorBlockEntity be = place(host, player);
        be.getItemHandler().insertItem(0, new ItemStack(Items.f_42575_, 5), false);
        be.getItemHandler().insertItem(2, new ItemStack(HV_CIRCUIT), false);
        host.tick();

        IItemHandler items = be.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.NORTH).orElse(null);
        // Five slices less the one burning leave four, and the empty booster slot reads as air.
        assertEquals(List.of("4 minecraft:melon_slice", "0 minecraft:air", "1 generator_test:hv_circuit"), slots(items));
        IEnergyContainer gt = be.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.NORTH).orElse(null);
        // The GT container only outputs. Input voltage and amperage read zero, offered energy is
        // refused, and the output voltage is 512 with one HV circuit in place.
        assertFalse(gt.inputsEnergy(Direction.NORTH));
        assertTrue(gt.outputsEnergy(Direction.NORTH));
        assertEquals(List.of(0L, 0L, 0L, 512L), List.of(gt.getInputVoltage(), gt.getInputAmperage(),
                gt.acceptEnergyFromNetwork(Direction.NORTH, 32, 1), gt.getOutputVoltage()));
    }
}
