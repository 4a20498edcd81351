// Stand-in for Minecraft's CompoundTag (the game is not available here): named tags; missing keys read as "", 0, false or an empty tag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new NumericTag((byte) 1, (byte) (value ? 1 : 0)));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new NumericTag((byte) 3, value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new NumericTag((byte) 4, value));
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag tag && tag.values().length == 4;
    }

    /**
     * A missing key, or one that does not hold four ints, gives a UUID built from four zero ints
     * here, whereas the game's getUUID throws.
     */
    public UUID m_128342_(String key) {
        int[] v = tags.get(key) instanceof IntArrayTag tag && tag.values().length == 4 ? tag.values() : new int[4];
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.value().intValue() : 0;
    }

    public long m_128454_(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.value().longValue() : 0L;
    }

    public boolean m_128471_(String key) {
        return m_128451_(key) != 0;
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag m_128437_(String key, int tagType) {
        if (tags.get(key) instanceof ListTag list && (list.size() == 0 || list.elementType() == tagType)) {
            return list;
        }
        return new ListTag();
    }
}
