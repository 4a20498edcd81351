/*
 * Defines fifteen voltage tiers as three parallel arrays indexed by tier, with VOLTAGES filled by
 * the static initializer. Tier lookups clamp out-of-range indices to the nearest end instead of
 * throwing. A tier can also be derived from a voltage, and there are display formatters for large
 * BigInteger amounts. Every formatter that takes a BigInteger renders null, zero or negative input
 * as "0".
 */
package com.pelrotor.compat;

import java.math.BigInteger;

public final class VoltageHelper {

    private VoltageHelper() {}

    /**
     * Its length sets the tier count; TIER_TAG_NAMES and VOLTAGES are read with the same index, so
     * all three must keep the same order and length.
     */
    public static final String[] TIER_NAMES = {
            "ULV",
            "LV",
            "MV",
            "HV",
            "EV",
            "IV",
            "LuV",
            "ZPM",
            "UV",
            "UHV",
            "UEV",
            "UIV",
            "UXV",
            "OpV",
            "MAX"
    };

    public static final String[] TIER_TAG_NAMES = {
            "ulv",
            "lv",
            "mv",
            "hv",
            "ev",
            "iv",
            "luv",
            "zpm",
            "uv",
            "uhv",
            "uev",
            "uiv",
            "uxv",
            "opv",
            "max"
    };

    public static final BigInteger[] VOLTAGES = new BigInteger[TIER_NAMES.length];

    // Each tier's voltage is four times the previous one, starting at 8 EU.
    static {
        // Tier 0 is 8, tier 1 is 32 and tier 2 is 128, up to tier 14 at 2^31.
        BigInteger current = BigInteger.valueOf(8L);
        for (int i = 0; i < TIER_NAMES.length; i++) {
            VOLTAGES[i] = current;
            current = current.multiply(BigInteger.valueOf(4L));
        }
    }

    public static int getMaxTier() {
        return TIER_NAMES.length - 1;
    }

    public static boolean isValidTier(int tier) {
        return tier >= 0 && tier < TIER_NAMES.length;
    }

    /**
     * Tier -3 becomes 0 and tier 20 becomes 14, so the getters below never index out of bounds.
     */
    public static int clampTier(int tier) {
        if (tier < 0) return 0;
        if (tier >= TIER_NAMES.length) return getMaxTier();
        return tier;
    }

    public static BigInteger getVoltage(int tier) {
        return VOLTAGES[clampTier(tier)];
    }

    public static String getTierName(int tier) {
        return TIER_NAMES[clampTier(tier)];
    }

    public static String getTierTagName(int tier) {
        return TIER_TAG_NAMES[clampTier(tier)];
    }

    /**
     * Picks the highest tier whose voltage does not exceed the input: 100 passes 8 and 32 but not
     * 128, giving tier 1; anything below 8 gives 0. The early break relies on VOLTAGES ascending.
     */
    public static int getTierFromVoltage(BigInteger voltage) {
        if (voltage == null || voltage.signum() <= 0) return 0;
        int best = 0;
        for (int i = 0; i < VOLTAGES.length; i++) {
            if (voltage.compareTo(VOLTAGES[i]) >= 0) best = i;
            else break;
        }
        return best;
    }

    public static int getTierFromEU(BigInteger euPerTick) {
        return getTierFromVoltage(euPerTick);
    }

    /**
     * Numbers of up to six digits print as-is; longer ones keep the first four digits truncated,
     * not rounded: 1234567 gives "1.234×10^6", and 1000000 trims to "1×10^6".
     */
    public static String toScientific(BigInteger value) {
        if (value == null || value.signum() <= 0) return "0";
        String s = value.toString();
        if (s.length() <= 6) return s;
        int exp = s.length() - 1;
        StringBuilder mantissa = new StringBuilder();
        mantissa.append(s.charAt(0));
        if (s.length() > 1) {
            mantissa.append('.');
            mantissa.append(s, 1, Math.min(4, s.length()));
        }
        while (mantissa.length() > 1 && mantissa.charAt(mantissa.length() - 1) == '0') {
            mantissa.deleteCharAt(mantissa.length() - 1);
        }
        if (mantissa.length() > 1 && mantissa.charAt(mantissa.length() - 1) == '.') {
            mantissa.deleteCharAt(mantissa.length() - 1);
        }
        return mantissa + "\u00D710^" + exp;
    }

    public static String toFullGrouped(BigInteger value) {
        if (value == null || value.signum() <= 0) return "0";
        String s = value.toString();
        StringBuilder sb = new StringBuilder(s);
        // Inserts a comma every three digits counting from the right, so 1234567 becomes
        // "1,234,567"; stopping at i > 0 avoids a leading comma.
        for (int i = sb.length() - 3; i > 0; i -= 3) {
            sb.insert(i, ',');
        }
        return sb.toString();
    }

    public static String formatCompact(BigInteger value) {
        if (value == null || value.signum() <= 0) return "0";
        BigInteger[] units = {
                BigInteger.TEN.pow(24), BigInteger.TEN.pow(21), BigInteger.TEN.pow(18),
                BigInteger.TEN.pow(15), BigInteger.TEN.pow(12), BigInteger.TEN.pow(9),
                BigInteger.TEN.pow(6),  BigInteger.TEN.pow(3)
        };
        String[] suffixes = {"Y", "Z", "E", "P", "T", "G", "M", "K"};
        // Units run largest first, so the first match is the biggest suffix that fits; 1999999
        // truncates to "1.99M", 1500000 strips to "1.5M", and values under 1000 print plainly.
        for (int i = 0; i < units.length; i++) {
            if (value.compareTo(units[i]) >= 0) {
                java.math.BigDecimal v = new java.math.BigDecimal(value);
                java.math.BigDecimal d = new java.math.BigDecimal(units[i]);
                java.math.BigDecimal result = v.divide(d, 2, java.math.RoundingMode.DOWN);
                return result.stripTrailingZeros().toPlainString() + suffixes[i];
            }
        }
        return value.toString();
    }

    public static String formatEngineering(BigInteger value, int significantDigits) {
        if (value == null || value.signum() <= 0) return "0";
        // 123456 with 3 digits rounds half-up to 1.23E+5 and prints as "123E+3", keeping the
        // exponent a multiple of three.
        if (significantDigits < 1) significantDigits = 3;
        java.math.BigDecimal bd = new java.math.BigDecimal(value)
                .round(new java.math.MathContext(significantDigits, java.math.RoundingMode.HALF_UP));
        return bd.toEngineeringString();
    }

    /**
     * Tier 1 with 2 amps gives "2A LV (32 EU)"; out-of-range tiers are clamped by the getters.
     */
    public static String formatGTLine(int tier, long amps) {
        return amps + "A " + getTierName(tier) + " (" + getVoltage(tier) + " EU)";
    }
}
