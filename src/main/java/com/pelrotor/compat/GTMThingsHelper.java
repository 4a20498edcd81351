/*
 * Adds EU to a player's entry in another mod's global wireless energy map, reaching that mod only
 * through reflection. isLoaded caches the mod-list check. On its first call after the mod is
 * found, isReady runs initReflection, which resolves a saved-data class with
 * getOrCreate(ServerLevel) and an optional setDirty, plus a storage class with a public static
 * GlobalEnergy field. injectEnergyToOwnerGrid then fetches the saved data, adds the amount to the
 * map value under the owner UUID and calls setDirty when present. Failures in lookup and injection
 * are caught, logged and reported as zero injected.
 */
package com.pelrotor.compat;

import com.pelrotor.WMP;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.ModList;

/**
 * Reflection-based compatibility with GTM Things.
 * Injects energy into each player's wireless energy grid.
 */
public final class GTMThingsHelper {
    public static final String GTMTHINGS_MOD_ID = "gtmthings";

    /**
     * Null until the first isLoaded call, which caches the mod-list answer so later calls skip the
     * lookup.
     */
    private static Boolean loaded = null;
    /**
     * Set at the start of initReflection and never cleared, so a failed lookup is not retried;
     * reflectionReady records whether the lookup succeeded.
     */
    private static boolean reflectionTried = false;
    private static boolean reflectionReady = false;

    private static Class<?> wirelessSavedDataClass = null;
    private static Class<?> globalVariableStorageClass = null;
    private static Method getOrCreateMethod = null;
    private static Method setDirtyMethod = null;
    private static Field globalEnergyField = null;

    private GTMThingsHelper() {
    }

    public static boolean isLoaded() {
        if (loaded == null) {
            loaded = ModList.get().isLoaded(GTMTHINGS_MOD_ID);
            WMP.LOGGER.info("[WMP][GTMThings] mod loaded check: modId={}, loaded={}",
                    GTMTHINGS_MOD_ID, loaded);
        }
        return Boolean.TRUE.equals(loaded);
    }

    public static boolean isReady() {
        if (!isLoaded()) {
            return false;
        }
        if (!reflectionTried) {
            initReflection();
        }
        return reflectionReady;
    }

    private static void initReflection() {
        reflectionTried = true;
        reflectionReady = false;

        try {
            wirelessSavedDataClass = tryClass(
                    "com.hepdd.gtmthings.data.WirelessEnergySavaedData"
            );
            globalVariableStorageClass = tryClass(
                    "com.hepdd.gtmthings.api.misc.GlobalVariableStorage"
            );

            if (wirelessSavedDataClass == null) {
                WMP.LOGGER.warn("[WMP][GTMThings] failed to find class: com.hepdd.gtmthings.data.WirelessEnergySavaedData");
                return;
            }

            if (globalVariableStorageClass == null) {
                WMP.LOGGER.warn("[WMP][GTMThings] failed to find class: com.hepdd.gtmthings.api.misc.GlobalVariableStorage");
                return;
            }

            // Looked up as a public method taking one ServerLevel; inject invokes it with a null
            // receiver, so it has to be static.
            getOrCreateMethod = tryMethod(
                    wirelessSavedDataClass,
                    "getOrCreate",
                    ServerLevel.class
            );

            setDirtyMethod = tryMethod(
                    wirelessSavedDataClass,
                    "setDirty"
            );

            // getField finds only public fields, inherited ones included; inject reads it with a
            // null receiver, so it has to be static as well.
            globalEnergyField = tryField(
                    globalVariableStorageClass,
                    "GlobalEnergy"
            );

            // setDirtyMethod is left out of this check: without it, injection still updates the
            // map but skips setDirty on the saved data.
            if (getOrCreateMethod == null || globalEnergyField == null) {
                WMP.LOGGER.warn("[WMP][GTMThings] reflection incomplete. dataClass={}, globalStorageClass={}, getOrCreateMethod={}, setDirtyMethod={}, globalEnergyField={}",
                        wirelessSavedDataClass,
                        globalVariableStorageClass,
                        getOrCreateMethod,
                        setDirtyMethod,
                        globalEnergyField
                );
                return;
            }

            reflectionReady = true;
            WMP.LOGGER.info("[WMP][GTMThings] compat initialized. dataClass={}, globalStorageClass={}, getOrCreateMethod={}, setDirtyMethod={}, globalEnergyField={}",
                    wirelessSavedDataClass.getName(),
                    globalVariableStorageClass.getName(),
                    getOrCreateMethod,
                    setDirtyMethod,
                    globalEnergyField
            );

        } catch (Throwable t) {
            WMP.LOGGER.warn("[WMP][GTMThings] reflection init failed: {}", t.toString());
            reflectionReady = false;
        }
    }

    public static BigInteger injectEnergyToOwnerGrid(ServerLevel level, UUID ownerUUID, BigInteger amountEU) {
        // Zero, negative or null input injects nothing and reports zero before any reflection is
        // attempted.
        if (level == null || ownerUUID == null || amountEU == null || amountEU.signum() <= 0) {
            return BigInteger.ZERO;
        }

        if (!isReady()) {
            return BigInteger.ZERO;
        }

        try {
            // The map itself comes from the static field, so in this method the saved data is used
            // only as the receiver for setDirty.
            Object savedData = getOrCreateMethod.invoke(null, level);
            if (savedData == null) {
                WMP.LOGGER.warn("[WMP][GTMThings] getOrCreate returned null savedData");
                return BigInteger.ZERO;
            }

            Object energyMapObj = globalEnergyField.get(null);
            // The pattern binds rawMap only when the field holds a Map; any other value, null
            // included, ends the call with zero.
            if (!(energyMapObj instanceof Map<?, ?> rawMap)) {
                WMP.LOGGER.warn("[WMP][GTMThings] GlobalEnergy is not a Map: {}",
                        energyMapObj == null ? "null" : energyMapObj.getClass().getName());
                return BigInteger.ZERO;
            }

            @SuppressWarnings("unchecked")
            Map<Object, Object> energyMap = (Map<Object, Object>) rawMap;

            // Example: if the owner holds Long 500 and the amount is 250, oldEnergy is 500 and
            // BigInteger 750 is stored, replacing the Long.
            Object oldValue = energyMap.get(ownerUUID);
            BigInteger oldEnergy = toBigInteger(oldValue);
            BigInteger newEnergy = oldEnergy.add(amountEU);

            energyMap.put(ownerUUID, newEnergy);

            if (setDirtyMethod != null) {
                setDirtyMethod.invoke(savedData);
            }

            WMP.LOGGER.debug("[WMP][GTMThings] injected {} EU to owner {}, old={}, new={}",
                    amountEU, ownerUUID, oldEnergy, newEnergy);

            // Reports the full requested amount, since nothing here clips it.
            return amountEU;

        } catch (Throwable t) {
            // Any throw from the reflective calls, the map or setDirty lands here; a put that has
            // already happened is not undone.
            WMP.LOGGER.warn("[WMP][GTMThings] inject failed for owner {}: {}",
                    ownerUUID, t.toString());
            return BigInteger.ZERO;
        }
    }

    private static Class<?> tryClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Method tryMethod(Class<?> clazz, String name, Class<?>... params) {
        try {
            Method m = clazz.getMethod(name, params);
            m.setAccessible(true);
            return m;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Field tryField(Class<?> clazz, String name) {
        try {
            Field f = clazz.getField(name);
            f.setAccessible(true);
            return f;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Converts whatever the map stored into a non-negative BigInteger. Null gives 0, and other
     * Numbers pass through longValue, so a Double 2.9 becomes 2 and a Long -5 becomes 0. Anything
     * else is parsed from its string form, giving 0 when it cannot be parsed.
     */
    private static BigInteger toBigInteger(Object value) {
        if (value == null) {
            return BigInteger.ZERO;
        }
        if (value instanceof BigInteger bi) {
            return bi.max(BigInteger.ZERO);
        }
        if (value instanceof Number n) {
            return BigInteger.valueOf(n.longValue()).max(BigInteger.ZERO);
        }
        try {
            return new BigInteger(String.valueOf(value)).max(BigInteger.ZERO);
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }
    }
}
