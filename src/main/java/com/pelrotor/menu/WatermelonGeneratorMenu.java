package com.pelrotor.menu;

import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.compat.GTEnergyHelper;
import com.pelrotor.registry.MenuRegistry;

import java.math.BigInteger;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Server-authoritative screen handler for {@link WatermelonGeneratorBlockEntity}.
 *
 * Sync contract — BigInteger over ContainerData:
 * <pre>
 *   Index  0-9  : euPerTick    BigInteger chunks [LSB→MSB]  (15 bits each, fits in a short)
 *   Index 10-19 : storedEU     BigInteger chunks [LSB→MSB]
 *   Index 20    : burnTimeLeft  int (ticks remaining in current watermelon, 0 = idle)
 *   Index 21    : maxBurnTicks  int (total burn ticks of the currently held melon, 0 = none)
 *   Index 22    : isGTLoaded    int (1 = GregTech-CEu present)
 *   Index 23    : isGTActive    int (1 = GT energy active)
 *   Index 24    : gtVoltTier    int (GT voltage tier)
 *   Index 25    : circuitCount  int (number of programmed circuits in slot 2)
 *   Index 26    : fuelTypeOrdinal int (ordinal of the active fuel type)
 *   Index 27    : isCustomMelon int (1 = custom melon)
 *   Index 28    : isGTMLoaded   int (1 = GTM Things present)
 *   Index 29    : ownerBound    int (1 = an owner is bound)
 * </pre>
 *
 * BigInteger → long is impossible without truncation; the game sends each data slot as a
 * 16-bit signed short, and short × 10 is safe since each 15-bit chunk occupies the lower
 * 15 bits (bit 15 is always 0), so no sign-bit confusion arises when reassembling via
 * BigInteger.shiftLeft.
 */
public class WatermelonGeneratorMenu extends AbstractContainerMenu {

    // ── Slot layout ───────────────────────────────────────────────────────────
    private static final int SLOT_MACHINE_START    = 0;
    /**
     * These ranges must match the order slots are added in the constructor: 3 machine, then 27
     * inventory, then 9 hotbar, 39 in all.
     */
    private static final int SLOT_MACHINE_END      = 3;   // exclusive
    private static final int SLOT_PLAYER_START     = 3;
    private static final int SLOT_PLAYER_END       = 30;  // exclusive
    private static final int SLOT_HOTBAR_START     = 30;
    private static final int SLOT_HOTBAR_END       = 39;  // exclusive

    // ── ContainerData length ───────────────────────────────────────────────────
    private static final int DATA_COUNT = 30; // 10 × euPerTick chunks + 10 × storedEU chunks + burnTimeLeft + maxBurnTicks + isGTLoaded + isGTActive + gtVoltTier + circuitCount + fuelTypeOrdinal + isCustomMelon + isGTMLoaded + ownerBound

    /**
     * 10 × 15 = 150 bits, so the largest value these slots can carry is 2^150 − 1.
     */
    private static final int BIGINT_CHUNKS  = 10;
    private static final int CHUNK_BITS     = 15;           // bits per chunk (positive fit in short)
    private static final int CHUNK_MASK     = (1 << CHUNK_BITS) - 1;

    // Index helpers
    private static final int DATA_EUPT_START  = 0;
    private static final int DATA_STORED_START = BIGINT_CHUNKS;     // 10
    private static final int DATA_BURN_LEFT   = BIGINT_CHUNKS * 2; // 20
    private static final int DATA_MAX_BURN    = BIGINT_CHUNKS * 2 + 1; // 21
    private static final int DATA_GT_LOADED   = BIGINT_CHUNKS * 2 + 2; // 22
    private static final int DATA_GT_ACTIVE   = BIGINT_CHUNKS * 2 + 3; // 23
    private static final int DATA_GT_TIER     = BIGINT_CHUNKS * 2 + 4; // 24
    private static final int DATA_CIRCUIT_COUNT = BIGINT_CHUNKS * 2 + 5; // 25
    private static final int DATA_FUEL_TYPE   = BIGINT_CHUNKS * 2 + 6; // 26
    private static final int DATA_IS_CUSTOM_MELON = BIGINT_CHUNKS * 2 + 7; // 27
    private static final int DATA_GTM_LOADED  = BIGINT_CHUNKS * 2 + 8; // 28
    private static final int DATA_OWNER_BOUND = BIGINT_CHUNKS * 2 + 9; // 29

    // ── Fields ────────────────────────────────────────────────────────────────
    private final WatermelonGeneratorBlockEntity blockEntity;
    private final ContainerData                  data;

    // ── Constructors ──────────────────────────────────────────────────────────

    /** Client-side constructor. */
    public WatermelonGeneratorMenu(int containerId,
                                   Inventory playerInventory,
                                   FriendlyByteBuf buf) {
        // The client starts with an empty data array; every accessor returns zero until the server
        // has pushed values.
        this(containerId, playerInventory, getBlockEntity(playerInventory, buf),
             new SimpleContainerData(DATA_COUNT));
    }

    /** Server-side constructor. */
    public WatermelonGeneratorMenu(int containerId,
                                   Inventory playerInventory,
                                   WatermelonGeneratorBlockEntity blockEntity,
                                   ContainerData data) {
        super(MenuRegistry.WATERMELON_GENERATOR_MENU.get(), containerId);

        this.blockEntity = blockEntity;
        this.data        = data;

        m_38886_(this.data, DATA_COUNT);

        // Register synced data slots — server pushes; client reads via hooks.
        this.m_38884_(this.data);

        // ── Machine slots (indices SLOT_MACHINE_START .. SLOT_MACHINE_END) ───
        IItemHandler handler = blockEntity.getItemHandler();

        // Slot 0 — Watermelon / Custom Melon
        this.m_38897_(new SlotItemHandler(handler, WatermelonGeneratorBlockEntity.SLOT_MELON, 16, 26));
        // Slot 1 — Upgrade
        this.m_38897_(new SlotItemHandler(handler, WatermelonGeneratorBlockEntity.SLOT_UPGRADE, 44, 26));
        // Slot 2 — Circuit
        this.m_38897_(new SlotItemHandler(handler, WatermelonGeneratorBlockEntity.SLOT_CIRCUIT, 72, 26));

        // ── Player inventory ─────────────────────────────────────────────────
        addPlayerInventory(playerInventory);
        // Hotbar is added after the main inventory so it lands at menu slots 30–38, matching
        // SLOT_HOTBAR_*.
        addPlayerHotbar(playerInventory);
    }

    // ── Block entity resolution ───────────────────────────────────────────────

    private static WatermelonGeneratorBlockEntity getBlockEntity(Inventory inventory,
                                                                   FriendlyByteBuf buf) {
        // Without a buffer there is no position to look up.
        if (buf == null) throw new IllegalStateException("FriendlyByteBuf is null");
        BlockEntity be =
                inventory.f_35978_.m_9236_().m_7702_(buf.m_130135_());
        if (be instanceof WatermelonGeneratorBlockEntity generator) return generator;
        // be is null when no block entity exists at the position, and the message then shows null.
        throw new IllegalStateException("Expected WatermelonGeneratorBlockEntity, got: " + be);
    }

    // ── Slot setup ────────────────────────────────────────────────────────────

    private void addPlayerInventory(Inventory playerInventory) {
        // Player inventory indices 9–35 become menu slots 3–29, 18 px apart on screen.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(playerInventory,
                        col + row * 9 + 9,
                        8 + col * 18,
                        84 + row * 18));
    }

    /**
     * Hotbar inventory indices 0–8; must be called after addPlayerInventory.
     */
    private void addPlayerHotbar(Inventory playerInventory) {
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, 142));
    }

    // ── AbstractContainerMenu API ─────────────────────────────────────────────

    @Override
    public boolean m_6875_(Player player) {
        if (blockEntity == null || blockEntity.m_58904_() == null) return false;
        // Returns false once the block at this position is no longer this entity, for example
        // after it was broken or replaced.
        if (blockEntity.m_58904_().m_7702_(blockEntity.m_58899_()) != blockEntity)
            return false;
        // Distance is measured from the block centre, hence +0.5 on each axis.
        return player.m_20275_(
                blockEntity.m_58899_().m_123341_() + 0.5,
                blockEntity.m_58899_().m_123342_() + 0.5,
                blockEntity.m_58899_().m_123343_() + 0.5)
               <= 64.0;
    }

    @Override
    public @NotNull ItemStack m_7648_(Player player, int index) {
        Slot      slot   = this.f_38839_.get(index);

        if (!slot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stack  = slot.m_7993_();
        // The copy is taken before merging so the return value shows what the slot held.
        ItemStack result = stack.m_41777_();

        if (index >= SLOT_MACHINE_START && index < SLOT_MACHINE_END) {
            // Machine slots unload into the whole player range, menu slots 3–38.
            if (!m_38903_(stack, SLOT_PLAYER_START, SLOT_HOTBAR_END, true))
                return ItemStack.f_41583_;
        } else if (index >= SLOT_PLAYER_START && index < SLOT_HOTBAR_END) {
            // Check order decides placement: melon, then upgrade, then circuit. If the matching
            // machine slot is full, nothing moves; the stack does not fall through to the
            // inventory/hotbar swap.
            if (WatermelonGeneratorBlockEntity.isMelon(stack)) {
                if (!m_38903_(stack, 0, 1, false)) return ItemStack.f_41583_;
            } else if (WatermelonGeneratorBlockEntity.isUpgrade(stack)) {
                if (!m_38903_(stack, 1, 2, false)) return ItemStack.f_41583_;
            } else if (GTEnergyHelper.isCircuit(stack)) {
                if (!m_38903_(stack, 2, 3, false)) return ItemStack.f_41583_;
            } else if (index >= SLOT_PLAYER_START && index < SLOT_PLAYER_END) {
                // Non-machine items shuttle between main inventory and hotbar.
                if (!m_38903_(stack, SLOT_HOTBAR_START, SLOT_HOTBAR_END, false))
                    return ItemStack.f_41583_;
            } else if (index >= SLOT_HOTBAR_START && index < SLOT_HOTBAR_END) {
                if (!m_38903_(stack, SLOT_PLAYER_START, SLOT_PLAYER_END, false))
                    return ItemStack.f_41583_;
            } else {
                return ItemStack.f_41583_;
            }
        } else {
            // Indices 39 and above move nothing.
            return ItemStack.f_41583_;
        }

        // An emptied stack is replaced with the empty stack; otherwise the slot is only marked
        // changed.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        // An unchanged count means nothing moved; returning empty ends the transfer.
        if (stack.m_41613_() == result.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return result;
    }

    // ── BigInteger reassembly from ContainerData ──────────────────────────────

    /**
     * Reassembles a {@link BigInteger} from {@link #BIGINT_CHUNKS} consecutive
     * int slots starting at {@code baseIndex}.
     *
     * Each slot stores the lower {@link #CHUNK_BITS} = 15 bits as a non-negative
     * int ({@code & CHUNK_MASK}). Chunks are read MSB → LSB, shifting the
     * accumulated value left via {@link BigInteger#shiftLeft(int)} before each one.
     */
    private BigInteger assembleBigInteger(int baseIndex) {
        // All-zero slots, as on a client before the first sync, yield zero.
        BigInteger result = BigInteger.ZERO;
        // Chunks sit LSB first at baseIndex..baseIndex+9, so the loop starts at the top one. Slots
        // {5, 1, 0, ..., 0} give (1 << 15) | 5 = 32,773.
        for (int i = BIGINT_CHUNKS - 1; i >= 0; i--) {
            // Masking keeps only the low 15 bits, so a sign-extended short can never leak into
            // the shifted value.
            int chunk = data.m_6413_(baseIndex + i) & CHUNK_MASK;
            result = result.shiftLeft(CHUNK_BITS)
                           .or(BigInteger.valueOf(chunk));
        }
        return result.max(BigInteger.ZERO); // safety clamp — never negative
    }

    // ── Public accessors ──────────────────────────────────────────────────────

    public WatermelonGeneratorBlockEntity getBlockEntity() { return blockEntity; }

    /**
     * Energy production in EU/t synced from the server.
     */
    public BigInteger getSyncedEuPerTick() {
        return assembleBigInteger(DATA_EUPT_START);
    }

    /**
     * Stored energy in EU, synced from the server.
     */
    public BigInteger getSyncedStoredEU() {
        return assembleBigInteger(DATA_STORED_START);
    }

    /**
     * Ticks remaining in the currently consumed watermelon.
     * Zero means no burn is in progress.
     */
    public long getSyncedBurnTimeLeft() {
        // SimpleContainerData stores ints; Integer.toUnsignedLong reads the
        // value as unsigned, without sign extension.
        return Integer.toUnsignedLong(data.m_6413_(DATA_BURN_LEFT));
    }

    /**
     * Total burn ticks of the currently held melon.
     * Zero means no melon is loaded.
     */
    public long getSyncedMaxBurnTicks() {
        // Read as unsigned, so an int of -1 becomes 4,294,967,295 instead of a negative tick
        // count.
        return Integer.toUnsignedLong(data.m_6413_(DATA_MAX_BURN));
    }

    /** Whether the server confirmed GregTech-CEu is present. */
    public boolean isGTLoaded() { return data.m_6413_(DATA_GT_LOADED) != 0; }

    /** Whether GT energy is active according to the server. */
    public boolean isGTActive() { return data.m_6413_(DATA_GT_ACTIVE) != 0; }

    /** GT voltage tier synced from the server. */
    public int getGtVoltTier() { return data.m_6413_(DATA_GT_TIER); }

    /** Number of programmed circuit items in slot 2. */
    public int getCircuitCount() { return data.m_6413_(DATA_CIRCUIT_COUNT); }

    /** Ordinal of the active fuel type. */
    public int getFuelTypeOrdinal() { return data.m_6413_(DATA_FUEL_TYPE); }

    /** Whether the held melon is a custom melon. */
    public boolean isCustomMelon() { return data.m_6413_(DATA_IS_CUSTOM_MELON) != 0; }

    /** Whether the server confirmed GTM Things is present. */
    public boolean isGTMThingsLoaded() { return data.m_6413_(DATA_GTM_LOADED) != 0; }

    /** Whether an owner is bound to the generator. */
    public boolean hasOwnerBound() { return data.m_6413_(DATA_OWNER_BOUND) != 0; }
}
