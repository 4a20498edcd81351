/*
 * Bridges EU-counted storage to Mekanism's strict-energy capability through reflection, converting
 * amounts with the EU_TO_J factor. The first isLoaded call checks the mod list and resolves the
 * capability, FloatingLong, Action and handler methods into static fields. The public methods call
 * isLoaded before touching Mekanism. pushMekEnergy offers stored EU to neighbouring block entities
 * one direction at a time. chargeItem fills an item's handler within an EU budget, and
 * readMachineStoredEnergy sums a machine's containers back into EU. Reflection errors are caught
 * in each call and turn into a zero or unchanged result.
 */
package com.pelrotor.compat;

import com.pelrotor.WMP;
import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;

public class MekanismEnergyHelper {

    public static final String MEK_MOD_ID = "mekanism";
    // Joules per EU
    public static final BigDecimal EU_TO_J = BigDecimal.valueOf(WatermelonGeneratorBlockEntity.EU_TO_J);
    /**
     * Null means the mod list has not been checked yet; initReflection sets it to false when a
     * lookup fails, so later calls skip Mekanism entirely.
     */
    private static Boolean mekLoaded = null;
    /**
     * Kept as Object so this class loads without Mekanism present; each use casts it to
     * Capability<Object>.
     */
    private static Object energyHandlerCap = null;
    private static Method insertMethod = null;
    private static Class<?> floatingLongClass = null;
    private static Class<?> actionClass = null;
    /**
     * The EXECUTE constant handed to every insertEnergy call made here.
     */
    private static Object actionExecute = null;
    private static Method parseFloatingLongMethod = null;
    private static Method doubleValueMethod = null;
    private static Method getEnergyContainerCountMethod = null;
    private static Method getEnergyMethod = null;

    public static boolean isLoaded() {
        if (mekLoaded == null) {
            mekLoaded = ModList.get().isLoaded(MEK_MOD_ID);
            // Runs only on the first call, because mekLoaded is non-null afterwards; if it fails
            // it flips mekLoaded to false, so the return below reports false.
            if (mekLoaded) initReflection();
        }
        return Boolean.TRUE.equals(mekLoaded);
    }

    // Mekanism is only reached through reflection so it stays an optional dependency.
    private static void initReflection() {
        // Any missing class, field or method throws into the catch; fields resolved before the
        // failure stay set, but mekLoaded being false stops callers from reaching them.
        try {
            Class<?> capClass = Class.forName("mekanism.common.capabilities.Capabilities");
            Field f = capClass.getField("STRICT_ENERGY");
            energyHandlerCap = f.get(null);
            floatingLongClass = Class.forName("mekanism.api.math.FloatingLong");
            actionClass = Class.forName("mekanism.api.Action");
            actionExecute = actionClass.getField("EXECUTE").get(null);

            Class<?> handlerClass = Class.forName("mekanism.api.energy.IStrictEnergyHandler");
            insertMethod = handlerClass.getMethod("insertEnergy", floatingLongClass, actionClass);
            getEnergyContainerCountMethod = handlerClass.getMethod("getEnergyContainerCount");
            getEnergyMethod = handlerClass.getMethod("getEnergy", int.class);
            parseFloatingLongMethod = floatingLongClass.getMethod("parseFloatingLong", String.class);
            doubleValueMethod = floatingLongClass.getMethod("doubleValue");

            WMP.LOGGER.info("[WMP] Mekanism detected, J compat enabled.");
        } catch (Exception e) {
            WMP.LOGGER.warn("[WMP] Mekanism reflection init failed: {}", e.getMessage());
            mekLoaded = false;
        }
    }

    /**
     * Tries all six directions and then the unsided query, answering true at the first present
     * capability; a throwing lookup counts as no capability.
     */
    public static boolean hasUsableEnergyCapability(BlockEntity blockEntity) {
        if (blockEntity == null || !isLoaded() || energyHandlerCap == null) return false;
        try {
            @SuppressWarnings("unchecked")
            Capability<Object> cap = (Capability<Object>) energyHandlerCap;
            for (Direction dir : Direction.values()) {
                LazyOptional<Object> opt = blockEntity.getCapability(cap, dir);
                if (opt.isPresent()) return true;
            }
            LazyOptional<Object> noSideOpt = blockEntity.getCapability(cap, null);
            return noSideOpt.isPresent();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns the EU still left after offering it to neighbours, or the input unchanged when
     * Mekanism is unavailable or the amount is not positive.
     */
    public static BigInteger pushMekEnergy(Level level, BlockPos pos, BigInteger storedEU) {
        if (level == null || pos == null) return BigInteger.ZERO;
        if (!isLoaded() || energyHandlerCap == null) return storedEU;
        if (storedEU == null || storedEU.signum() <= 0) return storedEU;

        BigInteger remainingEU = storedEU.max(BigInteger.ZERO);

        for (Direction dir : Direction.values()) {
            if (remainingEU.signum() <= 0) break;
            BlockEntity neighbor = level.m_7702_(pos.m_121945_(dir));
            if (neighbor == null) continue;

            // A neighbour whose lookup or insert throws is skipped, and remainingEU keeps its
            // value from before that neighbour.
            try {
                @SuppressWarnings("unchecked")
                Capability<Object> cap = (Capability<Object>) energyHandlerCap;
                LazyOptional<Object> opt = neighbor.getCapability(cap, dir.m_122424_());
                if (!opt.isPresent()) continue;
                Object handler = opt.orElse(null);
                if (handler == null) continue;

                BigInteger beforeEU = remainingEU;
                // Converts the whole remaining amount to joules each time; with a factor of 4, 100
                // EU is offered as 400 J.
                BigDecimal joules = new BigDecimal(beforeEU).multiply(EU_TO_J, java.math.MathContext.DECIMAL128);
                // toPlainString keeps the decimal free of exponent notation before it is parsed
                // into a FloatingLong.
                Object joulesFL = parseFloatingLongMethod.invoke(null, joules.toPlainString());
                Object remain = insertMethod.invoke(handler, joulesFL, actionExecute);
                double remainJ = (double) doubleValueMethod.invoke(remain);

                // Leftover joules go back to EU and are truncated: with a factor of 4, 30 J left
                // is 7.5 EU, kept as 7, so the half EU counts as delivered.
                BigDecimal remainEUDecimal = BigDecimal.valueOf(remainJ).divide(EU_TO_J, java.math.MathContext.DECIMAL128);
                BigInteger afterEU = remainEUDecimal.toBigInteger().max(BigInteger.ZERO);
                // Caps the result so a handler reporting more left over than it was offered can
                // never raise the stored amount.
                if (afterEU.compareTo(beforeEU) > 0) {
                    afterEU = beforeEU;
                }
                remainingEU = afterEU;
            } catch (Exception ignored) {
            }
        }

        return remainingEU.max(BigInteger.ZERO);
    }

    /**
     * Returns the EU consumed by the charge, not the amount left, so callers subtract it from
     * their own store.
     */
    public static BigInteger chargeItem(ItemStack stack, BigInteger euBudget) {
        if (!isLoaded() || energyHandlerCap == null) return BigInteger.ZERO;
        if (stack == null || stack.m_41619_()) return BigInteger.ZERO;
        if (euBudget == null || euBudget.signum() <= 0) return BigInteger.ZERO;

        try {
            @SuppressWarnings("unchecked")
            Capability<Object> cap = (Capability<Object>) energyHandlerCap;
            LazyOptional<Object> opt = stack.getCapability(cap);
            if (!opt.isPresent()) return BigInteger.ZERO;
            Object handler = opt.orElse(null);
            if (handler == null) return BigInteger.ZERO;

            BigDecimal jouleBudgetDecimal = new BigDecimal(euBudget).multiply(EU_TO_J, java.math.MathContext.DECIMAL128);
            if (jouleBudgetDecimal.signum() <= 0) return BigInteger.ZERO;

            Object jouleBudgetFL = parseFloatingLongMethod.invoke(null, jouleBudgetDecimal.toPlainString());
            Object remain = insertMethod.invoke(handler, jouleBudgetFL, actionExecute);
            double remainJ = (double) doubleValueMethod.invoke(remain);

            BigDecimal remainJDecimal = BigDecimal.valueOf(remainJ);
            // The leftover comes back as a double, so the used amount is the exact budget minus
            // that double.
            BigDecimal usedJDecimal = jouleBudgetDecimal.subtract(remainJDecimal, java.math.MathContext.DECIMAL128);
            if (usedJDecimal.signum() <= 0) return BigInteger.ZERO;

            BigDecimal usedEUDecimal = usedJDecimal.divide(EU_TO_J, java.math.MathContext.DECIMAL128);
            BigInteger usedEU = usedEUDecimal.toBigInteger();
            // Rounds the used amount up: with a factor of 4, 10 J used is 2.5 EU and is billed as
            // 3, then capped at euBudget below.
            if (usedEUDecimal.compareTo(new BigDecimal(usedEU)) > 0) {
                usedEU = usedEU.add(BigInteger.ONE);
            }
            if (usedEU.compareTo(euBudget) > 0) usedEU = euBudget;
            return usedEU.max(BigInteger.ZERO);
        } catch (Exception ignored) {
            return BigInteger.ZERO;
        }
    }

    public static boolean hasEnergyCapability(BlockEntity blockEntity) {
        return hasUsableEnergyCapability(blockEntity);
    }

    /**
     * Returns the first direction whose handler holds a positive total, falling back to the
     * unsided handler; empty sides read as zero and do not stop the search.
     */
    public static BigInteger readMachineStoredEnergy(BlockEntity blockEntity) {
        if (blockEntity == null) return BigInteger.ZERO;
        if (!isLoaded() || energyHandlerCap == null || getEnergyContainerCountMethod == null || getEnergyMethod == null) {
            return BigInteger.ZERO;
        }

        try {
            @SuppressWarnings("unchecked")
            Capability<Object> cap = (Capability<Object>) energyHandlerCap;
            for (Direction dir : Direction.values()) {
                LazyOptional<Object> opt = blockEntity.getCapability(cap, dir);
                // An absent capability yields null here, which readHandlerEnergy turns into zero.
                BigInteger energy = readHandlerEnergy(opt.orElse(null));
                if (energy.signum() > 0) return energy;
            }
            LazyOptional<Object> noSideOpt = blockEntity.getCapability(cap, null);
            return readHandlerEnergy(noSideOpt.orElse(null));
        } catch (Exception ignored) {
            return BigInteger.ZERO;
        }
    }

    /**
     * Sums every container's energy as doubles at DECIMAL128 precision and converts the total to
     * EU, truncating any fraction.
     */
    private static BigInteger readHandlerEnergy(Object handler) {
        if (handler == null || getEnergyContainerCountMethod == null || getEnergyMethod == null || doubleValueMethod == null) {
            return BigInteger.ZERO;
        }
        try {
            Object countObj = getEnergyContainerCountMethod.invoke(handler);
            // A non-numeric or negative count gives zero iterations and so a zero result.
            int count = countObj instanceof Number number ? Math.max(0, number.intValue()) : 0;
            BigDecimal totalJoules = BigDecimal.ZERO;
            for (int i = 0; i < count; i++) {
                Object floating = getEnergyMethod.invoke(handler, i);
                if (floating == null) continue;
                double joules = (double) doubleValueMethod.invoke(floating);
                if (joules > 0.0D) {
                    totalJoules = totalJoules.add(BigDecimal.valueOf(joules), java.math.MathContext.DECIMAL128);
                }
            }
            if (totalJoules.signum() <= 0) return BigInteger.ZERO;
            BigDecimal euDecimal = totalJoules.divide(EU_TO_J, java.math.MathContext.DECIMAL128);
            return euDecimal.toBigInteger().max(BigInteger.ZERO);
        } catch (Exception ignored) {
            return BigInteger.ZERO;
        }
    }
}
