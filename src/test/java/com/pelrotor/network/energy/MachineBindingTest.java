/*
 * Places one test machine of each energy type and checks which ones get bound to the placing
 * player, which energy type and display name each record gets, and that breaking a machine removes
 * only its own binding. Every lookup goes through PlayerEnergyManager by dimension and position.
 */
package com.pelrotor.network.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelrotor.TestMachines;
import com.pelrotor.data.PlayerMachineRecord;
import com.pelrotor.manager.PlayerEnergyManager;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import standin.GameHost;

class MachineBindingTest {

    @Test
    void placedEnergyMachinesAreBoundToThePlacerAndBreakingUnbindsThem() {
        GameHost host = GameHost.start(null);
        ServerLevel level = host.overworld();
        ServerPlayer player = host.join("Alex");
        BlockPos fe = new BlockPos(1, 64, 0);
        BlockPos gt = new BlockPos(3, 64, 0);
        BlockPos mek = new BlockPos(5, 64, 0);
        BlockPos plain = new BlockPos(7, 64, 0);
        // Each machine sits two blocks apart on the same row, so every position is its own binding
        // key.
        host.placeBlock(player, fe, TestMachines.FE_MACHINE);
        host.placeBlock(player, gt, TestMachines.GT_MACHINE);
        host.placeBlock(player, mek, TestMachines.MEK_MACHINE);
        host.placeBlock(player, plain, TestMachines.PLAIN_MACHINE);

        PlayerMachineRecord feRecord = PlayerEnergyManager.getMachineRecord(level, Level.f_46428_, fe);
        assertEquals(player.m_20148_(), PlayerEnergyManager.getMachineOwner(level, Level.f_46428_, fe));
        assertEquals("FE", feRecord.getEnergyType());
        // The display name is stored as the block's translation key, not as translated text.
        assertEquals("block.test.fe_machine", feRecord.getDisplayName());
        assertEquals("GT", PlayerEnergyManager.getMachineRecord(level, Level.f_46428_, gt).getEnergyType());
        // Placing the Mekanism and plain machines binds nothing.
        assertFalse(PlayerEnergyManager.isMachineBound(level, Level.f_46428_, mek));
        assertFalse(PlayerEnergyManager.isMachineBound(level, Level.f_46428_, plain));

        host.breakBlock(player, fe);

        assertNull(PlayerEnergyManager.getMachineRecord(level, Level.f_46428_, fe));
        assertFalse(PlayerEnergyManager.isMachineBound(level, Level.f_46428_, fe));
        // Bound machines are listed as "dimension|x|y|z" keys. Only the GT machine is left after
        // the FE machine breaks.
        assertEquals(Set.of("minecraft:overworld|3|64|0"), PlayerEnergyManager.getBoundMachines(level, player.m_20148_()));
    }
}
