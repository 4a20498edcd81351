/*
 * Client-only key handling for the player energy screen. The mod-bus class registers the mapping
 * from KeybindRegistry. On each key input event, the Forge-bus class sends an
 * OpenPlayerEnergyScreenC2SPacket over ModNetwork.CHANNEL for the mapping's queued presses. No
 * screen is opened here; only the packet is sent.
 */
package com.pelrotor.client;

import com.pelrotor.WMP;
import com.pelrotor.network.ModNetwork;
import com.pelrotor.network.OpenPlayerEnergyScreenC2SPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class ClientKeyInputHandler {

	@Mod.EventBusSubscriber(modid = WMP.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class ModBusEvents
	{
		@SubscribeEvent
		public static void registerKeyMappings(RegisterKeyMappingsEvent event)
		{
			event.register(KeybindRegistry.OPEN_PLAYER_ENERGY_SCREEN);
		}
	}

	@Mod.EventBusSubscriber(modid = WMP.MOD_ID, value = Dist.CLIENT)
	public static class ForgeBusEvents
	{
		@SubscribeEvent
		public static void onKeyInput(InputEvent.Key event)
		{
			Minecraft minecraft = Minecraft.m_91087_();

			// Returns early without a local player or while a screen is open; queued presses are
			// then left unconsumed rather than dropped.
			if (minecraft.f_91074_ == null || minecraft.f_91080_ != null)
			{
				return;
			}

			// One packet goes out for each true result of m_90859_, and the loop runs until it
			// returns false.
			while (KeybindRegistry.OPEN_PLAYER_ENERGY_SCREEN.m_90859_())
			{
				ModNetwork.CHANNEL.sendToServer(new OpenPlayerEnergyScreenC2SPacket());
			}
		}
	}
}
