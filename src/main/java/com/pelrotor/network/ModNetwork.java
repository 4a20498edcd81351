/*
 * Sets up one Forge channel for the player energy screen's packets and binds each packet class to
 * its encode, decode and handle methods. The client opens the screen and asks for pages through
 * the C2S packets, and the server answers with PlayerEnergyPageS2CPacket.
 */
package com.pelrotor.network;

import com.pelrotor.WMP;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both acceptance checks compare against the same string, so a peer reporting any version
     * other than "1" is refused in either direction; PROTOCOL_VERSION needs a new value whenever a
     * packet's layout changes.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(WMP.MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    private static int packetId = 0;

    private ModNetwork() {
    }

    /**
     * Ids are given out as 0, 1, 2 and 3 in statement order, so both sides must run this same
     * sequence once; reordering or inserting a line shifts the ids of every later packet.
     */
    public static void register() {
        CHANNEL.registerMessage(packetId++, OpenPlayerEnergyScreenC2SPacket.class,
                OpenPlayerEnergyScreenC2SPacket::encode,
                OpenPlayerEnergyScreenC2SPacket::decode,
                OpenPlayerEnergyScreenC2SPacket::handle);
        CHANNEL.registerMessage(packetId++, PlayerEnergyRequestPageC2SPacket.class,
                PlayerEnergyRequestPageC2SPacket::encode,
                PlayerEnergyRequestPageC2SPacket::decode,
                PlayerEnergyRequestPageC2SPacket::handle);
        CHANNEL.registerMessage(packetId++, PlayerEnergyPageS2CPacket.class,
                PlayerEnergyPageS2CPacket::encode,
                PlayerEnergyPageS2CPacket::decode,
                PlayerEnergyPageS2CPacket::handle);
        CHANNEL.registerMessage(packetId++, ClearPlayerEnergyPoolC2SPacket.class,
                ClearPlayerEnergyPoolC2SPacket::encode,
                ClearPlayerEnergyPoolC2SPacket::decode,
                ClearPlayerEnergyPoolC2SPacket::handle);
    }
}
