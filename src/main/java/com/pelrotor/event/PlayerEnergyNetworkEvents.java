/*
 * Drives the shared energy network from level ticks. Each network step is placed between the
 * manager's per-machine realtime-stats begin and commit calls. At START, every record's realtime
 * tick is begun. At END, PlayerEnergyNetworkTicker.tick runs and the stats are then committed. A
 * filter lets only one server level through, so this work happens once per server tick rather than
 * once per loaded level.
 */
package com.pelrotor.event;

import com.pelrotor.WMP;
import com.pelrotor.manager.PlayerEnergyManager;
import com.pelrotor.manager.PlayerEnergyNetworkTicker;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = WMP.MOD_ID)
public class PlayerEnergyNetworkEvents {
    /**
     * Holds only static event handlers and is never instantiated.
     */
    private PlayerEnergyNetworkEvents() {
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }

        // Only tick the network once per server tick, on the overworld
        if (level.m_7654_().m_129783_() != level) {
            return;
        }

        // Beginning the stats at START opens a fresh per-tick window before any network work for
        // this tick.
        if (event.phase == TickEvent.Phase.START) {
            PlayerEnergyManager.beginAllMachineRealtimeStatsTick(level);
            return;
        }

        if (event.phase == TickEvent.Phase.END) {
            PlayerEnergyNetworkTicker.tick(level);
            // The commit comes after the ticker, so anything the ticker records during this phase
            // is part of the committed stats.
            PlayerEnergyManager.commitAllMachineRealtimeStats(level);
        }
    }
}
