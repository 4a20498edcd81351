// Stand-in for Minecraft's LocalPlayer (the game is not available here): the client's player; system messages go to the chat,
// which is printed.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import standin.GameHost;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void m_213846_(Component message) {
        super.m_213846_(message);
        System.out.println("[CHAT] " + message.getString());
    }

    /** closeContainer: tells the server the menu is closed, then closes the screen. */
    public void m_6915_() {
        GameHost host = GameHost.current();
        host.queueToServer(() -> host.localServerPlayer().f_36096_ = null);
        f_36096_ = null;
        Minecraft.m_91087_().m_91152_(null);
    }
}
