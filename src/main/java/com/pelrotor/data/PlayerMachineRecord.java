/*
 * Tracks one machine for display and statistics: its name, dimension, position and energy type,
 * plus per-tick input, output and stored energy and a received counter. Per-tick figures are
 * gathered in a three-step cycle: beginRealtimeTick resets the pending sums and snapshots stored
 * energy, updateRealtimeStats may be called any number of times, and commitRealtimeTick publishes
 * the results. Pending fields are not saved, so after load they stay zero until beginRealtimeTick
 * runs. Negative or null amounts are stored as zero.
 */
package com.pelrotor.data;

import java.math.BigInteger;

import net.minecraft.nbt.CompoundTag;

public class PlayerMachineRecord {
  private final String machineKey;
  private String displayName = "";
  private String dimension = "";
  private int x;
  private int y;
  private int z;
  private String energyType = "UNKNOWN";
  private boolean generator = false;
  private BigInteger inputPerTick = BigInteger.ZERO;
  private BigInteger outputPerTick = BigInteger.ZERO;
  private boolean pendingGenerator = false;
  private BigInteger pendingInputPerTick = BigInteger.ZERO;
  private BigInteger pendingOutputPerTick = BigInteger.ZERO;
  private BigInteger pendingCurrentEnergy = BigInteger.ZERO;
  private BigInteger currentEnergy = BigInteger.ZERO;
  private BigInteger lastReceived = BigInteger.ZERO;
  private BigInteger totalReceived = BigInteger.ZERO;
  private BigInteger previousTickEnergy = BigInteger.ZERO;

  public PlayerMachineRecord(String machineKey) {
    // A null key becomes empty, which PlayerEnergySavedData.load treats as blank and skips.
    this.machineKey = machineKey == null ? "" : machineKey;
  }

  public String getMachineKey() {
    return machineKey;
  }

  /**
   * The setter accepts blank names, but this getter shows them as a fixed placeholder.
   */
  public String getDisplayName() {
    return displayName == null || displayName.isBlank() ? "Unknown Machine" : displayName;
  }

  public void setDisplayName(String displayName) {
    if (displayName != null) {
      this.displayName = displayName;
    }
  }

  public String getDimension() {
    return dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
  }

  public void setDimension(String dimension) {
    if (dimension != null) {
      this.dimension = dimension;
    }
  }

  public int getX() {
    return x;
  }

  public void setX(int x) {
    this.x = x;
  }

  public int getY() {
    return y;
  }

  public void setY(int y) {
    this.y = y;
  }

  public int getZ() {
    return z;
  }

  public void setZ(int z) {
    this.z = z;
  }

  public String getEnergyType() {
    return energyType == null || energyType.isBlank() ? "UNKNOWN" : energyType;
  }

  /**
   * Unlike the name and dimension setters, this one also ignores blank values and keeps the
   * previous type.
   */
  public void setEnergyType(String energyType) {
    if (energyType != null && !energyType.isBlank()) {
      this.energyType = energyType;
    }
  }

  public boolean isGenerator() {
    return generator;
  }

  public void setGenerator(boolean generator) {
    this.generator = generator;
  }

  public BigInteger getInputPerTick() {
    return inputPerTick == null ? BigInteger.ZERO : inputPerTick.max(BigInteger.ZERO);
  }

  public void setInputPerTick(BigInteger inputPerTick) {
    this.inputPerTick = sanitize(inputPerTick);
  }

  public BigInteger getOutputPerTick() {
    return outputPerTick == null ? BigInteger.ZERO : outputPerTick.max(BigInteger.ZERO);
  }

  public void setOutputPerTick(BigInteger outputPerTick) {
    this.outputPerTick = sanitize(outputPerTick);
  }

  public BigInteger getCurrentEnergy() {
    return currentEnergy == null ? BigInteger.ZERO : currentEnergy.max(BigInteger.ZERO);
  }

  public void setCurrentEnergy(BigInteger currentEnergy) {
    this.currentEnergy = sanitize(currentEnergy);
  }

  public BigInteger getLastReceived() {
    return lastReceived == null ? BigInteger.ZERO : lastReceived.max(BigInteger.ZERO);
  }

  public void setLastReceived(BigInteger lastReceived) {
    this.lastReceived = sanitize(lastReceived);
  }

  public BigInteger getTotalReceived() {
    return totalReceived == null ? BigInteger.ZERO : totalReceived.max(BigInteger.ZERO);
  }

  /**
   * Zero, negative and null amounts change nothing, so lastReceived keeps the most recent positive
   * delivery rather than dropping to zero.
   */
  public void addReceived(BigInteger amount) {
    BigInteger safe = sanitize(amount);
    if (safe.signum() <= 0) {
      return;
    }
    this.lastReceived = safe;
    this.totalReceived = this.totalReceived.add(safe);
  }

  /**
   * Input and output are summed across calls within a tick, while the generator flag and current
   * energy take the last call's value. Example: two calls with inputs 100 and 50 leave a pending
   * input of 150.
   */
  public void updateRealtimeStats(boolean generator, BigInteger inputPerTick, BigInteger outputPerTick, BigInteger currentEnergy) {
    this.pendingGenerator = generator;
    this.pendingInputPerTick = this.pendingInputPerTick.add(sanitize(inputPerTick));
    this.pendingOutputPerTick = this.pendingOutputPerTick.add(sanitize(outputPerTick));
    this.pendingCurrentEnergy = sanitize(currentEnergy);
  }

  /**
   * Pending values start from the committed ones, so a tick with no update calls commits the same
   * flag and energy with zero input and output.
   */
  public void beginRealtimeTick() {
    this.pendingGenerator = this.generator;
    this.pendingInputPerTick = BigInteger.ZERO;
    this.pendingOutputPerTick = BigInteger.ZERO;
    this.pendingCurrentEnergy = this.currentEnergy;
    this.previousTickEnergy = this.currentEnergy;
  }

  public void commitRealtimeTick() {
    this.generator = this.pendingGenerator;
    this.inputPerTick = sanitize(this.pendingInputPerTick);
    this.currentEnergy = sanitize(this.pendingCurrentEnergy);
    // Output is inferred from the energy balance: previous stored energy plus input minus current
    // stored energy, floored at zero, and the larger of that figure and the reported output is
    // kept. Example: previous 1000, input 300 and now 1100 gives 200; with 50 reported,
    // outputPerTick becomes 200.
    BigInteger inferredUsage = this.previousTickEnergy.add(this.pendingInputPerTick)
        .subtract(this.pendingCurrentEnergy)
        .max(BigInteger.ZERO);
    BigInteger fallbackUsage = sanitize(this.pendingOutputPerTick);
    this.outputPerTick = inferredUsage.max(fallbackUsage);
  }

  /**
   * Numeric fields are written as decimal strings through the clamping getters, except
   * previousTickEnergy, which is written as held.
   */
  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.m_128359_("MachineKey", machineKey);
    tag.m_128359_("DisplayName", displayName);
    tag.m_128359_("Dimension", dimension);
    tag.m_128405_("X", x);
    tag.m_128405_("Y", y);
    tag.m_128405_("Z", z);
    tag.m_128359_("EnergyType", energyType);
    tag.m_128379_("Generator", generator);
    tag.m_128359_("InputPerTick", getInputPerTick().toString());
    tag.m_128359_("OutputPerTick", getOutputPerTick().toString());
    tag.m_128359_("CurrentEnergy", getCurrentEnergy().toString());
    tag.m_128359_("LastReceived", getLastReceived().toString());
    tag.m_128359_("TotalReceived", getTotalReceived().toString());
    tag.m_128359_("PreviousTickEnergy", previousTickEnergy.toString());
    return tag;
  }

  /**
   * Strings are taken straight from the tag, bypassing the setters, and the getters substitute
   * defaults for blank values. Generator is overwritten only when its key check passes; otherwise
   * it stays false.
   */
  public static PlayerMachineRecord load(CompoundTag tag) {
    String machineKey = tag.m_128461_("MachineKey");
    PlayerMachineRecord record = new PlayerMachineRecord(machineKey);
    record.displayName = tag.m_128461_("DisplayName");
    record.dimension = tag.m_128461_("Dimension");
    record.x = tag.m_128451_("X");
    record.y = tag.m_128451_("Y");
    record.z = tag.m_128451_("Z");
    record.energyType = tag.m_128461_("EnergyType");
    if (tag.m_128441_("Generator")) {
      record.generator = tag.m_128471_("Generator");
    }
    record.inputPerTick = readBigInteger(tag, "InputPerTick");
    record.outputPerTick = readBigInteger(tag, "OutputPerTick");
    record.currentEnergy = readBigInteger(tag, "CurrentEnergy");
    record.lastReceived = readBigInteger(tag, "LastReceived");
    record.totalReceived = readBigInteger(tag, "TotalReceived");
    record.previousTickEnergy = readBigInteger(tag, "PreviousTickEnergy");
    return record;
  }

  private static BigInteger sanitize(BigInteger value) {
    return value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO);
  }

  /**
   * Missing keys, unparsable text and any other exception give zero, and negative parsed values
   * are clamped, so a damaged entry never aborts loading the record.
   */
  private static BigInteger readBigInteger(CompoundTag tag, String key) {
    try {
      if (!tag.m_128441_(key)) {
        return BigInteger.ZERO;
      }
      return new BigInteger(tag.m_128461_(key)).max(BigInteger.ZERO);
    } catch (Exception ignored) {
      return BigInteger.ZERO;
    }
  }
}
