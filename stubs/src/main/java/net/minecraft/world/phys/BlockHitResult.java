// Stand-in for Minecraft's BlockHitResult (the game is not available here): what a player aims at; the mod reads nothing of it.
package net.minecraft.world.phys;

public class BlockHitResult {
}
