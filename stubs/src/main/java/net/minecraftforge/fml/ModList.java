// Stand-in for Forge's ModList (Forge is not available here): the mod itself and the stand-in mods in stubs/ are loaded;
// -Dstandin.mods=a,b names fewer stand-in mods for one run.
package net.minecraftforge.fml;

import java.util.List;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final List<String> STAND_IN_MODS = List.of("gtceu", "gtmthings", "mekanism", "curios");

    public static ModList get() {
        return INSTANCE;
    }

    private final java.util.Set<String> mods = new java.util.HashSet<>();

    /** Called by the loader for each mod it loads from a mods.toml. */
    public void addMod(String modId) {
        mods.add(modId);
    }

    public boolean isLoaded(String modId) {
        if (mods.contains(modId)) {
            return true;
        }
        String chosen = System.getProperty("standin.mods");
        List<String> loaded = chosen == null ? STAND_IN_MODS : List.of(chosen.split(","));
        return STAND_IN_MODS.contains(modId) && loaded.contains(modId);
    }
}
