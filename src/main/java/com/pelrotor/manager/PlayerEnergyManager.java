/*
 * Wraps PlayerEnergySavedData in static methods. The saved data holds BigInteger player balances,
 * a map from machine key to owner, each player's set of bound keys, and one PlayerMachineRecord
 * per machine. Each call looks up the saved data through PlayerEnergySavedData.get(level), and
 * write paths call m_77762_ after changing it. Binding keeps the owner map, the owner's key set
 * and the record in step, and unbinding removes the key from all three. Balances change only
 * through addEnergy and extractEnergy; setEnergy and tickPlayerEnergyNetBalance compute a target
 * and apply the difference through those two. Machine lists are built from records, sorted with
 * generators first, then filtered by keyword and paged.
 */
package com.pelrotor.manager;

import com.pelrotor.data.PlayerEnergySavedData;
import com.pelrotor.data.PlayerMachineRecord;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * 玩家能源管理器
 *
 * 设计原则：
 * 1. 机器绑定只用于归属和资源扫描，不直接改变玩家余额。
 * 2. 玩家 metered 能源使用 BigInteger 语义存储。
 */
public class PlayerEnergyManager {

    /**
     * Offers only static methods and is never instantiated.
     */
    private PlayerEnergyManager() {
    }

    /**
     * Reading a balance creates an empty player entry if none exists, without calling setDirty.
     */
    public static BigInteger getEnergy(ServerLevel level, UUID owner) {
        if (level == null || owner == null) {
            return BigInteger.ZERO;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        return savedData.getOrCreatePlayer(owner).getEnergy();
    }

    /**
     * Returns a new list rather than the live key set, so later changes to the players map do not
     * show up in it.
     */
    public static List<UUID> getAllPlayerIds(ServerLevel level) {
        if (level == null) {
            return Collections.emptyList();
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        if (savedData.getPlayers().isEmpty()) {
            return Collections.emptyList();
        }

        return new ArrayList<>(savedData.getPlayers().keySet());
    }

    /**
     * Sums getInputPerTick over generator records only, skipping null and non-positive values. For
     * example, generators reporting 40 and -5 plus a consumer reporting 100 give 40.
     */
    public static BigInteger getTotalInput(ServerLevel level, UUID ownerUUID) {
        if (level == null || ownerUUID == null) {
            return BigInteger.ZERO;
        }

        List<PlayerMachineRecord> machines = getPlayerMachines(level, ownerUUID);
        if (machines.isEmpty()) {
            return BigInteger.ZERO;
        }

        BigInteger total = BigInteger.ZERO;

        for (PlayerMachineRecord record : machines) {
            if (record == null || !record.isGenerator()) {
                continue;
            }

            BigInteger value = record.getInputPerTick();
            if (value != null && value.signum() > 0) {
                total = total.add(value);
            }
        }

        if (total.signum() < 0) {
            return BigInteger.ZERO;
        }

        return total;
    }

    /**
     * Mirrors getTotalInput for non-generator records, summing only their positive
     * getOutputPerTick values.
     */
    public static BigInteger getTotalOutput(ServerLevel level, UUID ownerUUID) {
        if (level == null || ownerUUID == null) {
            return BigInteger.ZERO;
        }

        List<PlayerMachineRecord> machines = getPlayerMachines(level, ownerUUID);
        if (machines.isEmpty()) {
            return BigInteger.ZERO;
        }

        BigInteger total = BigInteger.ZERO;

        for (PlayerMachineRecord record : machines) {
            if (record == null || record.isGenerator()) {
                continue;
            }

            BigInteger value = record.getOutputPerTick();
            if (value != null && value.signum() > 0) {
                total = total.add(value);
            }
        }

        if (total.signum() < 0) {
            return BigInteger.ZERO;
        }

        return total;
    }

    /**
     * Like getEnergy, this creates an empty player entry when none exists.
     */
    public static Set<String> getBoundMachines(ServerLevel level, UUID owner) {
        if (level == null || owner == null) {
            return Collections.emptySet();
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        return savedData.getOrCreatePlayer(owner).getMachineKeys();
    }

    public static void addEnergy(ServerLevel level, UUID owner, BigInteger amount) {
        // Zero, negative and null amounts are ignored, so this method can never lower a balance.
        if (level == null || owner == null || amount == null || amount.signum() <= 0) {
            return;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        savedData.getOrCreatePlayer(owner).addEnergy(amount);
        savedData.m_77762_();
    }

    /**
     * Returns the amount actually taken, which may be less than requested. setDirty is called only
     * when something was taken.
     */
    public static BigInteger extractEnergy(ServerLevel level, UUID owner, BigInteger amount) {
        if (level == null || owner == null || amount == null || amount.signum() <= 0) {
            return BigInteger.ZERO;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        // The player entry's extractEnergy decides how much is actually taken from its balance.
        BigInteger extracted = savedData.getOrCreatePlayer(owner).extractEnergy(amount);

        if (extracted.signum() > 0) {
            savedData.m_77762_();
        }

        return extracted;
    }

    /**
     * A zero or negative requirement returns false, even though any balance would cover it.
     */
    public static boolean hasEnoughEnergy(ServerLevel level, UUID owner, BigInteger required) {
        if (level == null || owner == null || required == null || required.signum() <= 0) {
            return false;
        }

        BigInteger current = getEnergy(level, owner);
        return current.compareTo(required) >= 0;
    }

    public static void setEnergy(ServerLevel level, UUID owner, BigInteger amount) {
        if (level == null || owner == null) {
            return;
        }

        BigInteger current = getEnergy(level, owner);
        // A null or negative target is treated as zero. The difference is then applied: with
        // current 100, target 30 extracts 70, and target 150 adds 50.
        BigInteger target = amount == null ? BigInteger.ZERO : amount;

        if (target.signum() < 0) {
            target = BigInteger.ZERO;
        }

        int comparison = target.compareTo(current);
        if (comparison > 0) {
            addEnergy(level, owner, target.subtract(current));
        } else if (comparison < 0) {
            extractEnergy(level, owner, current.subtract(target));
        }
    }

    /**
     * Adds only generator input; consumer output is not subtracted here, unlike
     * tickPlayerEnergyNetBalance.
     */
    public static void tickPlayerEnergyGeneration(ServerLevel level, UUID ownerUUID) {
        if (level == null || ownerUUID == null) {
            return;
        }

        BigInteger totalInput = getTotalInput(level, ownerUUID);
        if (totalInput == null || totalInput.signum() <= 0) {
            return;
        }

        addEnergy(level, ownerUUID, totalInput);
    }

    /**
     * Runs generation for every player entry in the saved data, including players who have no
     * machines, whose input sums to zero and adds nothing.
     */
    public static void tickAllPlayersEnergyGeneration(ServerLevel level) {
        if (level == null) {
            return;
        }

        List<UUID> playerIds = getAllPlayerIds(level);
        if (playerIds.isEmpty()) {
            return;
        }

        for (UUID ownerUUID : playerIds) {
            tickPlayerEnergyGeneration(level, ownerUUID);
        }
    }

    /**
     * Output is capped at what is available this tick, so the balance cannot go below zero. For
     * example, with current 100, input 20 and output 150, available is 120, actual output is 120
     * and the new energy is 0, so 100 is extracted.
     */
    public static void tickPlayerEnergyNetBalance(ServerLevel level, UUID ownerUUID) {
        if (level == null || ownerUUID == null) {
            return;
        }

        BigInteger current = getEnergy(level, ownerUUID);
        BigInteger input = getTotalInput(level, ownerUUID);
        BigInteger output = getTotalOutput(level, ownerUUID);

        BigInteger available = current.add(input);
        BigInteger actualOutput = output.min(available);
        BigInteger newEnergy = available.subtract(actualOutput);

        if (newEnergy.signum() < 0) {
            newEnergy = BigInteger.ZERO;
        }

        // The net change is applied as a single add or extract of the difference, so the balance
        // changes at most once per call.
        int comparison = newEnergy.compareTo(current);
        if (comparison > 0) {
            addEnergy(level, ownerUUID, newEnergy.subtract(current));
        } else if (comparison < 0) {
            extractEnergy(level, ownerUUID, current.subtract(newEnergy));
        }
    }

    /**
     * Binds with the same fallback name and type that bindMachineWithInfo uses for blank values.
     */
    public static void bindMachine(ServerLevel level, UUID owner, ResourceKey<Level> dimension, BlockPos pos) {
        bindMachineWithInfo(level, owner, dimension, pos, "Unknown Machine", "UNKNOWN");
    }

    public static void bindMachineWithInfo(
            ServerLevel level,
            UUID owner,
            ResourceKey<Level> dimension,
            BlockPos pos,
            String displayName,
            String energyType
    ) {
        if (level == null || owner == null || dimension == null || pos == null) {
            return;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        String key = toMachineKey(dimension, pos);

        // Rebinding to a different owner first removes the key from the old owner's set, so one
        // key is never listed under two players. Rebinding to the same owner only refreshes the
        // record.
        UUID oldOwner = savedData.getMachineOwnerMap().get(key);
        if (oldOwner != null && !oldOwner.equals(owner)) {
            savedData.getOrCreatePlayer(oldOwner).unbindMachine(key);
        }

        savedData.getMachineOwnerMap().put(key, owner);
        savedData.getOrCreatePlayer(owner).bindMachine(key);

        // A blank or null name and type fall back to "Unknown Machine" and "UNKNOWN", so stored
        // values are never blank after a bind.
        PlayerMachineRecord record = savedData.getOrCreateMachine(key);
        record.setDisplayName(displayName == null || displayName.isBlank() ? "Unknown Machine" : displayName);
        record.setDimension(dimension.m_135782_().toString());
        record.setX(pos.m_123341_());
        record.setY(pos.m_123342_());
        record.setZ(pos.m_123343_());
        record.setEnergyType(energyType == null || energyType.isBlank() ? "UNKNOWN" : energyType);

        savedData.m_77762_();
    }

    /**
     * Builds the key with toMachineKey and hands it to the key-based unbind.
     */
    public static void unbindMachine(ServerLevel level, ResourceKey<Level> dimension, BlockPos pos) {
        if (level == null || dimension == null || pos == null) {
            return;
        }

        String key = toMachineKey(dimension, pos);
        unbindMachine(level, key);
    }

    /**
     * Clears the owner entry, the owner's key and the record. setDirty is called even when the key
     * was unknown.
     */
    public static void unbindMachine(ServerLevel level, String machineKey) {
        if (level == null || machineKey == null || machineKey.isBlank()) {
            return;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);

        // Removing the key from the owner map returns the owner whose key set must also lose the
        // key.
        UUID owner = savedData.getMachineOwnerMap().remove(machineKey);
        if (owner != null) {
            savedData.getOrCreatePlayer(owner).unbindMachine(machineKey);
        }

        // The record is removed even when no owner was mapped, so an orphan record at this key is
        // cleared too.
        savedData.getMachineData().remove(machineKey);
        savedData.m_77762_();
    }

    /**
     * Returns null when the position is unbound or any argument is null.
     */
    public static UUID getMachineOwner(ServerLevel level, ResourceKey<Level> dimension, BlockPos pos) {
        if (level == null || dimension == null || pos == null) {
            return null;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        return savedData.getMachineOwnerMap().get(toMachineKey(dimension, pos));
    }

    public static boolean isMachineBound(ServerLevel level, ResourceKey<Level> dimension, BlockPos pos) {
        return getMachineOwner(level, dimension, pos) != null;
    }

    /**
     * Only updates machines that already have a record. Unlike bindMachineWithInfo, a blank name
     * or type leaves the stored value unchanged instead of writing a default. The position fields
     * are rewritten on every call.
     */
    public static void updateMachineInfo(
            ServerLevel level,
            ResourceKey<Level> dimension,
            BlockPos pos,
            String displayName,
            String energyType
    ) {
        if (level == null || dimension == null || pos == null) {
            return;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        String key = toMachineKey(dimension, pos);
        PlayerMachineRecord record = savedData.getMachineData().get(key);

        if (record == null) {
            return;
        }

        if (displayName != null && !displayName.isBlank()) {
            record.setDisplayName(displayName);
        }

        if (energyType != null && !energyType.isBlank()) {
            record.setEnergyType(energyType);
        }

        record.setDimension(dimension.m_135782_().toString());
        record.setX(pos.m_123341_());
        record.setY(pos.m_123342_());
        record.setZ(pos.m_123343_());

        savedData.m_77762_();
    }

    /**
     * Unbound positions are ignored, so stats are kept only for machines bound earlier.
     */
    public static void updateMachineRealtimeStats(
            ServerLevel level,
            ResourceKey<Level> dimension,
            BlockPos pos,
            boolean generator,
            BigInteger inputPerTick,
            BigInteger outputPerTick,
            BigInteger currentEnergy
    ) {
        if (level == null || dimension == null || pos == null) {
            return;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        String key = toMachineKey(dimension, pos);
        PlayerMachineRecord record = savedData.getMachineData().get(key);

        if (record == null) {
            return;
        }

        record.setDimension(dimension.m_135782_().toString());
        record.setX(pos.m_123341_());
        record.setY(pos.m_123342_());
        record.setZ(pos.m_123343_());

        record.updateRealtimeStats(generator, inputPerTick, outputPerTick, currentEnergy);
        savedData.m_77762_();
    }

    /**
     * Zeroes input and output but keeps the stored current energy and generator flag. When no
     * record exists, updateMachineRealtimeStats returns early, so the zero defaults are never
     * written.
     */
    public static void resetMachineRealtimeStats(ServerLevel level, ResourceKey<Level> dimension, BlockPos pos) {
        PlayerMachineRecord record = getMachineRecord(level, dimension, pos);
        BigInteger currentEnergy = record == null ? BigInteger.ZERO : record.getCurrentEnergy();

        updateMachineRealtimeStats(
                level,
                dimension,
                pos,
                record != null && record.isGenerator(),
                BigInteger.ZERO,
                BigInteger.ZERO,
                currentEnergy
        );
    }

    /**
     * changed becomes true whenever any record exists, so setDirty runs every tick once a single
     * machine is bound.
     */
    public static void beginAllMachineRealtimeStatsTick(ServerLevel level) {
        if (level == null) {
            return;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        boolean changed = false;

        // Every non-null record starts a new realtime tick, whether or not its machine reports
        // anything this tick.
        for (PlayerMachineRecord record : savedData.getMachineData().values()) {
            if (record == null) {
                continue;
            }

            record.beginRealtimeTick();
            changed = true;
        }

        if (changed) {
            savedData.m_77762_();
        }
    }

    /**
     * Counterpart of beginAllMachineRealtimeStatsTick; it runs at END, after the network ticker,
     * for every non-null record.
     */
    public static void commitAllMachineRealtimeStats(ServerLevel level) {
        if (level == null) {
            return;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        boolean changed = false;

        for (PlayerMachineRecord record : savedData.getMachineData().values()) {
            if (record == null) {
                continue;
            }

            record.commitRealtimeTick();
            changed = true;
        }

        if (changed) {
            savedData.m_77762_();
        }
    }

    /**
     * Adds a positive amount to a bound machine's received total. Null or non-positive amounts and
     * unbound positions change nothing.
     */
    public static void recordMachineReceived(
            ServerLevel level,
            ResourceKey<Level> dimension,
            BlockPos pos,
            BigInteger amount
    ) {
        if (level == null || dimension == null || pos == null || amount == null || amount.signum() <= 0) {
            return;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        String key = toMachineKey(dimension, pos);
        PlayerMachineRecord record = savedData.getMachineData().get(key);

        if (record == null) {
            return;
        }

        record.addReceived(amount);
        savedData.m_77762_();
    }

    /**
     * The key must have been built by toMachineKey, or the lookup finds no record and nothing is
     * recorded.
     */
    public static void recordMachineReceivedByKey(ServerLevel level, String machineKey, BigInteger amount) {
        if (level == null || machineKey == null || machineKey.isBlank() || amount == null || amount.signum() <= 0) {
            return;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        PlayerMachineRecord record = savedData.getMachineData().get(machineKey);

        if (record == null) {
            return;
        }

        record.addReceived(amount);
        savedData.m_77762_();
    }

    /**
     * Kept as an alias that forwards to recordMachineReceived.
     */
    @Deprecated
    public static void addMachineReceived(
            ServerLevel level,
            ResourceKey<Level> dimension,
            BlockPos pos,
            BigInteger amount
    ) {
        recordMachineReceived(level, dimension, pos, amount);
    }

    /**
     * Kept as an alias that forwards to recordMachineReceivedByKey.
     */
    @Deprecated
    public static void addMachineReceivedByKey(ServerLevel level, String machineKey, BigInteger amount) {
        recordMachineReceivedByKey(level, machineKey, amount);
    }

    public static PlayerMachineRecord getMachineRecord(ServerLevel level, ResourceKey<Level> dimension, BlockPos pos) {
        if (level == null || dimension == null || pos == null) {
            return null;
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        return savedData.getMachineData().get(toMachineKey(dimension, pos));
    }

    public static List<PlayerMachineRecord> getPlayerMachines(ServerLevel level, UUID owner) {
        if (level == null || owner == null) {
            return Collections.emptyList();
        }

        PlayerEnergySavedData savedData = PlayerEnergySavedData.get(level);
        Set<String> keys = savedData.getOrCreatePlayer(owner).getMachineKeys();

        if (keys.isEmpty()) {
            return Collections.emptyList();
        }

        List<PlayerMachineRecord> records = new ArrayList<>();

        // Keys in the player's set that have no record are skipped rather than returned as null.
        for (String key : keys) {
            PlayerMachineRecord record = savedData.getMachineData().get(key);
            if (record != null) {
                records.add(record);
            }
        }

        // reversed() applies only to the generator flag, because the later keys are chained after
        // it. Generators (true) therefore sort before consumers, then by name ignoring case, then
        // dimension, then x, y and z ascending. For example, a generator "b" comes before a
        // consumer "a".
        records.sort(
                Comparator.comparing(PlayerMachineRecord::isGenerator).reversed()
                        .thenComparing(PlayerMachineRecord::getDisplayName, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(PlayerMachineRecord::getDimension, String.CASE_INSENSITIVE_ORDER)
                        .thenComparingInt(PlayerMachineRecord::getX)
                        .thenComparingInt(PlayerMachineRecord::getY)
                        .thenComparingInt(PlayerMachineRecord::getZ)
        );

        return records;
    }

    public static List<PlayerMachineRecord> getPlayerMachinesFiltered(
            ServerLevel level,
            UUID owner,
            String keyword
    ) {
        List<PlayerMachineRecord> all = getPlayerMachines(level, owner);
        if (all.isEmpty()) {
            return Collections.emptyList();
        }

        // The keyword is trimmed and lowercased, and a null or blank keyword returns the full
        // sorted list.
        String search = keyword == null ? "" : keyword.trim().toLowerCase();
        if (search.isEmpty()) {
            return all;
        }

        List<PlayerMachineRecord> filtered = new ArrayList<>();

        for (PlayerMachineRecord record : all) {
            String displayName = safe(record.getDisplayName());
            String dimension = safe(record.getDimension());
            String energyType = safe(record.getEnergyType());
            // Coordinates are joined with spaces, so "10 64" matches x=10, y=64. The machine key
            // uses "|", so "10|64" matches through machineKey instead.
            String coordinate = record.getX() + " " + record.getY() + " " + record.getZ();
            String machineKey = safe(record.getMachineKey());
            // The role words are not lowercased, so searches for them such as "generator" or "耗电"
            // must match exactly after the keyword is lowercased.
            String role = record.isGenerator() ? "generator 发电 生产 output" : "consumer 耗电 使用 input";

            // A record is kept if any one field contains the search text, and the sorted order is
            // preserved.
            if (displayName.toLowerCase().contains(search)
                    || dimension.toLowerCase().contains(search)
                    || energyType.toLowerCase().contains(search)
                    || coordinate.toLowerCase().contains(search)
                    || machineKey.toLowerCase().contains(search)
                    || role.contains(search)) {
                filtered.add(record);
            }
        }

        return filtered;
    }

    /**
     * Pages are zero-based. A page size below 1 becomes 1 and a negative page becomes 0. For
     * example, with 25 matches and page size 10, page 2 gives start 20 and end 25, and page 3 is
     * empty. The slice is returned as a new list.
     */
    public static List<PlayerMachineRecord> getPlayerMachinesPage(
            ServerLevel level,
            UUID owner,
            String keyword,
            int page,
            int pageSize
    ) {
        List<PlayerMachineRecord> filtered = getPlayerMachinesFiltered(level, owner, keyword);
        if (filtered.isEmpty()) {
            return Collections.emptyList();
        }

        int safePageSize = Math.max(1, pageSize);
        int safePage = Math.max(0, page);
        int start = safePage * safePageSize;

        if (start >= filtered.size()) {
            return Collections.emptyList();
        }

        int end = Math.min(start + safePageSize, filtered.size());
        return new ArrayList<>(filtered.subList(start, end));
    }

    public static int getPlayerMachineCount(ServerLevel level, UUID owner, String keyword) {
        return getPlayerMachinesFiltered(level, owner, keyword).size();
    }

    /**
     * Rounds up and never returns less than 1. For example, 25 matches with page size 10 give (25
     * + 9) / 10 = 3, and 0 matches give 1.
     */
    public static int getPlayerMachinePageCount(ServerLevel level, UUID owner, String keyword, int pageSize) {
        int count = getPlayerMachineCount(level, owner, keyword);
        int safePageSize = Math.max(1, pageSize);
        return Math.max(1, (count + safePageSize - 1) / safePageSize);
    }

    /**
     * Keys are the dimension's location and x, y, z joined by "|". Binding, unbinding and
     * lookups must all build keys here. A different format would stop stored keys from matching.
     */
    public static String toMachineKey(ResourceKey<Level> dimension, BlockPos pos) {
        return dimension.m_135782_() + "|" + pos.m_123341_() + "|" + pos.m_123342_() + "|" + pos.m_123343_();
    }

    /**
     * Maps null to an empty string so the search can call toLowerCase and contains without null
     * checks.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
