/*
 * Runs a generator block that burns melon items from its first slot and turns each burn into EU
 * every tick, then hands that energy out. Each server tick refreshes cached inventory state. When
 * idle, it starts a new burn by copying the fuel, upgrade and circuit settings into an active
 * snapshot. During a burn it splits that tick's output among the owner's GTM grid, the owner's
 * player energy pool and neighbouring blocks, and anything left over goes into a local storedEU
 * buffer. The item handler's dirty flags keep the inventory-based preview rate apart from the
 * snapshot used for real output. A 30-entry ContainerData feeds the menu, and an extract-only
 * energy capability lets neighbours pull FE from the pool or the buffer.
 */
package com.pelrotor.blockentity;

import com.pelrotor.compat.GTEnergyHelper;
import com.pelrotor.compat.GTMThingsHelper;
import com.pelrotor.compat.MekanismEnergyHelper;
import com.pelrotor.compat.VoltageHelper;
import com.pelrotor.config.WMPConfig;
import com.pelrotor.manager.PlayerEnergyManager;
import com.pelrotor.menu.WatermelonGeneratorMenu;
import com.pelrotor.registry.BlockEntityRegistry;
import com.pelrotor.registry.ItemRegistry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WatermelonGeneratorBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Fuel kinds in rising strength order for the custom-melon family; getFuelPriority ranks only
     * CUSTOM, XINXIN and HOV, and the first three all rank 0. The ordinal is sent to the menu at
     * data index 26, so reordering these constants changes what the client shows.
     */
    public enum FuelType {
        MELON_SLICE,
        GLISTERING_MELON_SLICE,
        MELON_BLOCK,
        CUSTOM,
        XINXIN,
        HOV
    }

    /**
     * Output is split three ways in distributeGeneratedEnergy; any remainder of the division goes
     * to the GTM grid route.
     */
    private static final BigInteger SPLIT_CHANNELS = BigInteger.valueOf(3L);
    /**
     * Per-call ceiling for pushIdlePlayerPoolEnergyToGtmGrid, 1,048,576 EU (2^20).
     */
    private static final BigInteger GTM_GRID_IDLE_TRANSFER_CAP = BigInteger.valueOf(1_048_576L);

    public static final BigInteger MELON_SLICE_BASE_EU_PER_TICK = BigInteger.valueOf(8192L);
    public static final BigInteger GLISTERING_MELON_SLICE_BASE_EU_PER_TICK = BigInteger.valueOf(24576L);
    public static final BigInteger MELON_BLOCK_BASE_EU_PER_TICK = BigInteger.valueOf(73728L);
    public static final BigInteger CUSTOM_MELON_BASE_EU_PER_TICK = BigInteger.valueOf(663552L);
    public static final BigInteger XINXIN_BASE_EU_PER_TICK = BigInteger.valueOf(Integer.MAX_VALUE);
    public static final BigInteger HOV_BASE_EU_PER_TICK = BigInteger.valueOf(Long.MAX_VALUE);

    public static final long DEFAULT_BURN_TICKS = 6000L;
    public static final long MELON_SLICE_BURN_TICKS = 6000L;

    public static final BigInteger JIANZHANG_MULT = BigInteger.valueOf(198L);
    public static final BigInteger TIDU_MULT = BigInteger.valueOf(1998L);
    public static final BigInteger ZONGDU_MULT = BigInteger.valueOf(19998L);

    /**
     * One EU equals four FE. Converting FE back to EU rounds any part-EU up, so the EU charged
     * always covers the FE given.
     */
    public static final int EU_TO_FE = 4;
    public static final int EU_TO_J = 10;

    /**
     * Slot indices used by isItemValid, the derived-state sync and fuel consumption; SLOT_COUNT
     * sizes the handler.
     */
    public static final int SLOT_MELON = 0;
    public static final int SLOT_UPGRADE = 1;
    public static final int SLOT_CIRCUIT = 2;
    public static final int SLOT_COUNT = 3;

    /**
     * 15 bits keeps every chunk a non-negative 16-bit short, the form in which the game sends a
     * data slot to the client.
     */
    private static final int CHUNK_BITS = 15;
    /**
     * 32767, the low 15 bits, applied after shifting in getChunk.
     */
    private static final int CHUNK_MASK = (1 << CHUNK_BITS) - 1;
    /**
     * Ten chunks per value, so each value takes ten menu data indices, 0 to 9 and 10 to 19.
     */
    private static final int BIGINT_CHUNKS = 10;

    /**
     * Every change to any slot marks both the inventory-derived state and the preview rate stale.
     * They are rebuilt lazily on the next tick or the next getPreviewEuPerTick call, not inside
     * this callback.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            inventoryStateDirty = true;
            previewEuPerTickDirty = true;
            m_6596_();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Each slot accepts only its own item family, and an unknown slot index accepts
            // nothing.
            return switch (slot) {
                case SLOT_MELON -> isMelon(stack);
                case SLOT_UPGRADE -> isUpgrade(stack);
                case SLOT_CIRCUIT -> GTEnergyHelper.isCircuit(stack);
                default -> false;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }
    };

    /**
     * Local EU buffer. It receives whatever the routes cannot place, and it serves as the output
     * source when no owner is bound.
     */
    private BigInteger storedEU = BigInteger.ZERO;
    /**
     * Ticks left in the current burn. A value of zero or less means idle, and many getters switch
     * between snapshot and inventory values on this test.
     */
    private long burnTimeLeft = 0;
    private long maxBurnTicks = DEFAULT_BURN_TICKS;
    /**
     * These inventory-derived fields (isCustomMelon, currentFuelType and the GT fields below)
     * describe what the slots would produce now. They drive the preview rate but not the running
     * output.
     */
    private boolean isCustomMelon = false;
    private FuelType currentFuelType = FuelType.MELON_SLICE;

    private boolean gtLoadedCached = false;
    private boolean gtActiveCached = false;

    /**
     * Tier and count read from the circuit slot; both are 0 when GT is not loaded or the slot
     * holds no circuit.
     */
    private int gtVoltTier = 0;
    private int circuitCount = 0;

    /**
     * Active snapshot: fixed when fuel is consumed and only raised by boosters during the burn.
     * getEuPerTick reads activeEuPerTick, so real output comes from here.
     */
    private BigInteger activeEuPerTick = BigInteger.ZERO;
    private boolean activeGTMode = false;
    private int activeGtVoltTier = 0;
    private int activeCircuitCount = 0;
    private FuelType activeFuelType = FuelType.MELON_SLICE;
    private boolean activeCustomMelon = false;
    private BigInteger activeUpgradeMultiplier = BigInteger.ONE;

    /**
     * Owner of this machine. With an owner set on a server level, energy output and display use
     * the player pool instead of storedEU.
     */
    private UUID ownerUUID = null;

    /**
     * Both flags start true so the first refresh computes fresh state; the item handler sets them
     * again on every slot change.
     */
    private boolean inventoryStateDirty = true;
    private boolean previewEuPerTickDirty = true;
    private BigInteger cachedPreviewEuPerTick = BigInteger.ZERO;

    /**
     * Created in the constructor and again in reviveCaps, because an invalidated LazyOptional
     * cannot be reused.
     */
    private LazyOptional<IItemHandler> itemCapability = LazyOptional.empty();
    private LazyOptional<IEnergyStorage> energyCapability = LazyOptional.empty();

    // Large values are synced to the menu as ten 15-bit chunks each
    private final ContainerData data = new ContainerData() {
        // Each read recomputes both the output rate and the displayed energy, even for indices
        // that need neither. Indices 0 to 9 carry the EU/t chunks and 10 to 19 carry the energy
        // chunks, low chunk first.
        @Override
        public int m_6413_(int index) {
            BigInteger eupt = getEuPerTick();
            BigInteger menuEnergy = getDisplayedEnergyForMenu();

            return switch (index) {
                case 0 -> getChunk(eupt, 0);
                case 1 -> getChunk(eupt, 1);
                case 2 -> getChunk(eupt, 2);
                case 3 -> getChunk(eupt, 3);
                case 4 -> getChunk(eupt, 4);
                case 5 -> getChunk(eupt, 5);
                case 6 -> getChunk(eupt, 6);
                case 7 -> getChunk(eupt, 7);
                case 8 -> getChunk(eupt, 8);
                case 9 -> getChunk(eupt, 9);
                case 10 -> getChunk(menuEnergy, 0);
                case 11 -> getChunk(menuEnergy, 1);
                case 12 -> getChunk(menuEnergy, 2);
                case 13 -> getChunk(menuEnergy, 3);
                case 14 -> getChunk(menuEnergy, 4);
                case 15 -> getChunk(menuEnergy, 5);
                case 16 -> getChunk(menuEnergy, 6);
                case 17 -> getChunk(menuEnergy, 7);
                case 18 -> getChunk(menuEnergy, 8);
                case 19 -> getChunk(menuEnergy, 9);
                // Burn counters are longs and are clamped into 0 to Integer.MAX_VALUE before the
                // narrowing cast, so a negative or huge value cannot wrap.
                case 20 -> (int) Math.min(Integer.MAX_VALUE, Math.max(0L, burnTimeLeft));
                case 21 -> (int) Math.min(Integer.MAX_VALUE, Math.max(0L, maxBurnTicks));
                case 22 -> gtLoadedCached ? 1 : 0;
                // Indices 23 to 27 show the active snapshot while burning. When idle they show
                // zeros for the GT values and the inventory-derived fuel values for 26 and 27.
                case 23 -> burnTimeLeft > 0 && activeGTMode ? 1 : 0;
                case 24 -> burnTimeLeft > 0 ? activeGtVoltTier : 0;
                case 25 -> burnTimeLeft > 0 ? activeCircuitCount : 0;
                case 26 -> burnTimeLeft > 0 ? activeFuelType.ordinal() : currentFuelType.ordinal();
                case 27 -> (burnTimeLeft > 0 ? activeCustomMelon : isCustomMelon) ? 1 : 0;
                case 28 -> GTMThingsHelper.isReady() ? 1 : 0;
                case 29 -> ownerUUID != null ? 1 : 0;
                default -> 0;
            };
        }

        // Writes from the menu are ignored, so the client cannot change server state through this
        // data.
        @Override
        public void m_8050_(int index, int value) {
        }

        @Override
        public int m_6499_() {
            // Must match the index range 0 to 29 handled above.
            return 30;
        }
    };

    /**
     * Any state used before the first tick is already computed here. With an empty inventory the
     * fuel type resolves to MELON_SLICE and the GT values to 0.
     */
    public WatermelonGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityRegistry.WATERMELON_GENERATOR_BE.get(), pos, state);
        this.itemCapability = LazyOptional.of(() -> this.itemHandler);
        this.energyCapability = LazyOptional.of(this::createEnergyStorage);
        this.inventoryStateDirty = true;
        this.previewEuPerTickDirty = true;
        refreshDerivedStateIfNeeded();
        refreshPreviewEuPerTickIfNeeded();
    }

    /**
     * Returns when level.f_46443_ is set, so serverTick and all energy movement run only on the
     * other branch.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, WatermelonGeneratorBlockEntity be) {
        if (level.f_46443_) return;
        be.serverTick();
    }

    /**
     * Order matters here. Derived state is refreshed before fuel is consumed so the snapshot sees
     * current slots. Boosters are applied before output so an upgrade inserted this tick already
     * counts. The decrement comes after output, so a burn started at 6000 yields output on 6000
     * ticks, counting the consuming tick.
     */
    private void serverTick() {
        refreshDerivedStateIfNeeded();
        refreshPreviewEuPerTickIfNeeded();
        syncOwnerBindingIfPossible();

        if (burnTimeLeft <= 0) {
            // Resets stale snapshot values left from a finished or loaded burn before a new one
            // may start.
            clearActiveBurnSnapshot();
            tryConsumeFuel();
        }

        if (burnTimeLeft > 0) {
            refreshActiveBoostersDuringBurn();

            BigInteger totalGenerated = getEuPerTick();
            if (totalGenerated.signum() > 0) {
                distributeGeneratedEnergy(totalGenerated);
            }

            burnTimeLeft--;
            // Clears the snapshot the moment the burn ends, so the getters fall back to inventory
            // values at once.
            if (burnTimeLeft <= 0) {
                clearActiveBurnSnapshot();
            }
            m_6596_();
        }

        reportRealtimeStats();
    }

    /**
     * Re-binds the owner every tick while one is set, passing the display name and the unit string
     * "EU".
     */
    private void syncOwnerBindingIfPossible() {
        if (!(f_58857_ instanceof ServerLevel serverLevel)) return;
        if (ownerUUID == null) return;

        PlayerEnergyManager.bindMachineWithInfo(
                serverLevel,
                ownerUUID,
                serverLevel.m_46472_(),
                f_58858_,
                m_5446_().getString(),
                "EU"
        );
    }

    /**
     * Reports this tick's input rate and local storedEU, not the player pool balance, with 0 as
     * the output figure. Nothing is reported without an owner.
     */
    private void reportRealtimeStats() {
        if (!(f_58857_ instanceof ServerLevel serverLevel)) return;
        if (ownerUUID == null) return;

        BigInteger inputPerTick = getEuPerTick().max(BigInteger.ZERO);
        BigInteger currentEnergy = getStoredEU().max(BigInteger.ZERO);

        PlayerEnergyManager.updateMachineInfo(
                serverLevel,
                serverLevel.m_46472_(),
                f_58858_,
                m_5446_().getString(),
                "EU"
        );

        PlayerEnergyManager.updateMachineRealtimeStats(
                serverLevel,
                serverLevel.m_46472_(),
                f_58858_,
                true,
                inputPerTick,
                BigInteger.ZERO,
                currentEnergy
        );
    }

    @SuppressWarnings("unused")
    private void resetRealtimeStats() {
        if (!(f_58857_ instanceof ServerLevel serverLevel)) return;
        PlayerEnergyManager.resetMachineRealtimeStats(serverLevel, serverLevel.m_46472_(), f_58858_);
    }

    // Splits generation evenly between GTM grid, player pool and adjacent outputs
    private void distributeGeneratedEnergy(BigInteger totalGenerated) {
        // Example: 100 EU gives a base share of 33 and a remainder of 1, so the GTM grid route
        // gets 34 and the player pool and adjacent routes get 33 each.
        if (totalGenerated == null || totalGenerated.signum() <= 0) return;
        if (f_58857_ == null || f_58857_.f_46443_) return;

        BigInteger baseShare = totalGenerated.divide(SPLIT_CHANNELS);
        BigInteger remainder = totalGenerated.subtract(baseShare.multiply(SPLIT_CHANNELS));

        List<EnergyRoute> routes = new ArrayList<>(3);
        routes.add(new EnergyRoute(EnergyTarget.GTM_GRID, baseShare.add(remainder)));
        routes.add(new EnergyRoute(EnergyTarget.PLAYER_POOL, baseShare));
        routes.add(new EnergyRoute(EnergyTarget.ADJACENT, baseShare));

        redistributeEnergy(routes);
    }

    /**
     * Runs one pass per route, three passes for the list from distributeGeneratedEnergy. Each pass
     * first sends every route's remaining amount, then takes the amounts from routes whose target
     * cannot accept, and spreads that pool evenly over the routes that can, including routes
     * already drained. Anything still pending after the last pass is stored locally.
     */
    private void redistributeEnergy(List<EnergyRoute> routes) {
        if (routes == null || routes.isEmpty()) return;

        for (int pass = 0; pass < routes.size(); pass++) {
            BigInteger redistributed = BigInteger.ZERO;

            for (EnergyRoute route : routes) {
                if (route == null || route.remaining.signum() <= 0) continue;

                // send returns the amount actually accepted. The player pool route always accepts
                // the whole amount, so it usually drains in the first send.
                BigInteger accepted = route.target.send(this, route.remaining);
                if (accepted.signum() <= 0) continue;

                route.remaining = route.remaining.subtract(accepted).max(BigInteger.ZERO);
            }

            for (EnergyRoute route : routes) {
                if (route == null || route.remaining.signum() <= 0) continue;
                // A route that is able to accept but took less keeps its remainder for the next
                // pass rather than handing it on.
                if (!route.target.canAccept(this)) {
                    redistributed = redistributed.add(route.remaining);
                    route.remaining = BigInteger.ZERO;
                }
            }

            if (redistributed.signum() <= 0) continue;

            List<EnergyRoute> availableRoutes = new ArrayList<>();
            for (EnergyRoute route : routes) {
                if (route != null && route.target.canAccept(this)) {
                    availableRoutes.add(route);
                }
            }

            // If no target can accept, the whole redistributed amount goes to storedEU and the
            // remaining passes are skipped.
            if (availableRoutes.isEmpty()) {
                storeLocally(redistributed);
                return;
            }

            // Example: 34 EU over two accepting routes gives 17 each. 35 EU gives 17 each plus the
            // remainder 1 to the first route in list order.
            BigInteger share = redistributed.divide(BigInteger.valueOf(availableRoutes.size()));
            BigInteger remainder = redistributed.subtract(share.multiply(BigInteger.valueOf(availableRoutes.size())));

            for (int i = 0; i < availableRoutes.size(); i++) {
                BigInteger extra = (i == 0) ? remainder : BigInteger.ZERO;
                availableRoutes.get(i).remaining =
                        availableRoutes.get(i).remaining.add(share).add(extra);
            }
        }

        // Energy redistributed during the final pass is never sent; it is collected here with any
        // other unsent amount.
        BigInteger leftover = BigInteger.ZERO;
        for (EnergyRoute route : routes) {
            if (route != null && route.remaining.signum() > 0) {
                leftover = leftover.add(route.remaining);
            }
        }
        if (leftover.signum() > 0) {
            storeLocally(leftover);
        }
    }

    /**
     * Reports the full amount as accepted in both cases. Without an owner or a server level it
     * lands in storedEU instead of the pool.
     */
    private BigInteger pushGeneratedToPlayerPool(BigInteger amountEU) {
        if (amountEU == null || amountEU.signum() <= 0) return BigInteger.ZERO;
        if (f_58857_ == null || f_58857_.f_46443_) return BigInteger.ZERO;

        if (f_58857_ instanceof ServerLevel serverLevel && ownerUUID != null) {
            PlayerEnergyManager.addEnergy(serverLevel, ownerUUID, amountEU);
            return amountEU;
        }

        storeLocally(amountEU);
        return amountEU;
    }

    /**
     * Tries GT outputs first, and only while the active snapshot is in GT mode, using the
     * snapshot's voltage tier. Mekanism comes next, then Forge energy. Each step's result is taken
     * as the budget still unsent, and the return value is the budget minus that remainder, never
     * below zero.
     */
    private BigInteger pushGeneratedToAdjacentOutputs(BigInteger budgetEU) {
        if (budgetEU == null || budgetEU.signum() <= 0) return BigInteger.ZERO;
        if (f_58857_ == null || f_58857_.f_46443_) return BigInteger.ZERO;

        BigInteger remaining = budgetEU;

        if (activeGTMode && remaining.signum() > 0) {
            remaining = GTEnergyHelper.pushGTEnergyAdaptive(f_58857_, f_58858_, remaining, activeGtVoltTier)
                    .max(BigInteger.ZERO);
        }

        if (MekanismEnergyHelper.isLoaded() && remaining.signum() > 0) {
            remaining = MekanismEnergyHelper.pushMekEnergy(f_58857_, f_58858_, remaining).max(BigInteger.ZERO);
        }

        if (remaining.signum() > 0) {
            remaining = pushForgeEnergyWithBudget(remaining);
        }

        return budgetEU.subtract(remaining).max(BigInteger.ZERO);
    }

    /**
     * Acceptance test for the adjacent route: true as soon as any of the six neighbours offers a
     * usable GT, Mekanism or receiving Forge energy capability. Neighbours that are missing or
     * flagged by m_58901_ are skipped.
     */
    private boolean canAcceptAdjacentEnergy() {
        if (f_58857_ == null || f_58857_.f_46443_) return false;

        for (Direction dir : Direction.values()) {
            BlockEntity neighbor = f_58857_.m_7702_(f_58858_.m_121945_(dir));
            if (neighbor == null || neighbor.m_58901_()) continue;

            if (GTEnergyHelper.hasUsableEnergyCapability(neighbor)
                    || MekanismEnergyHelper.hasUsableEnergyCapability(neighbor)) {
                return true;
            }

            // The capability is asked for on the neighbour's side facing this block, which is the
            // opposite of the direction looked from here.
            LazyOptional<IEnergyStorage> cap = neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_());
            if (cap.isPresent()) {
                IEnergyStorage storage = cap.orElse(null);
                if (storage != null && storage.canReceive()) {
                    return true;
                }
            }
        }

        return false;
    }

    // Returns the EU budget left after pushing FE to neighbours
    private BigInteger pushForgeEnergyWithBudget(BigInteger budgetEU) {
        // A missing or non-positive budget gives 0 left. Without a level, or when level.f_46443_
        // is set, the whole budget is returned as unsent.
        if (budgetEU == null || budgetEU.signum() <= 0) return BigInteger.ZERO;
        if (f_58857_ == null || f_58857_.f_46443_) return budgetEU;

        BigInteger remainingEU = budgetEU;

        for (Direction dir : Direction.values()) {
            if (remainingEU.signum() <= 0) break;

            BlockEntity neighbor = f_58857_.m_7702_(f_58858_.m_121945_(dir));
            if (neighbor == null) continue;

            LazyOptional<IEnergyStorage> cap = neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_());
            if (!cap.isPresent()) continue;

            IEnergyStorage storage = cap.orElse(null);
            if (storage == null || !storage.canReceive()) continue;

            // Offers the remaining budget in FE, capped at Integer.MAX_VALUE because receiveEnergy
            // takes an int.
            BigInteger availableFE = remainingEU.multiply(BigInteger.valueOf(EU_TO_FE));
            if (availableFE.signum() <= 0) continue;

            int sendFE = availableFE.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
            if (sendFE <= 0) continue;

            int acceptedFE = storage.receiveEnergy(sendFE, false);
            if (acceptedFE <= 0) continue;

            BigInteger acceptedFEBI = BigInteger.valueOf(acceptedFE);
            // Example: a neighbour taking 13 FE costs 3 EU plus 1 for the leftover 1 FE, 4 EU in
            // all. From a 10 EU budget, 6 EU remain for the next side.
            BigInteger usedEU = acceptedFEBI.divide(BigInteger.valueOf(EU_TO_FE));
            if (acceptedFEBI.mod(BigInteger.valueOf(EU_TO_FE)).signum() != 0) {
                usedEU = usedEU.add(BigInteger.ONE);
            }

            remainingEU = remainingEU.subtract(usedEU).max(BigInteger.ZERO);
        }

        return remainingEU;
    }

    /**
     * The guards match EnergyTarget.GTM_GRID.canAccept. The helper's result is clamped to the
     * range 0 to budget, so the route can never go negative.
     */
    private BigInteger pushGeneratedToGTMGrid(BigInteger budgetEU) {
        if (budgetEU == null || budgetEU.signum() <= 0) return BigInteger.ZERO;
        if (f_58857_ == null || f_58857_.f_46443_) return BigInteger.ZERO;

        if (!(f_58857_ instanceof ServerLevel serverLevel)) return BigInteger.ZERO;
        if (ownerUUID == null) return BigInteger.ZERO;
        if (!GTMThingsHelper.isReady()) return BigInteger.ZERO;

        BigInteger injected = GTMThingsHelper.injectEnergyToOwnerGrid(serverLevel, ownerUUID, budgetEU);
        return injected.min(budgetEU).max(BigInteger.ZERO);
    }

    /**
     * Ignores null and non-positive amounts, so storedEU only grows here.
     */
    private void storeLocally(BigInteger amountEU) {
        if (amountEU == null || amountEU.signum() <= 0) return;
        storedEU = storedEU.add(amountEU);
        m_6596_();
    }

    /**
     * Works only while idle and returns what the GTM grid took, at most 1,048,576 per call. For
     * example, a budget of 5,000,000 is cut to 1,048,576 first. This method moves no energy out of
     * the player pool itself.
     */
    public BigInteger pushIdlePlayerPoolEnergyToGtmGrid(BigInteger budgetEU) {
        if (budgetEU == null || budgetEU.signum() <= 0) return BigInteger.ZERO;
        if (burnTimeLeft > 0) return BigInteger.ZERO;

        BigInteger capped = budgetEU.min(GTM_GRID_IDLE_TRANSFER_CAP);
        return pushGeneratedToGTMGrid(capped);
    }

    /**
     * Chooses the energy source for FE extraction. With a server level and an owner it is the
     * owner's pool balance; otherwise it is storedEU, never below zero.
     */
    private BigInteger getAvailableEnergyForOutput() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return storedEU.max(BigInteger.ZERO);
        }

        if (f_58857_ instanceof ServerLevel serverLevel && ownerUUID != null) {
            return PlayerEnergyManager.getEnergy(serverLevel, ownerUUID).max(BigInteger.ZERO);
        }

        return storedEU.max(BigInteger.ZERO);
    }

    /**
     * Charges the same source that getAvailableEnergyForOutput reads, so the available energy and
     * its deduction stay in step.
     */
    private void consumeEnergyForOutput(BigInteger usedEU) {
        if (usedEU == null || usedEU.signum() <= 0) return;
        if (f_58857_ == null || f_58857_.f_46443_) return;

        if (f_58857_ instanceof ServerLevel serverLevel && ownerUUID != null) {
            PlayerEnergyManager.extractEnergy(serverLevel, ownerUUID, usedEU);
        } else {
            storedEU = storedEU.subtract(usedEU).max(BigInteger.ZERO);
            m_6596_();
        }
    }

    /**
     * Same source choice as output, except that no check on level.f_46443_ is made first.
     */
    private BigInteger getDisplayedEnergyForMenu() {
        if (f_58857_ instanceof ServerLevel serverLevel && ownerUUID != null) {
            return PlayerEnergyManager.getEnergy(serverLevel, ownerUUID).max(BigInteger.ZERO);
        }
        return storedEU.max(BigInteger.ZERO);
    }

    public BigInteger getDisplayedEnergyForSnapshot() {
        return getDisplayedEnergyForMenu().max(BigInteger.ZERO);
    }

    /**
     * The two refresh methods must run in this order: the preview reads currentFuelType and the GT
     * fields that this sync writes.
     */
    private void refreshDerivedStateIfNeeded() {
        if (!inventoryStateDirty) return;

        syncDerivedStateFromInventory();
        inventoryStateDirty = false;
    }

    private void refreshPreviewEuPerTickIfNeeded() {
        if (!previewEuPerTickDirty) return;

        cachedPreviewEuPerTick = calcPreviewEuPerTickInternal();
        previewEuPerTickDirty = false;
    }

    /**
     * Rate = fuel base × upgrade multiplier, then × 64 × max(1, circuits) × tier voltage when GT
     * is active. Example: with a configured base of 8192 and the JIANZHANG upgrade, 8192 × 198 =
     * 1,622,016 EU/t. With GT and two circuits that becomes 1,622,016 × 64 × 2 = 207,618,048 times
     * the tier's voltage.
     */
    private BigInteger calcPreviewEuPerTickInternal() {
        BigInteger base = getFuelBaseEUPerTick(currentFuelType);
        BigInteger upgrade = getUpgradeMultiplier();
        BigInteger result = base.multiply(upgrade);

        if (gtActiveCached) {
            BigInteger voltage = VoltageHelper.getVoltage(gtVoltTier);
            result = result
                    .multiply(BigInteger.valueOf(64L))
                    .multiply(BigInteger.valueOf(Math.max(1, circuitCount)))
                    .multiply(voltage);
        }

        return result.max(BigInteger.ZERO);
    }

    /**
     * Returns the live output from the active snapshot, which is zero when idle; it recomputes
     * nothing.
     */
    public BigInteger calcEuPerTick() {
        return getEuPerTick();
    }

    /**
     * Base rates come from the server config for every fuel type; any type not listed, that is
     * MELON_SLICE, uses the melon slice setting.
     */
    private BigInteger getFuelBaseEUPerTick(FuelType fuelType) {
        return switch (fuelType) {
            case GLISTERING_MELON_SLICE -> WMPConfig.SERVER.getGlisteringMelonSliceEuPerTick();
            case MELON_BLOCK -> WMPConfig.SERVER.getMelonBlockEuPerTick();
            case CUSTOM -> WMPConfig.SERVER.getCustomMelonEuPerTick();
            case XINXIN -> WMPConfig.SERVER.getXinxinEuPerTick();
            case HOV -> WMPConfig.SERVER.getHovEuPerTick();
            default -> WMPConfig.SERVER.getMelonSliceEuPerTick();
        };
    }

    /**
     * QININGNIANNUAN and HOV pass isUpgrade but give a multiplier of 1. They act by changing the
     * fuel type of custom melons instead.
     */
    private BigInteger getUpgradeMultiplier() {
        ItemStack upgrade = itemHandler.getStackInSlot(SLOT_UPGRADE);
        if (upgrade.m_41619_()) return BigInteger.ONE;
        if (upgrade.m_150930_(ItemRegistry.JIANZHANG.get())) return JIANZHANG_MULT;
        if (upgrade.m_150930_(ItemRegistry.TIDU.get())) return TIDU_MULT;
        if (upgrade.m_150930_(ItemRegistry.ZONGDU.get())) return ZONGDU_MULT;
        return BigInteger.ONE;
    }

    /**
     * Rebuilds everything the preview needs from the three slots. For the custom melon, the
     * upgrade slot picks HOV, then XINXIN, else CUSTOM. Any item not matched falls back to
     * MELON_SLICE, which includes an empty slot.
     */
    private void syncDerivedStateFromInventory() {
        gtLoadedCached = GTEnergyHelper.isLoaded();

        ItemStack melon = itemHandler.getStackInSlot(SLOT_MELON);
        ItemStack upgrade = itemHandler.getStackInSlot(SLOT_UPGRADE);
        ItemStack circuit = itemHandler.getStackInSlot(SLOT_CIRCUIT);

        isCustomMelon = melon.m_150930_(ItemRegistry.ZIJIZHEZHONGXIGUA.get());

        if (melon.m_150930_(Items.f_42546_)) {
            currentFuelType = FuelType.GLISTERING_MELON_SLICE;
        } else if (melon.m_150930_(Items.f_42028_)) {
            currentFuelType = FuelType.MELON_BLOCK;
        } else if (isCustomMelon) {
            if (upgrade.m_150930_(ItemRegistry.HOV.get())) {
                currentFuelType = FuelType.HOV;
            } else if (upgrade.m_150930_(ItemRegistry.QININGNIANNUAN.get())) {
                currentFuelType = FuelType.XINXIN;
            } else {
                currentFuelType = FuelType.CUSTOM;
            }
        } else {
            currentFuelType = FuelType.MELON_SLICE;
        }

        if (gtLoadedCached && GTEnergyHelper.isCircuit(circuit)) {
            gtVoltTier = GTEnergyHelper.getCircuitVoltageTier(circuit);
            circuitCount = GTEnergyHelper.getCircuitCount(circuit);
        } else {
            gtVoltTier = 0;
            circuitCount = 0;
        }

        // GT counts as active only when the mod is loaded and the circuit slot reports a positive
        // count.
        gtActiveCached = gtLoadedCached && circuitCount > 0;
        previewEuPerTickDirty = true;
    }

    /**
     * True only during a burn whose snapshot is in GT mode; the inventory's current circuit does
     * not matter once the burn has started.
     */
    public boolean isGTActive() {
        return this.burnTimeLeft > 0 && this.activeGTMode;
    }

    private void clearActiveBurnSnapshot() {
        this.activeEuPerTick = BigInteger.ZERO;
        this.activeGTMode = false;
        this.activeGtVoltTier = 0;
        this.activeCircuitCount = 0;
        this.activeFuelType = FuelType.MELON_SLICE;
        this.activeCustomMelon = false;
        this.activeUpgradeMultiplier = BigInteger.ONE;
    }

    /**
     * Same formula as calcPreviewEuPerTickInternal, applied to the snapshot fields instead of the
     * live inventory.
     */
    private void recomputeActiveEuPerTick() {
        BigInteger base = getFuelBaseEUPerTick(activeFuelType);
        BigInteger result = base.multiply(activeUpgradeMultiplier);

        if (activeGTMode) {
            BigInteger voltage = VoltageHelper.getVoltage(activeGtVoltTier);
            result = result
                    .multiply(BigInteger.valueOf(64L))
                    .multiply(BigInteger.valueOf(Math.max(1, activeCircuitCount)))
                    .multiply(voltage);
        }

        this.activeEuPerTick = result.max(BigInteger.ZERO);
    }

    /**
     * Copies the inventory-derived state into the snapshot. A GT burn gets at least one circuit,
     * and the upgrade multiplier is held at 1 or above.
     */
    private void snapshotActiveBurnState() {
        this.activeFuelType = this.currentFuelType;
        this.activeCustomMelon = this.isCustomMelon;
        this.activeGTMode = this.gtLoadedCached && this.circuitCount > 0;
        this.activeGtVoltTier = this.activeGTMode ? this.gtVoltTier : 0;
        this.activeCircuitCount = this.activeGTMode ? Math.max(1, this.circuitCount) : 0;
        this.activeUpgradeMultiplier = getUpgradeMultiplier().max(BigInteger.ONE);
        recomputeActiveEuPerTick();
    }

    /**
     * Works out which custom fuel the current upgrade slot would select. A burn that is not custom
     * keeps its own fuel type.
     */
    private FuelType getCurrentBoostedFuelTypeDuringBurn() {
        ItemStack upgrade = itemHandler.getStackInSlot(SLOT_UPGRADE);

        boolean isCustomFuelRunning = this.activeCustomMelon || this.isCustomMelon;
        if (!isCustomFuelRunning) return this.activeFuelType;

        if (upgrade.m_150930_(ItemRegistry.HOV.get())) {
            return FuelType.HOV;
        }
        if (upgrade.m_150930_(ItemRegistry.QININGNIANNUAN.get())) {
            return FuelType.XINXIN;
        }
        return FuelType.CUSTOM;
    }

    private int getFuelPriority(FuelType fuelType) {
        return switch (fuelType) {
            case CUSTOM -> 1;
            case XINXIN -> 2;
            case HOV -> 3;
            default -> 0;
        };
    }

    // Boosters added mid-burn can only raise the running output, never lower it
    private void refreshActiveBoostersDuringBurn() {
        if (burnTimeLeft <= 0) return;

        boolean changed = false;

        BigInteger currentUpgrade = getUpgradeMultiplier().max(BigInteger.ONE);
        if (currentUpgrade.compareTo(activeUpgradeMultiplier) > 0) {
            activeUpgradeMultiplier = currentUpgrade;
            changed = true;
        }

        // Fuel upgrades apply only to burns that started on a custom melon, so a slice burn cannot
        // become HOV.
        if (activeCustomMelon) {
            FuelType boostedFuelType = getCurrentBoostedFuelTypeDuringBurn();
            if (getFuelPriority(boostedFuelType) > getFuelPriority(activeFuelType)) {
                activeFuelType = boostedFuelType;
                changed = true;
            }
        }

        if (GTEnergyHelper.isLoaded()) {
            ItemStack circuit = itemHandler.getStackInSlot(SLOT_CIRCUIT);
            if (GTEnergyHelper.isCircuit(circuit)) {
                int currentTier = GTEnergyHelper.getCircuitVoltageTier(circuit);
                int currentCount = GTEnergyHelper.getCircuitCount(circuit);

                boolean currentGTMode = currentCount > 0;
                if (currentGTMode && !activeGTMode) {
                    activeGTMode = true;
                    activeGtVoltTier = currentTier;
                    activeCircuitCount = Math.max(1, currentCount);
                    changed = true;
                } else if (currentGTMode) {
                    if (currentTier > activeGtVoltTier) {
                        activeGtVoltTier = currentTier;
                        changed = true;
                    }
                    if (currentCount > activeCircuitCount) {
                        activeCircuitCount = currentCount;
                        changed = true;
                    }
                }
            }
        }

        // Recomputes the rate only when something was raised, keeping the per-tick cost low when
        // boosters are unchanged.
        if (changed) {
            recomputeActiveEuPerTick();
            m_6596_();
        }
    }

    /**
     * Starts a burn from the fuel slot when it holds one of the four fuel items; anything else
     * leaves the generator idle.
     */
    private void tryConsumeFuel() {
        ItemStack fuel = itemHandler.getStackInSlot(SLOT_MELON);
        if (fuel.m_41619_()) return;

        boolean isSlice = fuel.m_150930_(Items.f_42575_);
        boolean isGlisteringSlice = fuel.m_150930_(Items.f_42546_);
        boolean isBlock = fuel.m_150930_(Items.f_42028_);
        boolean isCustom = fuel.m_150930_(ItemRegistry.ZIJIZHEZHONGXIGUA.get());

        if (!isSlice && !isGlisteringSlice && !isBlock && !isCustom) return;

        refreshDerivedStateIfNeeded();

        // Both branches set 6000-tick burns through separate constants; slices also clear the
        // custom flag.
        if (isSlice || isGlisteringSlice) {
            burnTimeLeft = MELON_SLICE_BURN_TICKS;
            maxBurnTicks = MELON_SLICE_BURN_TICKS;
            currentFuelType = isGlisteringSlice ? FuelType.GLISTERING_MELON_SLICE : FuelType.MELON_SLICE;
            isCustomMelon = false;
        } else {
            burnTimeLeft = DEFAULT_BURN_TICKS;
            maxBurnTicks = DEFAULT_BURN_TICKS;

            if (isCustom) {
                ItemStack upgrade = itemHandler.getStackInSlot(SLOT_UPGRADE);
                if (upgrade.m_150930_(ItemRegistry.HOV.get())) {
                    currentFuelType = FuelType.HOV;
                } else if (upgrade.m_150930_(ItemRegistry.QININGNIANNUAN.get())) {
                    currentFuelType = FuelType.XINXIN;
                } else {
                    currentFuelType = FuelType.CUSTOM;
                }
            } else {
                currentFuelType = FuelType.MELON_BLOCK;
            }

            isCustomMelon = isCustom;
        }

        // The snapshot is taken before m_41774_(1) changes the stack and before the dirty flags
        // force a fresh read. So the burn keeps the fuel chosen here even if the slot then empties
        // and the preview falls back to MELON_SLICE.
        snapshotActiveBurnState();

        fuel.m_41774_(1);
        inventoryStateDirty = true;
        previewEuPerTickDirty = true;
        m_6596_();
    }

    /**
     * Extract-only Forge energy view over the same source as getAvailableEnergyForOutput.
     * Receiving is always refused, so neighbours can pull FE but never push it in.
     */
    private IEnergyStorage createEnergyStorage() {
        return new IEnergyStorage() {
            @Override
            public int receiveEnergy(int maxReceive, boolean simulate) {
                return 0;
            }

            @Override
            public int extractEnergy(int maxExtract, boolean simulate) {
                if (maxExtract <= 0) return 0;

                BigInteger availableEU = getAvailableEnergyForOutput();
                if (availableEU.signum() <= 0) return 0;

                // The FE request is converted to EU, rounding up any partial EU, and is then
                // limited by what is available. The FE reported never exceeds the request.
                BigInteger maxExtractBI = BigInteger.valueOf(maxExtract);
                BigInteger maxEU = maxExtractBI.divide(BigInteger.valueOf(EU_TO_FE));
                if (maxExtractBI.mod(BigInteger.valueOf(EU_TO_FE)).signum() != 0) {
                    maxEU = maxEU.add(BigInteger.ONE);
                }

                // Example: a request for 10 FE becomes 3 EU. With 100 EU available, 3 EU is taken,
                // which is 12 FE, and the reply is min(12, 10) = 10 FE while 3 EU is charged.
                BigInteger extractedEU = availableEU.min(maxEU);
                if (extractedEU.signum() <= 0) return 0;

                BigInteger extractedFE = extractedEU.multiply(BigInteger.valueOf(EU_TO_FE));
                int result = extractedFE.min(maxExtractBI).intValue();

                // A simulated request reports the same amount but charges nothing.
                if (!simulate) {
                    consumeEnergyForOutput(extractedEU);
                }

                return result;
            }

            @Override
            public int getEnergyStored() {
                // Available EU × 4, capped at Integer.MAX_VALUE for the int return type.
                return getAvailableEnergyForOutput()
                        .multiply(BigInteger.valueOf(EU_TO_FE))
                        .min(BigInteger.valueOf(Integer.MAX_VALUE))
                        .intValue();
            }

            @Override
            public int getMaxEnergyStored() {
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean canExtract() {
                return getAvailableEnergyForOutput().signum() > 0;
            }

            @Override
            public boolean canReceive() {
                return false;
            }
        };
    }

    /**
     * Spawns a copy of each non-empty slot at the block position, then empties that slot so the
     * same items cannot be dropped twice. Each clearing also fires the handler's change callback.
     */
    public void dropContents(Level level, BlockPos pos) {
        if (level == null || pos == null) return;
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            ItemStack stack = itemHandler.getStackInSlot(i);
            if (!stack.m_41619_()) {
                Containers.m_18992_(
                        level,
                        pos.m_123341_(),
                        pos.m_123342_(),
                        pos.m_123343_(),
                        stack.m_41777_()
                );
                itemHandler.setStackInSlot(i, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public void m_7651_() {
        // Unbinds this position from PlayerEnergyManager before the superclass step; no owner is
        // needed for this.
        if (f_58857_ instanceof ServerLevel serverLevel) {
            PlayerEnergyManager.unbindMachine(serverLevel, serverLevel.m_46472_(), f_58858_);
        }
        super.m_7651_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // BigInteger values are written as decimal strings because they can exceed any fixed-width
        // tag type. The owner is written only when set.
        super.m_183515_(tag);
        tag.m_128365_("Inventory", itemHandler.serializeNBT());
        tag.m_128359_("StoredEU", storedEU.toString());
        tag.m_128356_("BurnTimeLeft", burnTimeLeft);
        tag.m_128356_("MaxBurnTicks", maxBurnTicks);
        tag.m_128379_("IsCustomMelon", isCustomMelon);
        tag.m_128359_("FuelType", currentFuelType.name());
        tag.m_128379_("GTLoadedCached", gtLoadedCached);
        tag.m_128379_("GTActiveCached", gtActiveCached);
        tag.m_128405_("GTVoltTier", gtVoltTier);
        tag.m_128405_("CircuitCount", circuitCount);

        tag.m_128359_("ActiveEuPerTick", activeEuPerTick.toString());
        tag.m_128379_("ActiveGTMode", activeGTMode);
        tag.m_128405_("ActiveGtVoltTier", activeGtVoltTier);
        tag.m_128405_("ActiveCircuitCount", activeCircuitCount);
        tag.m_128359_("ActiveFuelType", activeFuelType.name());
        tag.m_128379_("ActiveCustomMelon", activeCustomMelon);
        tag.m_128359_("ActiveUpgradeMultiplier", activeUpgradeMultiplier.toString());

        if (ownerUUID != null) {
            tag.m_128362_("Owner", ownerUUID);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // Values that are missing or cannot be parsed fall back to zero, MELON_SLICE or a
        // multiplier of 1, and a saved multiplier of zero or less is also replaced by 1.
        super.m_142466_(tag);
        if (tag.m_128441_("Inventory")) {
            itemHandler.deserializeNBT(tag.m_128469_("Inventory"));
        }

        try {
            storedEU = new BigInteger(tag.m_128461_("StoredEU"));
        } catch (Exception e) {
            storedEU = BigInteger.ZERO;
        }

        burnTimeLeft = tag.m_128454_("BurnTimeLeft");
        maxBurnTicks = tag.m_128441_("MaxBurnTicks") ? tag.m_128454_("MaxBurnTicks") : DEFAULT_BURN_TICKS;
        isCustomMelon = tag.m_128471_("IsCustomMelon");

        try {
            currentFuelType = FuelType.valueOf(tag.m_128461_("FuelType"));
        } catch (Exception e) {
            currentFuelType = FuelType.MELON_SLICE;
        }

        gtLoadedCached = tag.m_128471_("GTLoadedCached");
        gtActiveCached = tag.m_128471_("GTActiveCached");
        gtVoltTier = tag.m_128451_("GTVoltTier");
        circuitCount = tag.m_128451_("CircuitCount");

        try {
            activeEuPerTick = new BigInteger(tag.m_128461_("ActiveEuPerTick"));
        } catch (Exception e) {
            activeEuPerTick = BigInteger.ZERO;
        }

        activeGTMode = tag.m_128471_("ActiveGTMode");
        activeGtVoltTier = tag.m_128451_("ActiveGtVoltTier");
        activeCircuitCount = tag.m_128451_("ActiveCircuitCount");
        activeCustomMelon = tag.m_128471_("ActiveCustomMelon");

        try {
            activeFuelType = FuelType.valueOf(tag.m_128461_("ActiveFuelType"));
        } catch (Exception e) {
            activeFuelType = FuelType.MELON_SLICE;
        }

        try {
            activeUpgradeMultiplier = new BigInteger(tag.m_128461_("ActiveUpgradeMultiplier"));
            if (activeUpgradeMultiplier.signum() <= 0) {
                activeUpgradeMultiplier = BigInteger.ONE;
            }
        } catch (Exception e) {
            activeUpgradeMultiplier = BigInteger.ONE;
        }

        if (tag.m_128403_("Owner")) {
            ownerUUID = tag.m_128342_("Owner");
        } else {
            ownerUUID = null;
        }

        // Forcing both refreshes rebuilds the inventory-derived fields from the loaded slots,
        // replacing the saved cached GT, fuel and custom flags just read.
        inventoryStateDirty = true;
        previewEuPerTickDirty = true;

        refreshDerivedStateIfNeeded();
        refreshPreviewEuPerTickIfNeeded();

        // When idle, snapshot leftovers are cleared. When burning with a lost or zero rate, the
        // rate is rebuilt from the loaded snapshot fields.
        if (burnTimeLeft <= 0) {
            clearActiveBurnSnapshot();
        } else if (activeEuPerTick.signum() <= 0) {
            recomputeActiveEuPerTick();
        }
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The item handler and energy view are offered on every side, including a null side.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemCapability.cast();
        if (cap == ForgeCapabilities.ENERGY) return energyCapability.cast();

        // GT capabilities come from the helper; any other capability falls through to the
        // superclass.
        LazyOptional<T> gtCap = GTEnergyHelper.getGTCapability(cap, this);
        if (gtCap.isPresent()) return gtCap;

        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemCapability.invalidate();
        energyCapability.invalidate();
    }

    @Override
    public void reviveCaps() {
        // Fresh LazyOptionals replace the ones invalidated earlier, wrapping the same item handler
        // and a new energy view.
        super.reviveCaps();
        itemCapability = LazyOptional.of(() -> itemHandler);
        energyCapability = LazyOptional.of(this::createEnergyStorage);
    }

    @Override
    public Component m_5446_() {
        // This translatable component also supplies the display name passed to
        // PlayerEnergyManager.
        return Component.m_237115_("block.wmp.watermelon_generator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        // The menu receives this block entity and the shared data view, so slot contents and the
        // 30 values are read live from here.
        return new WatermelonGeneratorMenu(containerId, inventory, this, data);
    }

    /**
     * Returns one 15-bit slice of a positive value. Slice k holds bits 15k to 15k+14, so ten
     * slices carry up to 150 bits and any higher bits are not sent. For example, 2^15 + 5 gives 5
     * for slice 0 and 1 for slice 1. Null, zero or negative values and out-of-range indices give
     * 0.
     */
    private static int getChunk(BigInteger value, int chunkIndex) {
        if (value == null || value.signum() <= 0) return 0;
        if (chunkIndex < 0 || chunkIndex >= BIGINT_CHUNKS) return 0;
        BigInteger shifted = value.shiftRight(chunkIndex * CHUNK_BITS);
        return shifted.and(BigInteger.valueOf(CHUNK_MASK)).intValue();
    }

    /**
     * Accepts the four fuel items that tryConsumeFuel can burn; null and empty stacks are
     * rejected.
     */
    public static boolean isMelon(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        return stack.m_150930_(Items.f_42575_)
                || stack.m_150930_(Items.f_42546_)
                || stack.m_150930_(Items.f_42028_)
                || stack.m_150930_(ItemRegistry.ZIJIZHEZHONGXIGUA.get());
    }

    /**
     * Accepts the three multiplier upgrades and the two fuel-changing ones.
     */
    public static boolean isUpgrade(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        return stack.m_150930_(ItemRegistry.JIANZHANG.get())
                || stack.m_150930_(ItemRegistry.TIDU.get())
                || stack.m_150930_(ItemRegistry.ZONGDU.get())
                || stack.m_150930_(ItemRegistry.QININGNIANNUAN.get())
                || stack.m_150930_(ItemRegistry.HOV.get());
    }

    public BigInteger getStoredEU() {
        return storedEU.max(BigInteger.ZERO);
    }

    public BigInteger getTotalAvailableEU() {
        return getAvailableEnergyForOutput().max(BigInteger.ZERO);
    }

    /**
     * Zero whenever idle, even if stale snapshot values remain.
     */
    public BigInteger getEuPerTick() {
        return burnTimeLeft > 0 ? activeEuPerTick.max(BigInteger.ZERO) : BigInteger.ZERO;
    }

    /**
     * Refreshes lazily, so this is correct even between ticks after a slot change.
     */
    public BigInteger getPreviewEuPerTick() {
        refreshDerivedStateIfNeeded();
        refreshPreviewEuPerTickIfNeeded();
        return cachedPreviewEuPerTick.max(BigInteger.ZERO);
    }

    public long getBurnTimeLeft() {
        return burnTimeLeft;
    }

    public long getMaxBurnTicks() {
        return maxBurnTicks;
    }

    public boolean isGTLoadedCached() {
        return gtLoadedCached;
    }

    public boolean isGTActiveCached() {
        return gtActiveCached;
    }

    /**
     * These getters report the snapshot while burning and the inventory-derived value when idle,
     * matching menu indices 24 to 27.
     */
    public int getGtVoltTier() {
        return burnTimeLeft > 0 ? activeGtVoltTier : gtVoltTier;
    }

    public int getCircuitCount() {
        return burnTimeLeft > 0 ? activeCircuitCount : circuitCount;
    }

    public boolean isCustomMelonFlag() {
        return burnTimeLeft > 0 ? activeCustomMelon : isCustomMelon;
    }

    public FuelType getFuelType() {
        return burnTimeLeft > 0 ? activeFuelType : currentFuelType;
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    /**
     * Stores the owner and binds it on a server level. A null owner skips the bind, and no unbind
     * call is made here.
     */
    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
        m_6596_();

        if (f_58857_ instanceof ServerLevel serverLevel && ownerUUID != null) {
            PlayerEnergyManager.bindMachineWithInfo(
                    serverLevel,
                    ownerUUID,
                    serverLevel.m_46472_(),
                    f_58858_,
                    m_5446_().getString(),
                    "EU"
            );
        }

        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Destinations for generated energy. send returns how much was taken, and canAccept decides
     * whether a route's leftover stays with it or is spread to the others.
     */
    private enum EnergyTarget {
        GTM_GRID {
            @Override
            BigInteger send(WatermelonGeneratorBlockEntity be, BigInteger amount) {
                return be.pushGeneratedToGTMGrid(amount);
            }

            @Override
            boolean canAccept(WatermelonGeneratorBlockEntity be) {
                return be.f_58857_ instanceof ServerLevel
                        && be.ownerUUID != null
                        && GTMThingsHelper.isReady();
            }
        },
        /**
         * Always accepts: its send places the full amount in the pool or, without an owner, in
         * storedEU.
         */
        PLAYER_POOL {
            @Override
            BigInteger send(WatermelonGeneratorBlockEntity be, BigInteger amount) {
                return be.pushGeneratedToPlayerPool(amount);
            }

            @Override
            boolean canAccept(WatermelonGeneratorBlockEntity be) {
                return true;
            }
        },
        ADJACENT {
            @Override
            BigInteger send(WatermelonGeneratorBlockEntity be, BigInteger amount) {
                return be.pushGeneratedToAdjacentOutputs(amount);
            }

            @Override
            boolean canAccept(WatermelonGeneratorBlockEntity be) {
                return be.canAcceptAdjacentEnergy();
            }
        };

        abstract BigInteger send(WatermelonGeneratorBlockEntity be, BigInteger amount);
        abstract boolean canAccept(WatermelonGeneratorBlockEntity be);
    }

    /**
     * Mutable per-call record of how much a route still has to deliver; a null or negative start
     * becomes zero.
     */
    private static final class EnergyRoute {
        private final EnergyTarget target;
        private BigInteger remaining;

        private EnergyRoute(EnergyTarget target, BigInteger remaining) {
            this.target = target;
            this.remaining = remaining == null ? BigInteger.ZERO : remaining.max(BigInteger.ZERO);
        }
    }
}
