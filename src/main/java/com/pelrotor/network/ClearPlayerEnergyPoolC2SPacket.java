/*
 * This is an empty client-to-server message. Its handler runs on the server's main thread and sets
 * the sending player's pool in PlayerEnergyManager to zero, keyed by that player's UUID.
 */
package com.pelrotor.network;

import com.pelrotor.manager.PlayerEnergyManager;

import java.math.BigInteger;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Carries no data. Its arrival asks the server to empty the sender's own energy pool.
 */
public class ClearPlayerEnergyPoolC2SPacket {
    /**
     * Nothing is written, so decode must read nothing, and every instance is interchangeable.
     */
    public static void encode(ClearPlayerEnergyPoolC2SPacket packet, FriendlyByteBuf buf) {
    }

    public static ClearPlayerEnergyPoolC2SPacket decode(FriendlyByteBuf buf) {
        return new ClearPlayerEnergyPoolC2SPacket();
    }

    public static void handle(ClearPlayerEnergyPoolC2SPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork defers the reset to the main server thread, and the sender is read inside
        // that task.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Only the sender's own pool is cleared.
            if (player != null && player.m_9236_() instanceof ServerLevel serverLevel) {
                PlayerEnergyManager.setEnergy(serverLevel, player.m_20148_(), BigInteger.ZERO);
            }
        });
        // The message is marked handled at once, before the queued task runs.
        ctx.setPacketHandled(true);
    }
}
