package com.pelrotor.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/**
 * Holds the key mapping and is never instantiated, since its constructor is private.
 */
public class KeybindRegistry {

	/**
	 * Translation key for the group this mapping appears under in the controls list.
	 */
	public static final String CATEGORY = "key.categories.wmp";

	// Default key code 80 is the P key
	public static final KeyMapping OPEN_PLAYER_ENERGY_SCREEN = new KeyMapping(
			"key.wmp.open_player_energy_screen",
			InputConstants.Type.KEYSYM,
			80,
			CATEGORY
	);

	private KeybindRegistry() {
	}
}
