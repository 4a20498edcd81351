// Stand-in for Minecraft's NBT Tag (the game is not available here).
package net.minecraft.nbt;

public interface Tag {
    /** getId: the tag type number (8 string, 9 list, 10 compound, 11 int array; 1, 3, 4 numbers). */
    byte m_7060_();
}
