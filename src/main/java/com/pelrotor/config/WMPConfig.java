/*
 * Defines the server config section watermelon_generator: a wireless-charging switch, six per-tick
 * EU rates and a per-player network dispatch cap. The static initialiser builds the Server value
 * holder and its spec together and exposes both as constants. EU rates are stored as digit strings
 * and checked by isNonNegativeInteger. Getters read them through getConfiguredEuPerTick into
 * BigInteger, so values beyond long are allowed and a bad value falls back to the default.
 */
package com.pelrotor.config;

import com.pelrotor.WMP;

import java.math.BigInteger;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class WMPConfig {
  public static final ForgeConfigSpec SERVER_SPEC;
  public static final Server SERVER;

  static {
    // configure runs the Server constructor on the builder and returns the finished spec alongside
    // it, so the value handles in SERVER belong to SERVER_SPEC; both are fixed once, when the
    // class initialises.
    final Pair<Server, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder().configure(Server::new);
    SERVER = specPair.getLeft();
    SERVER_SPEC = specPair.getRight();
  }

  public static class Server {
    public final ForgeConfigSpec.BooleanValue wirelessChargingEnabled;
    /**
     * The rate entries are strings rather than longs so that a single value may exceed the long
     * range, as the hov description allows.
     */
    public final ForgeConfigSpec.ConfigValue<String> melonSliceEuPerTick;
    public final ForgeConfigSpec.ConfigValue<String> glisteringMelonSliceEuPerTick;
    public final ForgeConfigSpec.ConfigValue<String> melonBlockEuPerTick;
    public final ForgeConfigSpec.ConfigValue<String> customMelonEuPerTick;
    public final ForgeConfigSpec.ConfigValue<String> xinxinEuPerTick;
    public final ForgeConfigSpec.ConfigValue<String> hovEuPerTick;
    public final ForgeConfigSpec.LongValue playerNetworkMaxEuPerTick;

    public Server(ForgeConfigSpec.Builder builder) {
      builder.push("watermelon_generator");

      this.wirelessChargingEnabled = builder
          .comment("是否启用西瓜发电机的无线充电功能。启用后，发电机会尝试为所属玩家背包中的可充能物品进行无线供能。")
          .define("wirelessChargingEnabled", true);

      this.melonSliceEuPerTick = builder
          .comment(
              "普通西瓜片每 tick 基础发电量（EU/t）。",
              "例如：8192、3000000")
          .define("melonSliceEuPerTick", "8192", Server::isNonNegativeInteger);

      this.glisteringMelonSliceEuPerTick = builder
          .comment(
              "闪烁西瓜片每 tick 基础发电量（EU/t）。",
              "例如：24576、3000000")
          .define("glisteringMelonSliceEuPerTick", "24576", Server::isNonNegativeInteger);

      this.melonBlockEuPerTick = builder
          .comment(
              "西瓜块每 tick 基础发电量（EU/t）。",
              "例如：73728、3000000")
          .define("melonBlockEuPerTick", "73728", Server::isNonNegativeInteger);

      this.customMelonEuPerTick = builder
          .comment(
              "自己这种西瓜每 tick 基础发电量（EU/t）。",
              "例如：663552、3000000")
          .define("customMelonEuPerTick", "663552", Server::isNonNegativeInteger);

      this.xinxinEuPerTick = builder
          .comment(
              "示例玩家强化后的每 tick 基础发电量（EU/t）。",
              "默认保持原有值。")
          .define("xinxinEuPerTick", String.valueOf(Integer.MAX_VALUE), Server::isNonNegativeInteger);

      this.hovEuPerTick = builder
          .comment(
              "空之律者强化后的每 tick 基础发电量（EU/t）。",
              "支持填写超大整数，不受 long 上限限制。")
          .define("hovEuPerTick", String.valueOf(Long.MAX_VALUE), Server::isNonNegativeInteger);

      this.playerNetworkMaxEuPerTick = builder
          .comment(
              "玩家能量网络每个玩家每 tick 最大可调度的 EU。",
              "-1 = 无上限",
              "0 = 禁用玩家能量网络调度",
              "> 0 = 每玩家每 tick 调度上限")
          .defineInRange("playerNetworkMaxEuPerTick", -1L, -1L, Long.MAX_VALUE);

      builder.pop();
    }

    /**
     * Each getter passes the same literal as its define default, which keeps the parse fallback
     * equal to the shipped default; change both together.
     */
    public BigInteger getMelonSliceEuPerTick() {
      return getConfiguredEuPerTick(this.melonSliceEuPerTick, "8192");
    }

    public BigInteger getGlisteringMelonSliceEuPerTick() {
      return getConfiguredEuPerTick(this.glisteringMelonSliceEuPerTick, "24576");
    }

    public BigInteger getMelonBlockEuPerTick() {
      return getConfiguredEuPerTick(this.melonBlockEuPerTick, "73728");
    }

    public BigInteger getCustomMelonEuPerTick() {
      return getConfiguredEuPerTick(this.customMelonEuPerTick, "663552");
    }

    public BigInteger getXinxinEuPerTick() {
      return getConfiguredEuPerTick(this.xinxinEuPerTick, String.valueOf(Integer.MAX_VALUE));
    }

    public BigInteger getHovEuPerTick() {
      return getConfiguredEuPerTick(this.hovEuPerTick, String.valueOf(Long.MAX_VALUE));
    }

    /**
     * Accepts only a String whose trimmed form is non-empty and made entirely of digits, so signs
     * are rejected: "-5" and "+5" fail, while " 42 " and "007" pass. Non-String values fail
     * outright.
     */
    private static boolean isNonNegativeInteger(Object value) {
      if (!(value instanceof String stringValue)) {
        return false;
      }

      String trimmed = stringValue.trim();
      if (trimmed.isEmpty()) {
        return false;
      }

      for (int i = 0; i < trimmed.length(); i++) {
        if (!Character.isDigit(trimmed.charAt(i))) {
          return false;
        }
      }

      return true;
    }

    /**
     * Reads the trimmed stored string, or uses the fallback when the handle or its value is null,
     * and parses it as a BigInteger. Example: " 3000000 " yields 3000000. A value that does not
     * parse logs a warning and returns the parsed fallback instead.
     */
    private static BigInteger getConfiguredEuPerTick(ForgeConfigSpec.ConfigValue<String> configValue, String fallbackValue) {
      String rawValue = fallbackValue;
      if (configValue != null && configValue.get() != null) {
        rawValue = configValue.get().trim();
      }

      try {
        // The clamp to zero keeps the rate non-negative even if a signed value got past the
        // validator.
        return new BigInteger(rawValue).max(BigInteger.ZERO);
      } catch (NumberFormatException exception) {
        WMP.LOGGER.warn("[WMP] Invalid EU/t config value '{}', fallback to {}", rawValue, fallbackValue);
        return new BigInteger(fallbackValue);
      }
    }
  }
}
