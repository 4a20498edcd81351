/*
 * Keeps the mod's persistent energy state in three maps: player energy records by UUID, machine
 * key to owner UUID, and per-machine records by key. get resolves its storage through the server
 * rather than the given level, using the level held as overworld. load rebuilds the maps from the
 * Players, MachineOwners and MachineData lists that m_7176_ writes.
 */
package com.pelrotor.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class PlayerEnergySavedData extends SavedData {
  public static final String DATA_NAME = "wmp_player_energy_data";

  private final Map<UUID, PlayerEnergyRecord> players = new HashMap<>();
  private final Map<String, UUID> machineOwnerMap = new HashMap<>();
  private final Map<String, PlayerMachineRecord> machineData = new HashMap<>();

  /**
   * These getters return the live maps, not copies; callers edit state through them directly, and
   * the next save writes whatever the maps hold.
   */
  public Map<UUID, PlayerEnergyRecord> getPlayers() {
    return this.players;
  }

  public Map<String, UUID> getMachineOwnerMap() {
    return this.machineOwnerMap;
  }

  public Map<String, PlayerMachineRecord> getMachineData() {
    return this.machineData;
  }

  /**
   * Creates and stores an empty record on first access for a UUID, so repeated calls return the
   * same object.
   */
  public PlayerEnergyRecord getOrCreatePlayer(UUID uuid) {
    return this.players.computeIfAbsent(uuid, PlayerEnergyRecord::new);
  }

  public PlayerMachineRecord getOrCreateMachine(String machineKey) {
    return this.machineData.computeIfAbsent(machineKey, PlayerMachineRecord::new);
  }

  public static PlayerEnergySavedData create() {
    return new PlayerEnergySavedData();
  }

  public static PlayerEnergySavedData load(CompoundTag tag) {
    PlayerEnergySavedData data = new PlayerEnergySavedData();

    // Entries are read in list order; when two entries share an owner UUID or a machine key, the
    // later one replaces the earlier.
    ListTag playersList = tag.m_128437_("Players", 10);
    for (int i = 0; i < playersList.size(); i++) {
      CompoundTag playerTag = playersList.m_128728_(i);
      PlayerEnergyRecord record = PlayerEnergyRecord.load(playerTag);
      data.players.put(record.getOwner(), record);
    }

    ListTag machineList = tag.m_128437_("MachineOwners", 10);
    for (int i = 0; i < machineList.size(); i++) {
      CompoundTag machineTag = machineList.m_128728_(i);
      String key = machineTag.m_128461_("Key");
      // Owner entries with a blank key, or that fail the Owner check, are dropped rather than
      // stored.
      if (!key.isBlank() && machineTag.m_128403_("Owner")) {
        data.machineOwnerMap.put(key, machineTag.m_128342_("Owner"));
      }
    }

    ListTag machineDataList = tag.m_128437_("MachineData", 10);
    for (int i = 0; i < machineDataList.size(); i++) {
      CompoundTag machineTag = machineDataList.m_128728_(i);
      PlayerMachineRecord record = PlayerMachineRecord.load(machineTag);
      if (record != null && record.getMachineKey() != null && !record.getMachineKey().isBlank()) {
        data.machineData.put(record.getMachineKey(), record);
      }
    }

    return data;
  }

  @Override
  public CompoundTag m_7176_(CompoundTag tag) {
    // HashMap iteration order is undefined, so list order in the saved tag can differ between
    // saves; keys are unique within each map, so load gives the same result either way.
    ListTag playersList = new ListTag();
    for (PlayerEnergyRecord record : this.players.values()) {
      playersList.add(record.save());
    }
    tag.m_128365_("Players", playersList);

    ListTag machineList = new ListTag();
    for (Map.Entry<String, UUID> entry : this.machineOwnerMap.entrySet()) {
      CompoundTag machineTag = new CompoundTag();
      machineTag.m_128359_("Key", entry.getKey());
      machineTag.m_128362_("Owner", entry.getValue());
      machineList.add(machineTag);
    }
    tag.m_128365_("MachineOwners", machineList);

    ListTag machineDataList = new ListTag();
    for (PlayerMachineRecord record : this.machineData.values()) {
      machineDataList.add(record.save());
    }
    tag.m_128365_("MachineData", machineDataList);

    return tag;
  }

  public static PlayerEnergySavedData get(ServerLevel level) {
    // Passes load and create as the factories for reading saved data and making a fresh instance,
    // with DATA_NAME as the key.
    ServerLevel overworld = level.m_7654_().m_129783_();
    return overworld.m_8895_().m_164861_(
        PlayerEnergySavedData::load,
        PlayerEnergySavedData::create,
        DATA_NAME);
  }
}
