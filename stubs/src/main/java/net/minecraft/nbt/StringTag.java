// Stand-in for Minecraft's StringTag (the game is not available here).
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    String value() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return 8;
    }
}
