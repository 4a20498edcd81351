/*
 * Holds the single key mapping for the player energy screen, which defaults to P in the mod's own
 * key category; the class cannot be instantiated.
 */
package com.pelrotor.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class KeybindRegistry {

	public static final String CATEGORY = "key.categories.wmp";

	public static final KeyMapping OPEN_PLAYER_ENERGY_SCREEN = new KeyMapping(
			"key.wmp.open_player_energy_screen",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_P,
			CATEGORY
	);

	private KeybindRegistry() {
	}
}
