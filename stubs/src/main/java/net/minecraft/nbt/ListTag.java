// Stand-in for Minecraft's ListTag (the game is not available here): a list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    public boolean add(Tag tag) {
        return tags.add(tag);
    }

    public int size() {
        return tags.size();
    }

    /** Element type, 0 while empty. */
    byte elementType() {
        return tags.isEmpty() ? 0 : tags.get(0).m_7060_();
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String m_128778_(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof StringTag tag ? tag.value() : "";
    }

    @Override
    public byte m_7060_() {
        return 9;
    }
}
