/*
 * Holds one player's shared energy pool as unbounded BigIntegers: the current balance, lifetime
 * totals of what was added and extracted, and the set of machine keys bound to the player.
 * addEnergy and extractEnergy move the balance and the matching counter together. save and load
 * convert everything to and from a tag, writing the numbers as decimal strings.
 */
package com.pelrotor.data;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public class PlayerEnergyRecord {
  private final UUID owner;
  private BigInteger energy = BigInteger.ZERO;
  private BigInteger totalInput = BigInteger.ZERO;
  private BigInteger totalOutput = BigInteger.ZERO;
  private final Set<String> machineKeys = new HashSet<>();

  public PlayerEnergyRecord(UUID owner) {
    this.owner = owner;
  }

  public UUID getOwner() {
    return owner;
  }

  /**
   * Getters clamp to zero, so a negative value read from a tag is reported as zero.
   */
  public BigInteger getEnergy() {
    return energy.max(BigInteger.ZERO);
  }

  public BigInteger getTotalInput() {
    return totalInput.max(BigInteger.ZERO);
  }

  public BigInteger getTotalOutput() {
    return totalOutput.max(BigInteger.ZERO);
  }

  /**
   * Returns a read-only view; it reflects later bind and unbind calls but cannot be changed
   * through it.
   */
  public Set<String> getMachineKeys() {
    return Collections.unmodifiableSet(machineKeys);
  }

  public void addEnergy(BigInteger amount) {
    if (amount == null || amount.signum() <= 0) {
      return;
    }
    this.energy = this.energy.add(amount);
    this.totalInput = this.totalInput.add(amount);
  }

  /**
   * Gives out at most the current balance: with 100 stored, a request for 250 returns 100, leaves
   * 0 and adds 100 to totalOutput. Null or non-positive requests return zero and change nothing.
   */
  public BigInteger extractEnergy(BigInteger amount) {
    if (amount == null || amount.signum() <= 0) {
      return BigInteger.ZERO;
    }

    BigInteger extracted = this.energy.min(amount);
    if (extracted.signum() > 0) {
      this.energy = this.energy.subtract(extracted).max(BigInteger.ZERO);
      this.totalOutput = this.totalOutput.add(extracted);
    }
    return extracted;
  }

  /**
   * Null or blank keys are ignored, and binding a key that is already bound has no effect because
   * the keys are held in a set.
   */
  public void bindMachine(String key) {
    if (key == null || key.isBlank()) {
      return;
    }
    this.machineKeys.add(key);
  }

  public void unbindMachine(String key) {
    if (key == null || key.isBlank()) {
      return;
    }
    this.machineKeys.remove(key);
  }

  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.m_128362_("Owner", this.owner);
    tag.m_128359_("Energy", this.energy.toString());
    tag.m_128359_("TotalInput", this.totalInput.toString());
    tag.m_128359_("TotalOutput", this.totalOutput.toString());

    ListTag machineList = new ListTag();
    for (String key : this.machineKeys) {
      machineList.add(StringTag.m_129297_(key));
    }
    tag.m_128365_("Machines", machineList);

    return tag;
  }

  /**
   * Each numeric field that fails to parse becomes zero instead of failing the whole load, and
   * blank machine keys are skipped.
   */
  public static PlayerEnergyRecord load(CompoundTag tag) {
    UUID owner = tag.m_128342_("Owner");
    PlayerEnergyRecord record = new PlayerEnergyRecord(owner);

    try {
      record.energy = new BigInteger(tag.m_128461_("Energy"));
    } catch (Exception ignored) {
      record.energy = BigInteger.ZERO;
    }
    try {
      record.totalInput = new BigInteger(tag.m_128461_("TotalInput"));
    } catch (Exception ignored) {
      record.totalInput = BigInteger.ZERO;
    }
    try {
      record.totalOutput = new BigInteger(tag.m_128461_("TotalOutput"));
    } catch (Exception ignored) {
      record.totalOutput = BigInteger.ZERO;
    }

    ListTag machineList = tag.m_128437_("Machines", 8);
    for (int i = 0; i < machineList.size(); i++) {
      String key = machineList.m_128778_(i);
      if (!key.isBlank()) {
        record.machineKeys.add(key);
      }
    }

    return record;
  }
}
