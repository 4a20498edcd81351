// Stand-in for Minecraft's numeric NBT tags (the game is not available here): one class holds byte, int and long values.
package net.minecraft.nbt;

public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    Number value() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return id;
    }
}
