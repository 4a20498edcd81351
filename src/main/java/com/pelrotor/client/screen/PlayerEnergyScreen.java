/*
 * Draws the panel for PlayerEnergyMenu: a framed dark background with three divider lines, and
 * text rows showing the owner, energy, input and output totals and the bound machine count. All of
 * these values are read through f_97732_ each time the labels are drawn.
 */
package com.pelrotor.client.screen;

import com.pelrotor.menu.PlayerEnergyMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PlayerEnergyScreen extends AbstractContainerScreen<PlayerEnergyMenu> {

	public PlayerEnergyScreen(PlayerEnergyMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		// m_7286_ uses these two values as the width and height of its fills, so the background
		// spans 220 by 140.
		this.f_97726_ = 220;
		this.f_97727_ = 140;
		// Push the inventory label off-screen
		this.f_97731_ = 10000;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// These are assigned after super.m_7856_() so the superclass cannot overwrite them;
		// m_280003_ draws the title at this (10, 10).
		this.f_97728_ = 10;
		this.f_97729_ = 10;
	}

	@Override
	protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
		int x = this.f_97735_;
		int y = this.f_97736_;

		// The outer fill spans (x, y) to (x + 220, y + 140) and the inner one is inset by 2 on
		// every side, so a 2-pixel band of the first colour frames the second.
		graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF1E1E1E);
		graphics.m_280509_(x + 2, y + 2, x + f_97726_ - 2, y + f_97727_ - 2, 0xFF2A2A2A);

		graphics.m_280509_(x + 8, y + 24, x + f_97726_ - 8, y + 26, 0xFF555555);
		graphics.m_280509_(x + 8, y + 50, x + f_97726_ - 8, y + 52, 0xFF555555);
		graphics.m_280509_(x + 8, y + 76, x + f_97726_ - 8, y + 78, 0xFF555555);
	}

	@Override
	protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0xFFFFFF, false);

		// Measured against the dividers at offsets 24, 50 and 76 in m_7286_, rows 28 and 40 sit
		// between the first two, rows 56 and 66 between the last two, and row 82 below them all.
		graphics.m_280614_(this.f_96547_, Component.m_237113_("Owner: " + this.f_97732_.getOwnerUUID()), 10, 28, 0xCFCFCF, false);

		graphics.m_280614_(this.f_96547_, Component.m_237113_("Energy: " + this.f_97732_.getEnergy()), 10, 40, 0x00FF99, false);

		graphics.m_280614_(this.f_96547_, Component.m_237113_("Total Input: " + this.f_97732_.getTotalInput()), 10, 56, 0x66CCFF, false);

		graphics.m_280614_(this.f_96547_, Component.m_237113_("Total Output: " + this.f_97732_.getTotalOutput()), 10, 66, 0xFFAA66, false);

		graphics.m_280614_(this.f_96547_, Component.m_237113_("Bound Machines: " + this.f_97732_.getMachineCount()), 10, 82, 0xFFFF66, false);

		graphics.m_280614_(this.f_96547_, Component.m_237113_("Press ESC to close"), 10, 104, 0xAAAAAA, false);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		this.m_280273_(graphics);
		super.m_88315_(graphics, mouseX, mouseY, partialTicks);
		this.m_280072_(graphics, mouseX, mouseY);
	}
}
