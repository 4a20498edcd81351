// Stand-in for Minecraft's IntArrayTag (the game is not available here); UUIDs are stored as four ints.
package net.minecraft.nbt;

public class IntArrayTag implements Tag {
    private final int[] values;

    IntArrayTag(int[] values) {
        this.values = values;
    }

    int[] values() {
        return values;
    }

    @Override
    public byte m_7060_() {
        return 11;
    }
}
