/*
 * Checks that a world's server config file drives the generator and that bad entries fall back.
 * startWith writes serverconfig/wmp-server.toml under a temporary directory, with the given lines
 * in the [watermelon_generator] table, and starts a host on that directory. WMPConfig.SERVER is
 * read after startup, so it reflects the host started most recently.
 */
package com.pelrotor.network.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.config.WMPConfig;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class ServerConfigTest {
    @TempDir
    Path dir;

    GameHost startWith(String... lines) throws Exception {
        // The directory is created first because writeString does not create parent directories.
        Files.createDirectories(dir.resolve("serverconfig"));
        Files.writeString(dir.resolve("serverconfig/wmp-server.toml"), "[watermelon_generator]\n" + String.join("\n", lines) + "\n");
        return GameHost.start(dir);
    }

    @Test
    void aGeneratorBurnsAtTheRateTheWorldsConfigSets() throws Exception {
        GameHost host = startWith("melonSliceEuPerTick = \"100\"");
        WatermelonGeneratorBlockEntity generator = RealtimeStatsTest.generator(host, host.join("Alex"), new BlockPos(0, 64, 0));

        host.tick();

        assertEquals(BigInteger.valueOf(100), generator.getEuPerTick());
        // Starting a host with no directory brings the config back to its default, so the next
        // line sees 8192 again.
        GameHost.start(null);
        assertEquals(BigInteger.valueOf(8192), WMPConfig.SERVER.getMelonSliceEuPerTick());
    }

    @Test
    void valuesFailingTheirCheckGoBackToTheDefaultAndEuRatesReachBeyondLong() throws Exception {
        // The EU rates are written as quoted strings so values beyond long can be expressed, and
        // each line tests a different check.
        startWith("wirelessChargingEnabled = \"no\"",
                "melonSliceEuPerTick = \"  \"",
                "glisteringMelonSliceEuPerTick = \"-5\"",
                "melonBlockEuPerTick = \" 500 \"",
                "customMelonEuPerTick = 663553",
                "hovEuPerTick = \"123456789012345678901234567890\"",
                "playerNetworkMaxEuPerTick = -7");

        WMPConfig.Server config = WMPConfig.SERVER;
        // "no" is not a boolean, so the flag keeps its default of true.
        assertTrue(config.wirelessChargingEnabled.get());
        // A blank rate falls back to the default of 8192.
        assertEquals(BigInteger.valueOf(8192), config.getMelonSliceEuPerTick());
        // A negative rate falls back to its default of 24576.
        assertEquals(BigInteger.valueOf(24576), config.getGlisteringMelonSliceEuPerTick());
        // Surrounding spaces are trimmed, so " 500 " reads as 500.
        assertEquals(BigInteger.valueOf(500), config.getMelonBlockEuPerTick());
        // An unquoted 663553 does not pass, and the getter returns 663552.
        assertEquals(BigInteger.valueOf(663552), config.getCustomMelonEuPerTick());
        assertEquals(new BigInteger("123456789012345678901234567890"), config.getHovEuPerTick());
        // -7 fails its check and the value becomes -1.
        assertEquals(-1L, config.playerNetworkMaxEuPerTick.get());
    }
}
