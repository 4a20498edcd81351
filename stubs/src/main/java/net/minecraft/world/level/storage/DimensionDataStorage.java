// Stand-in for Minecraft's DimensionDataStorage (the game is not available here): saved data by name, saved to and loaded from tags.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> savedTags;

    /** A storage that loads each name from the given tags, as the game loads them from the world's data folder. */
    public DimensionDataStorage(Map<String, CompoundTag> savedTags) {
        this.savedTags = savedTags;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> savedTags.containsKey(key) ? load.apply(savedTags.get(key)) : create.get());
    }

    /** save: writes every saved data to its tag and returns the tags by name. */
    public Map<String, CompoundTag> m_78151_() {
        Map<String, CompoundTag> tags = new HashMap<>(savedTags);
        cache.forEach((name, data) -> tags.put(name, data.m_7176_(new CompoundTag())));
        return tags;
    }
}
