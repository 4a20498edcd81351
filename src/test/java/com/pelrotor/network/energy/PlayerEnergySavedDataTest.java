/*
 * Checks that the energy network's saved data survives a save and load, and that it tolerates
 * damaged entries. The first test builds a world with one bound machine and a pool larger than a
 * long can hold. It then takes the overworld's saved data map, starts a second GameHost from it,
 * and compares the pool, total input, owner, bound keys and machine record through view. The
 * second test builds a tag by hand with bad numbers, half-filled pairs and a blank machine key,
 * then loads it directly. It expects bad numbers to read as zero and incomplete entries to be
 * dropped.
 */
package com.pelrotor.network.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrotor.TestMachines;
import com.pelrotor.data.PlayerEnergySavedData;
import com.pelrotor.data.PlayerMachineRecord;
import com.pelrotor.manager.PlayerEnergyManager;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import standin.GameHost;

class PlayerEnergySavedDataTest {

    @Test
    void aSavedWorldLoadsBackThePoolsOwnersAndMachineRecords() {
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Alex");
        BlockPos pos = new BlockPos(4, 64, 0);
        host.placeBlock(player, pos, TestMachines.GT_MACHINE);
        // Thirty digits is past the range of long, so the pool and the total input must be stored
        // as BigInteger text to come back unchanged.
        BigInteger big = new BigInteger("123456789012345678901234567890");
        PlayerEnergyManager.addEnergy(host.overworld(), player.m_20148_(), big);
        // The record and the pool are read only after one tick, so the baseline holds whatever
        // that tick produced.
        host.tick();
        PlayerMachineRecord before = PlayerEnergyManager.getMachineRecord(host.overworld(), Level.f_46428_, pos);
        BigInteger pool = PlayerEnergyManager.getEnergy(host.overworld(), player.m_20148_());

        // The saved map from the first host seeds a second host, so every assertion below reads
        // from a freshly loaded world and not from the live one.
        Map<String, CompoundTag> saved = host.overworld().m_8895_().m_78151_();
        ServerLevel level = GameHost.start(null, saved).overworld();

        UUID owner = player.m_20148_();
        assertEquals(pool, PlayerEnergyManager.getEnergy(level, owner));
        // Total input must equal the single addEnergy amount exactly, while the pool is only
        // compared with its value after the tick.
        assertEquals(big, PlayerEnergySavedData.get(level).getPlayers().get(owner).getTotalInput());
        assertEquals(owner, PlayerEnergyManager.getMachineOwner(level, Level.f_46428_, pos));
        // A machine key is the dimension id and x, y, z joined by '|', so position (4, 64, 0)
        // becomes minecraft:overworld|4|64|0.
        assertEquals(Set.of("minecraft:overworld|4|64|0"), PlayerEnergyManager.getBoundMachines(level, owner));
        PlayerMachineRecord after = PlayerEnergyManager.getMachineRecord(level, Level.f_46428_, pos);
        assertEquals(view(before), view(after));
        // The full expected view is the name key, GT type, dimension, x of 4, not a generator,
        // then output, current, last and total received all at 64.
        assertEquals(List.of("block.test.gt_machine", "GT", "minecraft:overworld", 4, false, 64, 64, 64, 64), view(after));
    }

    @Test
    void damagedEntriesLoadAsZeroOrAreSkipped() {
        CompoundTag player = new CompoundTag();
        player.m_128362_("Owner", new UUID(1, 2));
        // "lots" is not a number, so Energy must load as zero, while the valid TotalInput of 70 on
        // the same entry still loads.
        player.m_128359_("Energy", "lots");
        player.m_128359_("TotalInput", "70");
        // One owner entry has no Key and the other has no Owner, so neither may enter the owner
        // map.
        CompoundTag keyless = new CompoundTag();
        keyless.m_128362_("Owner", new UUID(1, 2));
        CompoundTag ownerless = new CompoundTag();
        ownerless.m_128359_("Key", "minecraft:overworld|0|64|0");
        CompoundTag record = new CompoundTag();
        record.m_128359_("MachineKey", "minecraft:overworld|1|64|0");
        // A negative rate and a non-numeric energy sit on an otherwise valid record, and both must
        // load as zero.
        record.m_128359_("InputPerTick", "-9");
        record.m_128359_("CurrentEnergy", "x");
        CompoundTag blankRecord = new CompoundTag();
        // A whitespace-only MachineKey must get the record skipped, leaving only the x 1 key.
        blankRecord.m_128359_("MachineKey", " ");
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Players", list(player));
        tag.m_128365_("MachineOwners", list(keyless, ownerless));
        tag.m_128365_("MachineData", list(record, blankRecord));

        // load is called straight on the tag, with no world involved.
        PlayerEnergySavedData data = PlayerEnergySavedData.load(tag);

        assertEquals(BigInteger.ZERO, data.getPlayers().get(new UUID(1, 2)).getEnergy());
        assertEquals(BigInteger.valueOf(70), data.getPlayers().get(new UUID(1, 2)).getTotalInput());
        assertTrue(data.getMachineOwnerMap().isEmpty());
        assertEquals(Set.of("minecraft:overworld|1|64|0"), data.getMachineData().keySet());
        PlayerMachineRecord loaded = data.getMachineData().get("minecraft:overworld|1|64|0");
        assertEquals(BigInteger.ZERO, loaded.getInputPerTick());
        assertEquals(BigInteger.ZERO, loaded.getCurrentEnergy());
        // With no display name saved, the record falls back to "Unknown Machine".
        assertEquals("Unknown Machine", loaded.getDisplayName());
    }

    /**
     * Flattens the fields compared across save and load into one list, cutting the BigIntegers to
     * int. Input per tick and the y and z fields are not part of it, so the round-trip check
     * leaves them out.
     */
    static List<Object> view(PlayerMachineRecord r) {
        return List.of(r.getDisplayName(), r.getEnergyType(), r.getDimension(), r.getX(), r.isGenerator(),
                r.getOutputPerTick().intValue(), r.getCurrentEnergy().intValue(), r.getLastReceived().intValue(), r.getTotalReceived().intValue());
    }

    /**
     * Wraps the given compounds in a ListTag, keeping the argument order.
     */
    static ListTag list(CompoundTag... tags) {
        ListTag list = new ListTag();
        for (CompoundTag tag : tags) {
            list.add(tag);
        }
        return list;
    }
}
