// Stand-in for Forge's NetworkEvent (Forge is not available here): the context a packet handler gets.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The sending player for packets to the server, null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Packets are handled on the main thread here, so the work runs at once, as the game runs it when already there. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Every packet here is handled where it arrives, so nothing waits on this mark. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
