// Stand-in for Mekanism's FloatingLong (the mod is not available here): a non-negative amount of joules with decimals.
package mekanism.api.math;

import java.math.BigDecimal;

public final class FloatingLong {
    private final BigDecimal value;

    private FloatingLong(BigDecimal value) {
        this.value = value.max(BigDecimal.ZERO);
    }

    public static FloatingLong parseFloatingLong(String text) {
        return new FloatingLong(new BigDecimal(text));
    }

    public double doubleValue() {
        return value.doubleValue();
    }
}
