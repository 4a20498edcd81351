// Stand-in for Minecraft's SavedData (the game is not available here).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    /** setDirty: the storage saves every data on demand (m_78151_), so nothing waits on this mark. */
    public void m_77762_() {
    }

    public abstract CompoundTag m_7176_(CompoundTag tag);
}
