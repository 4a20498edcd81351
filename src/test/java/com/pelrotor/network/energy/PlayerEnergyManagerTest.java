/*
 * Calls PlayerEnergyManager directly on a fresh overworld to pin down its pool arithmetic, machine
 * binding and record updates, and its filtered, sorted and paged machine lists. Machines are bound
 * and named through bind. Per-tick stats go through report, and they only count when wrapped
 * between beginAllMachineRealtimeStatsTick and commitAllMachineRealtimeStats. Pools never drop
 * below zero.
 */
package com.pelrotor.network.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrotor.data.PlayerMachineRecord;
import com.pelrotor.manager.PlayerEnergyManager;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import standin.GameHost;

class PlayerEnergyManagerTest {
    /**
     * Two fixed owners, so the binding and pool assertions can tell them apart.
     */
    static final UUID A = new UUID(0, 1);
    static final UUID B = new UUID(0, 2);

    static BigInteger eu(long value) {
        return BigInteger.valueOf(value);
    }

    /**
     * Binds first and then names the machine, because updateMachineInfo changes only machines that
     * are already bound.
     */
    static void bind(ServerLevel level, UUID owner, int x, String name, String type) {
        PlayerEnergyManager.bindMachine(level, owner, Level.f_46428_, new BlockPos(x, 64, 0));
        PlayerEnergyManager.updateMachineInfo(level, Level.f_46428_, new BlockPos(x, 64, 0), name, type);
    }

    /**
     * Reports one tick's stats: whether the machine is a generator, its input, its output, and a
     * last value that is always zero here.
     */
    static void report(ServerLevel level, int x, boolean generator, long input, long output) {
        PlayerEnergyManager.updateMachineRealtimeStats(level, Level.f_46428_, new BlockPos(x, 64, 0), generator, eu(input), eu(output), BigInteger.ZERO);
    }

    @Test
    void balanceCallsAddTakeSetAndCompareAPlayersPool() {
        ServerLevel level = GameHost.start(null).overworld();
        assertEquals(BigInteger.ZERO, PlayerEnergyManager.getEnergy(level, A));
        // The negative add leaves the pool untouched, so 500 is all that can be extracted. Asking
        // for 800 returns the 500 that was there and empties the pool.
        PlayerEnergyManager.addEnergy(level, A, eu(-5));
        PlayerEnergyManager.addEnergy(level, A, eu(500));
        assertEquals(eu(500), PlayerEnergyManager.extractEnergy(level, A, eu(800)));
        assertEquals(BigInteger.ZERO, PlayerEnergyManager.getEnergy(level, A));

        PlayerEnergyManager.setEnergy(level, A, eu(50));
        PlayerEnergyManager.setEnergy(level, A, eu(20));
        assertEquals(eu(20), PlayerEnergyManager.getEnergy(level, A));
        assertTrue(PlayerEnergyManager.hasEnoughEnergy(level, A, eu(20)));
        assertFalse(PlayerEnergyManager.hasEnoughEnergy(level, A, eu(21)));
        // A zero request counts as not enough, even though 20 is available.
        assertFalse(PlayerEnergyManager.hasEnoughEnergy(level, A, BigInteger.ZERO));
        // A negative set is clamped to zero.
        PlayerEnergyManager.setEnergy(level, A, eu(-3));
        assertEquals(BigInteger.ZERO, PlayerEnergyManager.getEnergy(level, A));
    }

    @Test
    void generationAddsTheGeneratorsInputAndTheNetBalanceTakesOutputUpToWhatIsThere() {
        ServerLevel level = GameHost.start(null).overworld();
        bind(level, A, 0, "Gen", "EU");
        bind(level, A, 1, "Gen2", "EU");
        bind(level, A, 2, "Pump", "FE");
        bind(level, B, 3, "Gen", "EU");
        // Reports count only between begin and commit.
        PlayerEnergyManager.beginAllMachineRealtimeStatsTick(level);
        report(level, 0, true, 5, 0);
        report(level, 1, true, 0, 0);
        report(level, 2, false, 0, 30);
        report(level, 3, true, 7, 0);
        PlayerEnergyManager.commitAllMachineRealtimeStats(level);
        PlayerEnergyManager.setEnergy(level, A, eu(10));

        // Generation adds A's generator input (5 + 0) to the 10 already there, giving 15. Running
        // all players adds another 5 for A and gives B its own 7.
        PlayerEnergyManager.tickPlayerEnergyGeneration(level, A);
        assertEquals(eu(15), PlayerEnergyManager.getEnergy(level, A));
        PlayerEnergyManager.tickAllPlayersEnergyGeneration(level);
        assertEquals(eu(20), PlayerEnergyManager.getEnergy(level, A));
        assertEquals(eu(7), PlayerEnergyManager.getEnergy(level, B));
        // The net balance adds input and takes output: 20 + 5 − 30 = −5, which is clamped to 0. On
        // a second run, 40 + 5 − 30 = 15.
        PlayerEnergyManager.tickPlayerEnergyNetBalance(level, A);
        assertEquals(BigInteger.ZERO, PlayerEnergyManager.getEnergy(level, A));
        PlayerEnergyManager.setEnergy(level, A, eu(40));
        PlayerEnergyManager.tickPlayerEnergyNetBalance(level, A);
        assertEquals(eu(15), PlayerEnergyManager.getEnergy(level, A));
    }

    @Test
    void bindingAMachineAnotherPlayerOwnsMovesItAndInfoUpdatesOnlyBoundMachines() {
        ServerLevel level = GameHost.start(null).overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        PlayerEnergyManager.bindMachine(level, A, Level.f_46428_, pos);
        PlayerMachineRecord record = PlayerEnergyManager.getMachineRecord(level, Level.f_46428_, pos);
        // A machine bound without info gets the placeholder name and type.
        assertEquals(List.of("Unknown Machine", "UNKNOWN"), List.of(record.getDisplayName(), record.getEnergyType()));

        // Binding to B moves the machine, so A's set becomes empty and A keeps no stale entry.
        PlayerEnergyManager.bindMachine(level, B, Level.f_46428_, pos);
        assertEquals(B, PlayerEnergyManager.getMachineOwner(level, Level.f_46428_, pos));
        assertEquals(Set.of(), PlayerEnergyManager.getBoundMachines(level, A));
        assertEquals(Set.of("minecraft:overworld|0|64|0"), PlayerEnergyManager.getBoundMachines(level, B));

        // A blank type and an empty name are each ignored, so one call sets the name and the other
        // the type. The record fetched earlier shows the change, so lookups return the same
        // instance.
        PlayerEnergyManager.updateMachineInfo(level, Level.f_46428_, pos, "Press", " ");
        PlayerEnergyManager.updateMachineInfo(level, Level.f_46428_, pos, "", "GT");
        assertEquals(List.of("Press", "GT"), List.of(record.getDisplayName(), record.getEnergyType()));
        // Updating an unbound position creates no record and binds nothing.
        PlayerEnergyManager.updateMachineInfo(level, Level.f_46428_, new BlockPos(9, 64, 0), "Ghost", "FE");
        assertNull(PlayerEnergyManager.getMachineRecord(level, Level.f_46428_, new BlockPos(9, 64, 0)));
        assertFalse(PlayerEnergyManager.isMachineBound(level, Level.f_46428_, new BlockPos(9, 64, 0)));
    }

    @Test
    void machineListsPutGeneratorsFirstFilterByKeywordAndPage() {
        ServerLevel level = GameHost.start(null).overworld();
        bind(level, A, 10, "beta", "FE");
        bind(level, A, 11, "Alpha", "GT");
        bind(level, A, 12, "zeta", "EU");
        bind(level, A, 13, "Gamma", "FE");
        bind(level, A, 14, "delta", "FE");
        PlayerEnergyManager.beginAllMachineRealtimeStatsTick(level);
        report(level, 12, true, 1, 0);
        PlayerEnergyManager.commitAllMachineRealtimeStats(level);

        // Generators come first, and the rest follow by name ignoring case: Alpha, beta, delta,
        // Gamma. A blank keyword filters nothing.
        assertEquals(List.of("zeta", "Alpha", "beta", "delta", "Gamma"), names(PlayerEnergyManager.getPlayerMachinesFiltered(level, A, "  ")));
        // The keyword is trimmed and matched against the energy type ignoring case. "Generator"
        // matches only the reported generator, and "14 64" only the record at x 14, y 64.
        assertEquals(List.of("Alpha"), names(PlayerEnergyManager.getPlayerMachinesFiltered(level, A, " gT ")));
        assertEquals(List.of("zeta"), names(PlayerEnergyManager.getPlayerMachinesFiltered(level, A, "Generator")));
        assertEquals(List.of("delta"), names(PlayerEnergyManager.getPlayerMachinesFiltered(level, A, "14 64")));
        // Four matches for this keyword, which is exactly the four records that are not
        // generators.
        assertEquals(4, PlayerEnergyManager.getPlayerMachineCount(level, A, "耗电"));

        // Pages start at 0 with size 3, so page 1 holds items 4 and 5. A negative page reads as
        // page 0, and size 0 reads as size 1, so page 1 is Alpha.
        assertEquals(List.of("delta", "Gamma"), names(PlayerEnergyManager.getPlayerMachinesPage(level, A, "", 1, 3)));
        assertEquals(List.of("zeta", "Alpha", "beta"), names(PlayerEnergyManager.getPlayerMachinesPage(level, A, "", -4, 3)));
        assertEquals(List.of("Alpha"), names(PlayerEnergyManager.getPlayerMachinesPage(level, A, "", 1, 0)));
        assertEquals(List.of(), PlayerEnergyManager.getPlayerMachinesPage(level, A, "", 2, 3));
        // Five records at size 3 make two pages. B has no machines but still counts one page.
        assertEquals(2, PlayerEnergyManager.getPlayerMachinePageCount(level, A, "", 3));
        assertEquals(1, PlayerEnergyManager.getPlayerMachinePageCount(level, B, "", 3));
    }

    static List<String> names(List<PlayerMachineRecord> records) {
        return records.stream().map(PlayerMachineRecord::getDisplayName).toList();
    }
}
