// Stand-in for GTM Things' wireless energy saved data (the mod is not available here): saves GlobalEnergy with the overworld.
package com.hepdd.gtmthings.data;

import com.hepdd.gtmthings.api.misc.GlobalVariableStorage;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class WirelessEnergySavaedData extends SavedData {
    private static final String NAME = "gtceu_wireless_energy";

    /** A new world starts with empty grids. */
    private WirelessEnergySavaedData() {
        GlobalVariableStorage.GlobalEnergy.clear();
    }

    public static WirelessEnergySavaedData getOrCreate(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(WirelessEnergySavaedData::load, WirelessEnergySavaedData::new, NAME);
    }

    private static WirelessEnergySavaedData load(CompoundTag tag) {
        WirelessEnergySavaedData data = new WirelessEnergySavaedData();
        ListTag grids = tag.m_128437_("GlobalEnergy", 10);
        for (int i = 0; i < grids.size(); i++) {
            CompoundTag grid = grids.m_128728_(i);
            GlobalVariableStorage.GlobalEnergy.put(grid.m_128342_("Owner"), new BigInteger(grid.m_128461_("Energy")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag grids = new ListTag();
        for (Map.Entry<UUID, BigInteger> entry : GlobalVariableStorage.GlobalEnergy.entrySet()) {
            CompoundTag grid = new CompoundTag();
            grid.m_128362_("Owner", entry.getKey());
            grid.m_128359_("Energy", entry.getValue().toString());
            grids.add(grid);
        }
        tag.m_128365_("GlobalEnergy", grids);
        return tag;
    }
}
