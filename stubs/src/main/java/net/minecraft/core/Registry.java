// Stand-in for Minecraft's Registry type (the game is not available here); only used as a registry key's type.
package net.minecraft.core;

public interface Registry<T> {
}
