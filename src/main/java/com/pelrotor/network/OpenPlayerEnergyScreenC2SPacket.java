/*
 * Lets a client ask the server to open the player energy menu, using a packet that carries no
 * data. On the server thread the handler checks the sender, builds a MenuProvider around
 * PlayerEnergyMenu.createServerMenu, and sends the menu's starting state along with the open
 * request.
 */
package com.pelrotor.network;

import com.pelrotor.menu.PlayerEnergyMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public class OpenPlayerEnergyScreenC2SPacket {
    /**
     * Nothing is written here and decode reads nothing, so the packet is empty on the wire.
     */
    public static void encode(OpenPlayerEnergyScreenC2SPacket packet, FriendlyByteBuf buf) {
    }

    public static OpenPlayerEnergyScreenC2SPacket decode(FriendlyByteBuf buf) {
        return new OpenPlayerEnergyScreenC2SPacket();
    }

    public static void handle(OpenPlayerEnergyScreenC2SPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The lookup and the screen opening run later on the main server thread, while
        // setPacketHandled below is called right away, before that work has run.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
                return;
            }
            // The buffer callback passes the sender's UUID, an empty keyword and page 0 to
            // writeInitialSync. These are the same values a page request falls back to when it
            // gets a null keyword or a negative page.
            NetworkHooks.openScreen(player, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("screen.wmp.player_energy.title");
                }

                @Override
                public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player playerEntity) {
                    return PlayerEnergyMenu.createServerMenu(containerId, inventory, playerEntity);
                }
            }, buf -> PlayerEnergyMenu.writeInitialSync(buf, serverLevel, player.m_20148_(), "", 0));
        });
        ctx.setPacketHandled(true);
    }
}
