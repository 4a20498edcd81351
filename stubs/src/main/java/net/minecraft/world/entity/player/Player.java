// Stand-in for Minecraft's Player (the game is not available here): profile, inventory, open menu and system messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    /** containerMenu: the menu this player has open, or null. */
    public AbstractContainerMenu f_36096_;
    private final List<Component> systemMessages = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(level, gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventory = new Inventory(this);
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21205_() {
        return inventory.m_36056_();
    }

    public void m_213846_(Component message) {
        systemMessages.add(message);
    }

    /** The system messages this player has been sent, oldest first. */
    public List<Component> systemMessages() {
        return systemMessages;
    }
}
