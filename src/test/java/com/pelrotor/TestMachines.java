/*
 * Test-only blocks, one shared block entity type and chargeable items are registered here, each
 * keeping its energy in a plain Store object. Generator tests use them to place a neighbour or
 * hold a battery, then read or resize the store directly. The static block loads the mod first,
 * then registers four MachineBlocks, the type that covers them, and three Batteries. Each
 * MachineBlock and Battery carries a kind string, and Store.as uses it to choose which energy
 * capability to expose. Stores only take energy in. Item stores are found by the exact ItemStack
 * object through STORES.
 */
package com.pelrotor;

import com.gregtechceu.gtceu.api.capability.IElectricItem;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.capability.forge.GTCapability;

import mekanism.api.Action;
import mekanism.api.energy.IStrictEnergyHandler;
import mekanism.api.math.FloatingLong;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.registries.ForgeRegistries;

import standin.ModLoader;

/**
 * The tests' own energy machines and chargeable items: Forge Energy, GregTech EU and Mekanism joules, each a plain store with a
 * capacity. Blocks are registered as test:fe_machine, test:gt_machine, test:mek_machine and test:plain_machine (no energy).
 */
public final class TestMachines {
    public static final Block FE_MACHINE;
    public static final Block GT_MACHINE;
    public static final Block MEK_MACHINE;
    public static final Block PLAIN_MACHINE;
    public static final Item FE_BATTERY;
    public static final Item GT_BATTERY;
    public static final Item MEK_BATTERY;
    static final BlockEntityType<Machine> MACHINE_TYPE;
    /**
     * This is an IdentityHashMap, so storeOf finds only the same stack object that was put.
     * Entries are only ever added, so every battery stack built during a run stays in the map.
     */
    private static final java.util.Map<ItemStack, Store> STORES = new java.util.IdentityHashMap<>();

    static {
        // This runs before any registration, so the mod is loaded whichever test first touches
        // TestMachines.
        ModLoader.load();
        FE_MACHINE = register("fe_machine", "FE");
        GT_MACHINE = register("gt_machine", "GT");
        MEK_MACHINE = register("mek_machine", "MEK");
        PLAIN_MACHINE = register("plain_machine", "");
        // One type serves all four blocks, so Machine must read its kind from the block it sits on
        // rather than from the type.
        MACHINE_TYPE = BlockEntityType.Builder.m_155273_(Machine::new, FE_MACHINE, GT_MACHINE, MEK_MACHINE, PLAIN_MACHINE).m_58966_(null);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("test", "machine"), MACHINE_TYPE);
        FE_BATTERY = registerItem("fe_battery", "FE");
        GT_BATTERY = registerItem("gt_battery", "GT");
        MEK_BATTERY = registerItem("mek_battery", "MEK");
    }

    private TestMachines() {
    }

    private static Block register(String name, String kind) {
        Block block = new MachineBlock(kind);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("test", name), block);
        return block;
    }

    private static Item registerItem(String name, String kind) {
        Item item = new Battery(kind);
        ForgeRegistries.ITEMS.register(new ResourceLocation("test", name), item);
        return item;
    }

    /** One store, in the unit of its kind, seen through the capability of that kind. */
    public static final class Store {
        public long stored;
        /**
         * These fields are public and mutable so tests can resize a store after placing it; accept
         * and the GT container read them on every call.
         */
        public long capacity = 1_000_000L;
        public long inputVoltage = 32L;
        public long inputAmperage = 2L;

        private long accept(long offered, boolean simulate) {
            // The offer is clamped to the free room and to zero. With capacity 1,000,000 and
            // 999,900 stored, an offer of 500 yields 100; a negative offer, or a store already at
            // or over capacity, yields 0.
            long accepted = Math.max(0L, Math.min(offered, capacity - stored));
            if (!simulate) {
                stored += accepted;
            }
            return accepted;
        }

        private final IEnergyStorage fe = new IEnergyStorage() {
            public int receiveEnergy(int maxReceive, boolean simulate) {
                // The cast back to int is exact, since accept never returns more than maxReceive.
                return (int) accept(maxReceive, simulate);
            }

            public int extractEnergy(int maxExtract, boolean simulate) {
                // Extraction is refused in every form, which matches canExtract returning false.
                return 0;
            }

            public int getEnergyStored() {
                // Counts beyond int range are reported as Integer.MAX_VALUE instead of wrapping.
                return (int) Math.min(Integer.MAX_VALUE, stored);
            }

            public int getMaxEnergyStored() {
                return (int) Math.min(Integer.MAX_VALUE, capacity);
            }

            public boolean canExtract() {
                return false;
            }

            public boolean canReceive() {
                return true;
            }
        };

        private final IEnergyContainer gt = new IEnergyContainer() {
            public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
                // Amps are the smallest of the offered amperage, inputAmperage and the number of
                // whole packets that fit. At 32 volts with 4 amps offered, inputAmperage 2 and 50
                // units free, that is min(4, 2, 1) = 1, so 32 is stored and 1 is returned.
                long amps = Math.min(Math.min(amperage, inputAmperage), (capacity - stored) / voltage);
                // The energy is always committed; this container has no simulate path.
                return accept(amps * voltage, false) / voltage;
            }

            public boolean inputsEnergy(Direction side) {
                return true;
            }

            public boolean outputsEnergy(Direction side) {
                return false;
            }

            public long getInputVoltage() {
                return inputVoltage;
            }

            public long getInputAmperage() {
                return inputAmperage;
            }

            public long getOutputVoltage() {
                return 0;
            }

            public long getOutputAmperage() {
                return 0;
            }

            public long getEnergyStored() {
                return stored;
            }

            public long getEnergyCapacity() {
                return capacity;
            }
        };

        private final IStrictEnergyHandler mek = new IStrictEnergyHandler() {
            public int getEnergyContainerCount() {
                return 1;
            }

            public FloatingLong getEnergy(int container) {
                // The long count is converted through its decimal string.
                return FloatingLong.parseFloatingLong(String.valueOf(stored));
            }

            public FloatingLong insertEnergy(FloatingLong amount, Action action) {
                // The amount is truncated to a whole long before accept. The return value is the
                // part not taken, so inserting 1500 with 1000 free gives back 500.
                long accepted = accept((long) amount.doubleValue(), action == Action.SIMULATE);
                return FloatingLong.parseFloatingLong(String.valueOf(amount.doubleValue() - accepted));
            }
        };

        private final IElectricItem electric = new IElectricItem() {
            // Tier and transfer limit are ignored, so only the free room limits a charge.
            public long charge(long amount, int chargerTier, boolean ignoreTransferLimit, boolean simulate) {
                return accept(amount, simulate);
            }

            public long getCharge() {
                return stored;
            }

            public long getMaxCharge() {
                return capacity;
            }
        };

        <T> LazyOptional<T> as(String kind, Capability<T> cap) {
            // A kind answers only its own capabilities. GT answers both the container and the
            // electric item capability. Any other kind, including the plain machine's empty
            // string, answers none.
            Object handler = switch (kind) {
                case "FE" -> cap == ForgeCapabilities.ENERGY ? fe : null;
                case "GT" -> cap == GTCapability.CAPABILITY_ENERGY_CONTAINER ? gt : cap == GTCapability.CAPABILITY_ELECTRIC_ITEM ? electric : null;
                case "MEK" -> cap == Capabilities.STRICT_ENERGY ? mek : null;
                default -> null;
            };
            // Each query gets a new LazyOptional wrapped around the store's single handler of that
            // kind.
            return handler == null ? LazyOptional.empty() : LazyOptional.of(() -> handler).cast();
        }
    }

    static final class MachineBlock extends BaseEntityBlock {
        final String kind;

        MachineBlock(String kind) {
            super(BlockBehaviour.Properties.m_284310_());
            this.kind = kind;
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new Machine(pos, state);
        }
    }

    /** A machine block entity holding one Store, exposed on every side as its block's kind. */
    public static final class Machine extends BlockEntity {
        /**
         * Each machine owns its own Store, which tests reach through the public field after
         * placing the block.
         */
        public final Store store = new Store();

        Machine(BlockPos pos, BlockState state) {
            super(MACHINE_TYPE, pos, state);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // The kind is read on every query. The cast holds because MACHINE_TYPE admits only
            // MachineBlocks.
            return store.as(((MachineBlock) m_58900_().m_60734_()).kind, cap);
        }
    }

    /** A chargeable item; each stack holds its own Store. */
    static final class Battery extends Item {
        final String kind;

        Battery(String kind) {
            super(new Item.Properties().m_41487_(1));
            this.kind = kind;
        }

        @Override
        public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
            // A new Store is created for each stack the capabilities are built for. It is recorded
            // in STORES before the provider is returned, so storeOf can find it.
            Store store = new Store();
            STORES.put(stack, store);
            return new ICapabilityProvider() {
                @Override
                public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                    return store.as(kind, cap);
                }
            };
        }
    }

    /** The Store behind a battery stack. */
    public static Store storeOf(ItemStack stack) {
        // This returns null for any stack object that never passed through
        // Battery.initCapabilities.
        return STORES.get(stack);
    }
}
