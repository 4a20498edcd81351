/*
 * Builds a menu that shows one player's stored energy, lifetime input and output totals, and one
 * page of that player's machines. On the server, createServerMenu wraps the PlayerEnergyManager
 * totals in a ContainerData that splits each total into fifteen-bit chunks. writeInitialSync
 * writes an opening snapshot to a buffer, and the client's buffer constructor reads it back in the
 * same order while keeping the chunk slots in a SimpleContainerData. The energy and total getters
 * rebuild values from the chunk slots, while machine count, page data and entries come from the
 * snapshot or from later updateClientPage calls. MachinePageEntry carries one machine row and its
 * own buffer encoding.
 */
package com.pelrotor.menu;

import com.pelrotor.data.PlayerMachineRecord;
import com.pelrotor.manager.PlayerEnergyManager;
import com.pelrotor.registry.MenuRegistry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class PlayerEnergyMenu extends AbstractContainerMenu {
    /**
     * Rows per page. The server asks the manager for pages of this size, and the client reader
     * caps the written entry count at it.
     */
    public static final int PAGE_SIZE = 6;

    /**
     * Each data slot holds 15 bits of a total. The game sends a data slot as a 16-bit signed
     * short, so every chunk arrives whole and stays non-negative.
     */
    private static final int CHUNK_BITS = 15;
    /**
     * Low fifteen bits set (32767), used to cut one chunk out of a shifted total.
     */
    private static final int CHUNK_MASK = (1 << CHUNK_BITS) - 1;
    /**
     * Ten chunks carry the low 150 bits of a total. Bits above that never reach the client
     * through the data slots.
     */
    private static final int BIGINT_CHUNKS = 10;

    /**
     * Slot layout: energy is at 0-9, total input at 10-19 and total output at 20-30 exclusive.
     * That gives DATA_COUNT = 30.
     */
    private static final int ENERGY_OFFSET = 0;
    /**
     * Each block starts where the previous one ends, so changing BIGINT_CHUNKS moves every later
     * offset and the slot count together.
     */
    private static final int TOTAL_INPUT_OFFSET = BIGINT_CHUNKS;
    private static final int TOTAL_OUTPUT_OFFSET = TOTAL_INPUT_OFFSET + BIGINT_CHUNKS;
    private static final int DATA_COUNT = TOTAL_OUTPUT_OFFSET + BIGINT_CHUNKS;

    /**
     * On the server, this computes each slot from the manager when it is read; on the client, it
     * is a plain store that starts at zero. It is registered with the menu in the constructor in
     * both cases.
     */
    private final ContainerData data;
    private final UUID ownerUUID;
    /**
     * Not final because updateClientPage replaces it.
     */
    private String searchKeyword;
    /**
     * The current page's rows, replaced wholesale by updateClientPage and handed out only as an
     * unmodifiable view.
     */
    private final List<MachinePageEntry> pageEntries = new ArrayList<>();

    /**
     * Snapshot totals, clamped to zero or above on every assignment.
     */
    private BigInteger clientEnergy = BigInteger.ZERO;
    private BigInteger clientTotalInput = BigInteger.ZERO;
    private BigInteger clientTotalOutput = BigInteger.ZERO;
    /**
     * After any assignment, count and page are at least 0 and total pages is at least 1.
     */
    private int clientMachineCount;
    private int clientCurrentPage;
    private int clientTotalPages;

    /**
     * Client-side constructor. Java evaluates arguments left to right, so the reader helpers
     * consume the buffer in the order writeInitialSync writes it: owner, keyword, three totals,
     * machine count, page, page count, then entries. Reordering either side shifts every later
     * field. Each helper returns a default on a null buffer or a read exception.
     */
    public PlayerEnergyMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        this(containerId,
                inventory,
                createClientData(),
                readOwnerUUID(buf, inventory.f_35978_.m_20148_()),
                readSearchKeyword(buf),
                readClientEnergy(buf),
                readClientTotalInput(buf),
                readClientTotalOutput(buf),
                readClientMachineCount(buf),
                readClientCurrentPage(buf),
                readClientTotalPages(buf),
                readPageEntries(buf));
    }

    public PlayerEnergyMenu(int containerId,
                            Inventory inventory,
                            ContainerData data,
                            UUID ownerUUID,
                            String searchKeyword,
                            BigInteger clientEnergy,
                            BigInteger clientTotalInput,
                            BigInteger clientTotalOutput,
                            int machineCount,
                            int currentPage,
                            int totalPages,
                            List<MachinePageEntry> initialEntries) {
        super(MenuRegistry.PLAYER_ENERGY_MENU.get(), containerId);
        this.data = data;
        // A null owner falls back to the UUID of the player holding this inventory.
        this.ownerUUID = ownerUUID == null ? inventory.f_35978_.m_20148_() : ownerUUID;
        this.searchKeyword = searchKeyword == null ? "" : searchKeyword;
        // Negative totals become zero, the only negative-free form the chunk encoding carries.
        this.clientEnergy = clientEnergy == null ? BigInteger.ZERO : clientEnergy.max(BigInteger.ZERO);
        this.clientTotalInput = clientTotalInput == null ? BigInteger.ZERO : clientTotalInput.max(BigInteger.ZERO);
        this.clientTotalOutput = clientTotalOutput == null ? BigInteger.ZERO : clientTotalOutput.max(BigInteger.ZERO);
        this.clientMachineCount = Math.max(0, machineCount);
        this.clientCurrentPage = Math.max(0, currentPage);
        // The page count is kept at one or more even when the machine list is empty.
        this.clientTotalPages = Math.max(1, totalPages);
        // Registers all thirty slots with the menu. The client store starts at zero, so getEnergy
        // and the total getters read 0 until values arrive in these slots.
        m_38884_(data);
        // Copies the entries rather than keeping the caller's list, so a later clear leaves the
        // caller's list untouched.
        if (initialEntries != null) {
            this.pageEntries.addAll(initialEntries);
        }
    }

    /**
     * Server-side factory. The owner is fixed to the opening player's UUID, and the view starts
     * with an empty keyword on page 0. Snapshot values come from the manager only when the
     * player's level is a ServerLevel; otherwise zero totals, zero machines and one page are used.
     */
    public static PlayerEnergyMenu createServerMenu(int containerId, Inventory inventory, Player player) {
        UUID ownerUUID = player.m_20148_();
        // Stores nothing itself. Each slot read looks up all three totals again and returns one
        // chunk of one of them, so values track the manager at read time.
        ContainerData data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // Off a server level, every slot reads 0.
                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    BigInteger energy = PlayerEnergyManager.getEnergy(serverLevel, ownerUUID);
                    BigInteger totalInput = PlayerEnergyManager.getTotalInput(serverLevel, ownerUUID);
                    BigInteger totalOutput = PlayerEnergyManager.getTotalOutput(serverLevel, ownerUUID);

                    // For example, index 12 is TOTAL_INPUT_OFFSET + 2 and returns bits 30 to 44 of
                    // the input total.
                    return switch (index) {
                        case ENERGY_OFFSET -> getChunk(energy, 0);
                        case ENERGY_OFFSET + 1 -> getChunk(energy, 1);
                        case ENERGY_OFFSET + 2 -> getChunk(energy, 2);
                        case ENERGY_OFFSET + 3 -> getChunk(energy, 3);
                        case ENERGY_OFFSET + 4 -> getChunk(energy, 4);
                        case ENERGY_OFFSET + 5 -> getChunk(energy, 5);
                        case ENERGY_OFFSET + 6 -> getChunk(energy, 6);
                        case ENERGY_OFFSET + 7 -> getChunk(energy, 7);
                        case ENERGY_OFFSET + 8 -> getChunk(energy, 8);
                        case ENERGY_OFFSET + 9 -> getChunk(energy, 9);
                        case TOTAL_INPUT_OFFSET -> getChunk(totalInput, 0);
                        case TOTAL_INPUT_OFFSET + 1 -> getChunk(totalInput, 1);
                        case TOTAL_INPUT_OFFSET + 2 -> getChunk(totalInput, 2);
                        case TOTAL_INPUT_OFFSET + 3 -> getChunk(totalInput, 3);
                        case TOTAL_INPUT_OFFSET + 4 -> getChunk(totalInput, 4);
                        case TOTAL_INPUT_OFFSET + 5 -> getChunk(totalInput, 5);
                        case TOTAL_INPUT_OFFSET + 6 -> getChunk(totalInput, 6);
                        case TOTAL_INPUT_OFFSET + 7 -> getChunk(totalInput, 7);
                        case TOTAL_INPUT_OFFSET + 8 -> getChunk(totalInput, 8);
                        case TOTAL_INPUT_OFFSET + 9 -> getChunk(totalInput, 9);
                        case TOTAL_OUTPUT_OFFSET -> getChunk(totalOutput, 0);
                        case TOTAL_OUTPUT_OFFSET + 1 -> getChunk(totalOutput, 1);
                        case TOTAL_OUTPUT_OFFSET + 2 -> getChunk(totalOutput, 2);
                        case TOTAL_OUTPUT_OFFSET + 3 -> getChunk(totalOutput, 3);
                        case TOTAL_OUTPUT_OFFSET + 4 -> getChunk(totalOutput, 4);
                        case TOTAL_OUTPUT_OFFSET + 5 -> getChunk(totalOutput, 5);
                        case TOTAL_OUTPUT_OFFSET + 6 -> getChunk(totalOutput, 6);
                        case TOTAL_OUTPUT_OFFSET + 7 -> getChunk(totalOutput, 7);
                        case TOTAL_OUTPUT_OFFSET + 8 -> getChunk(totalOutput, 8);
                        case TOTAL_OUTPUT_OFFSET + 9 -> getChunk(totalOutput, 9);
                        // An index outside 0-29 reads as 0.
                        default -> 0;
                    };
                }
                return 0;
            }

            // Writes into this data are ignored; slot values come only from the manager.
            @Override
            public void m_8050_(int index, int value) {
            }

            @Override
            public int m_6499_() {
                return DATA_COUNT;
            }
        };

        // The same keyword is passed to the count, page-count and page lookups, so all three
        // describe the same filtered set.
        String keyword = "";
        int page = 0;
        int machineCount = 0;
        int totalPages = 1;
        List<MachinePageEntry> initialEntries = Collections.emptyList();
        BigInteger energy = BigInteger.ZERO;
        BigInteger totalInput = BigInteger.ZERO;
        BigInteger totalOutput = BigInteger.ZERO;

        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            energy = PlayerEnergyManager.getEnergy(serverLevel, ownerUUID);
            totalInput = PlayerEnergyManager.getTotalInput(serverLevel, ownerUUID);
            totalOutput = PlayerEnergyManager.getTotalOutput(serverLevel, ownerUUID);
            machineCount = PlayerEnergyManager.getPlayerMachineCount(serverLevel, ownerUUID, keyword);
            totalPages = PlayerEnergyManager.getPlayerMachinePageCount(serverLevel, ownerUUID, keyword, PAGE_SIZE);
            initialEntries = fromRecords(PlayerEnergyManager.getPlayerMachinesPage(serverLevel, ownerUUID, keyword, page, PAGE_SIZE));
        }

        return new PlayerEnergyMenu(containerId, inventory, data, ownerUUID, keyword,
                energy, totalInput, totalOutput, machineCount, page, totalPages, initialEntries);
    }

    /**
     * Thirty zeroed slots that hold client copies of the chunks.
     */
    private static ContainerData createClientData() {
        return new SimpleContainerData(DATA_COUNT);
    }

    /**
     * Returns the fallback on a null buffer or on any exception during the read.
     */
    private static UUID readOwnerUUID(FriendlyByteBuf buf, UUID fallback) {
        if (buf == null) {
            return fallback;
        }
        try {
            return buf.m_130259_();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String readSearchKeyword(FriendlyByteBuf buf) {
        if (buf == null) {
            return "";
        }
        try {
            // The 64-character limit matches the one used when writeInitialSync writes the
            // keyword.
            return buf.m_130136_(64);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * The three total readers are identical. Which total each one returns depends only on its
     * position in the constructor's argument list.
     */
    private static BigInteger readClientEnergy(FriendlyByteBuf buf) {
        if (buf == null) {
            return BigInteger.ZERO;
        }
        try {
            return readBigInteger(buf);
        } catch (Exception ignored) {
            return BigInteger.ZERO;
        }
    }

    private static BigInteger readClientTotalInput(FriendlyByteBuf buf) {
        if (buf == null) {
            return BigInteger.ZERO;
        }
        try {
            return readBigInteger(buf);
        } catch (Exception ignored) {
            return BigInteger.ZERO;
        }
    }

    private static BigInteger readClientTotalOutput(FriendlyByteBuf buf) {
        if (buf == null) {
            return BigInteger.ZERO;
        }
        try {
            return readBigInteger(buf);
        } catch (Exception ignored) {
            return BigInteger.ZERO;
        }
    }

    private static int readClientMachineCount(FriendlyByteBuf buf) {
        if (buf == null) {
            return 0;
        }
        try {
            // A negative count becomes 0.
            return Math.max(0, buf.m_130242_());
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static int readClientCurrentPage(FriendlyByteBuf buf) {
        if (buf == null) {
            return 0;
        }
        try {
            return Math.max(0, buf.m_130242_());
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static int readClientTotalPages(FriendlyByteBuf buf) {
        if (buf == null) {
            return 1;
        }
        try {
            // A value below 1 becomes 1, matching the constructor's page-count rule.
            return Math.max(1, buf.m_130242_());
        } catch (Exception ignored) {
            return 1;
        }
    }

    private static List<MachinePageEntry> readPageEntries(FriendlyByteBuf buf) {
        if (buf == null) {
            return Collections.emptyList();
        }
        try {
            // The written count is clamped to 0 through PAGE_SIZE. For example, a count of 9 reads
            // six entries, and -1 reads none.
            int size = Math.max(0, Math.min(PAGE_SIZE, buf.m_130242_()));
            List<MachinePageEntry> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(MachinePageEntry.read(buf));
            }
            return list;
        } catch (Exception ignored) {
            return Collections.emptyList();
        }
    }

    /**
     * Server-side writer for the opening buffer. Its field order must match the buffer
     * constructor's argument order, and a null keyword is written as the empty string.
     */
    public static void writeInitialSync(FriendlyByteBuf buf,
                                        ServerLevel level,
                                        UUID ownerUUID,
                                        String keyword,
                                        int page) {
        String safeKeyword = keyword == null ? "" : keyword;
        BigInteger energy = PlayerEnergyManager.getEnergy(level, ownerUUID);
        BigInteger totalInput = PlayerEnergyManager.getTotalInput(level, ownerUUID);
        BigInteger totalOutput = PlayerEnergyManager.getTotalOutput(level, ownerUUID);
        int machineCount = PlayerEnergyManager.getPlayerMachineCount(level, ownerUUID, safeKeyword);
        int totalPages = PlayerEnergyManager.getPlayerMachinePageCount(level, ownerUUID, safeKeyword, PAGE_SIZE);
        int safeTotalPages = Math.max(1, totalPages);
        // The requested page is clamped into range. With 3 pages, page 7 becomes 2 and -1 becomes
        // 0. With no machines, total pages is 1 and the page is 0.
        int safePage = Math.max(0, Math.min(page, safeTotalPages - 1));
        // Fetching with the clamped page makes the written entries belong to the page number that
        // is written.
        List<PlayerMachineRecord> records = PlayerEnergyManager.getPlayerMachinesPage(level, ownerUUID, safeKeyword, safePage, PAGE_SIZE);
        List<MachinePageEntry> entries = fromRecords(records);

        buf.m_130077_(ownerUUID);
        // The same 64-character limit is used by readSearchKeyword.
        buf.m_130072_(safeKeyword, 64);
        writeBigInteger(buf, energy);
        writeBigInteger(buf, totalInput);
        writeBigInteger(buf, totalOutput);
        // Written as the manager returns it; the reader turns a negative value into 0.
        buf.m_130130_(machineCount);
        buf.m_130130_(safePage);
        buf.m_130130_(safeTotalPages);
        // Size prefix for the entry list. The reader reads at most PAGE_SIZE entries.
        buf.m_130130_(entries.size());
        for (MachinePageEntry entry : entries) {
            entry.write(buf);
        }
    }

    /**
     * Replaces the whole client snapshot at once, with the same null and range handling as the
     * constructor. Entries are cleared first, so a null list leaves the page empty. The data slots
     * are not touched here.
     */
    public void updateClientPage(String newKeyword,
                                 BigInteger newEnergy,
                                 BigInteger newTotalInput,
                                 BigInteger newTotalOutput,
                                 int machineCount,
                                 int currentPage,
                                 int totalPages,
                                 List<MachinePageEntry> newEntries) {
        this.searchKeyword = newKeyword == null ? "" : newKeyword;
        this.clientEnergy = newEnergy == null ? BigInteger.ZERO : newEnergy.max(BigInteger.ZERO);
        this.clientTotalInput = newTotalInput == null ? BigInteger.ZERO : newTotalInput.max(BigInteger.ZERO);
        this.clientTotalOutput = newTotalOutput == null ? BigInteger.ZERO : newTotalOutput.max(BigInteger.ZERO);
        this.clientMachineCount = Math.max(0, machineCount);
        this.clientCurrentPage = Math.max(0, currentPage);
        this.clientTotalPages = Math.max(1, totalPages);
        this.pageEntries.clear();
        if (newEntries != null) {
            this.pageEntries.addAll(newEntries);
        }
    }

    /**
     * Maps records to entries in order. A null or empty input gives the shared immutable empty
     * list.
     */
    private static List<MachinePageEntry> fromRecords(List<PlayerMachineRecord> records) {
        if (records == null || records.isEmpty()) {
            return Collections.emptyList();
        }
        List<MachinePageEntry> list = new ArrayList<>(records.size());
        for (PlayerMachineRecord record : records) {
            list.add(MachinePageEntry.fromRecord(record));
        }
        return list;
    }

    /**
     * Returns bits [15*chunkIndex, 15*chunkIndex+15) of value. For example, 2^15 + 5 gives chunk 0
     * = 5 and chunk 1 = 1. Zero, negative or null values give 0 for every chunk.
     */
    private static int getChunk(BigInteger value, int chunkIndex) {
        // A chunk index outside 0 to 9 also gives 0, so bits from 150 upward are never read.
        if (value == null || value.signum() <= 0 || chunkIndex < 0 || chunkIndex >= BIGINT_CHUNKS) {
            return 0;
        }
        // For example, 100000 is 3 * 32768 + 1696, so chunk 0 is 1696 and chunk 1 is 3.
        BigInteger shifted = value.shiftRight(chunkIndex * CHUNK_BITS);
        // The masked value is at most 32767, so intValue keeps it exactly.
        return shifted.and(BigInteger.valueOf(CHUNK_MASK)).intValue();
    }

    /**
     * Reassembles a total from ten slots. Masking drops anything above 15 bits in a slot, so a
     * chunk can never overlap its neighbour or set a sign.
     */
    private static BigInteger readBigInteger(ContainerData data, int offset) {
        BigInteger result = BigInteger.ZERO;
        for (int i = 0; i < BIGINT_CHUNKS; i++) {
            int chunk = data.m_6413_(offset + i) & CHUNK_MASK;
            // Chunk i is shifted left by 15 * i. Slot values 1696 at i = 0 and 3 at i = 1 give
            // 1696 + 3 * 32768 = 100000.
            result = result.or(BigInteger.valueOf(chunk).shiftLeft(i * CHUNK_BITS));
        }
        return result.max(BigInteger.ZERO);
    }

    /**
     * Reads the data slots, not the snapshot field. A total wider than 150 bits comes back as its
     * low 150 bits only.
     */
    public BigInteger getEnergy() {
        return readBigInteger(this.data, ENERGY_OFFSET);
    }

    public BigInteger getTotalInput() {
        return readBigInteger(this.data, TOTAL_INPUT_OFFSET);
    }

    public BigInteger getTotalOutput() {
        return readBigInteger(this.data, TOTAL_OUTPUT_OFFSET);
    }

    /**
     * These page getters return the snapshot, so their values change only through the constructor
     * or updateClientPage.
     */
    public int getMachineCount() {
        return this.clientMachineCount;
    }

    public int getCurrentPage() {
        return this.clientCurrentPage;
    }

    public int getTotalPages() {
        return this.clientTotalPages;
    }

    /**
     * A page read from the buffer holds at most PAGE_SIZE rows; updateClientPage applies no such
     * cap.
     */
    public int getCurrentPageSize() {
        return this.pageEntries.size();
    }

    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    public String getSearchKeyword() {
        return this.searchKeyword;
    }

    /**
     * A read-only view over the live list, so a later updateClientPage shows through it.
     */
    public List<MachinePageEntry> getPageEntries() {
        return Collections.unmodifiableList(this.pageEntries);
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        return true;
    }

    /**
     * No item slots are added by this class; this override returns the empty stack for every
     * index.
     */
    @NotNull
    @Override
    public ItemStack m_7648_(@NotNull Player player, int index) {
        return ItemStack.f_41583_;
    }

    /**
     * Immutable row for one machine. The constructor replaces null strings with fixed defaults and
     * clamps rates and stored energy to zero or above, so no getter returns null. write and read
     * use the same field order and string limits.
     */
    public static class MachinePageEntry {
        private final String machineKey;
        private final String displayName;
        private final String dimension;
        private final int x;
        private final int y;
        private final int z;
        private final String energyType;
        private final boolean generator;
        private final BigInteger inputPerTick;
        private final BigInteger outputPerTick;
        private final BigInteger currentEnergy;

        public MachinePageEntry(String machineKey,
                                String displayName,
                                String dimension,
                                int x,
                                int y,
                                int z,
                                String energyType,
                                boolean generator,
                                BigInteger inputPerTick,
                                BigInteger outputPerTick,
                                BigInteger currentEnergy) {
            // Null strings get defaults: an empty key, "Unknown Machine", the overworld dimension
            // and "UNKNOWN" for the energy type.
            this.machineKey = machineKey == null ? "" : machineKey;
            this.displayName = displayName == null ? "Unknown Machine" : displayName;
            this.dimension = dimension == null ? "minecraft:overworld" : dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.energyType = energyType == null ? "UNKNOWN" : energyType;
            this.generator = generator;
            this.inputPerTick = inputPerTick == null ? BigInteger.ZERO : inputPerTick.max(BigInteger.ZERO);
            this.outputPerTick = outputPerTick == null ? BigInteger.ZERO : outputPerTick.max(BigInteger.ZERO);
            this.currentEnergy = currentEnergy == null ? BigInteger.ZERO : currentEnergy.max(BigInteger.ZERO);
        }

        /**
         * Copies each record field into a new entry; the record must be non-null because its
         * getters are called directly.
         */
        public static MachinePageEntry fromRecord(PlayerMachineRecord record) {
            return new MachinePageEntry(
                    record.getMachineKey(),
                    record.getDisplayName(),
                    record.getDimension(),
                    record.getX(),
                    record.getY(),
                    record.getZ(),
                    record.getEnergyType(),
                    record.isGenerator(),
                    record.getInputPerTick(),
                    record.getOutputPerTick(),
                    record.getCurrentEnergy()
            );
        }

        /**
         * The field order and the string limits (256, 128, 128 and 32) must stay identical to
         * read, or every later field is misread.
         */
        public void write(FriendlyByteBuf buf) {
            buf.m_130072_(this.machineKey, 256);
            buf.m_130072_(this.displayName, 128);
            buf.m_130072_(this.dimension, 128);
            buf.writeInt(this.x);
            buf.writeInt(this.y);
            buf.writeInt(this.z);
            buf.m_130072_(this.energyType, 32);
            buf.writeBoolean(this.generator);
            writeBigInteger(buf, this.inputPerTick);
            writeBigInteger(buf, this.outputPerTick);
            writeBigInteger(buf, this.currentEnergy);
        }

        /**
         * Mirrors write field for field. A string longer than its limit or a short buffer throws,
         * which readPageEntries turns into an empty list.
         */
        public static MachinePageEntry read(FriendlyByteBuf buf) {
            String machineKey = buf.m_130136_(256);
            String displayName = buf.m_130136_(128);
            String dimension = buf.m_130136_(128);
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            String energyType = buf.m_130136_(32);
            boolean generator = buf.readBoolean();
            BigInteger input = readBigInteger(buf);
            BigInteger output = readBigInteger(buf);
            BigInteger currentEnergy = readBigInteger(buf);
            return new MachinePageEntry(machineKey, displayName, dimension, x, y, z, energyType, generator, input, output, currentEnergy);
        }

        public String getMachineKey() {
            return this.machineKey;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        public String getDimension() {
            return this.dimension;
        }

        public int getX() {
            return this.x;
        }

        public int getY() {
            return this.y;
        }

        public int getZ() {
            return this.z;
        }

        public String getEnergyType() {
            return this.energyType;
        }

        public boolean isGenerator() {
            return this.generator;
        }

        public BigInteger getInputPerTick() {
            return this.inputPerTick;
        }

        public BigInteger getOutputPerTick() {
            return this.outputPerTick;
        }

        public BigInteger getCurrentEnergy() {
            return this.currentEnergy;
        }

        /**
         * A generator shows its input rate and any other machine shows its output rate.
         */
        public BigInteger getDisplayedRate() {
            return this.generator ? this.inputPerTick : this.outputPerTick;
        }

        /**
         * Chooses the translation key by role; getRoleLabel wraps the same key in a component.
         */
        public String getRoleLabelKey() {
            return this.generator ? "screen.wmp.player_energy.machine_role.generator" : "screen.wmp.player_energy.machine_role.consumer";
        }

        public Component getRoleLabel() {
            return Component.m_237115_(getRoleLabelKey());
        }
    }

    /**
     * Writes a length, then the byte array of the value clamped to zero. For example, 255 becomes
     * the two bytes 0x00 0xFF, and zero becomes one byte, so the length is never 0.
     */
    private static void writeBigInteger(FriendlyByteBuf buf, BigInteger value) {
        byte[] bytes = (value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO)).toByteArray();
        buf.m_130130_(bytes.length);
        buf.m_130087_(bytes);
    }

    private static BigInteger readBigInteger(FriendlyByteBuf buf) {
        // A zero or negative length reads as zero without consuming any bytes.
        int length = Math.max(0, buf.m_130242_());
        if (length <= 0) {
            return BigInteger.ZERO;
        }
        // The length just read is passed as the limit for the byte array that follows.
        byte[] bytes = buf.m_130101_(length);
        // The bytes are taken as a signed two's-complement value, and a negative result is clamped
        // to zero.
        return new BigInteger(bytes).max(BigInteger.ZERO);
    }
}
