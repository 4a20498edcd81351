/*
 * Spends a given EU budget charging the stacks a player is carrying, and returns how much of the
 * budget was used, without taking anything from a balance. chargeOwnerItems resolves the owner,
 * then collectChargeTargets gathers candidate stacks from the vanilla inventory lists, Curios
 * slots found by reflection, and ServiceLoader providers, in that order. Each stack is then
 * offered the remaining budget as Forge Energy, then GT EU, then Mekanism energy. The Curios
 * reflection handles are static and shared across calls. They are filled lazily by
 * isCuriosAvailable, which must succeed before any of them is invoked.
 */
package com.pelrotor.compat;

import com.pelrotor.api.IPlayerChargeInventoryProvider;
import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;
import com.pelrotor.config.WMPConfig;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fml.ModList;

public class WirelessChargeHelper {

    private static final String CURIOS_MOD_ID = "curios";

    /**
     * Tri-state flag: null until the mod list is checked, then whether Curios is loaded. After the
     * first reflection attempt it instead records whether that attempt worked, so one failed
     * lookup turns Curios collection off for the rest of the process.
     */
    private static Boolean curiosLoaded = null;
    private static boolean curiosInitTried = false;

    /**
     * These reflective handles are set only by initCuriosReflection. They stay null until
     * isCuriosAvailable has returned true once, which is why every Curios path checks that method
     * first.
     */
    private static Method curiosGetInventoryMethod = null;
    private static Method curiosGetCuriosMethod = null;
    private static Method curiosStacksGetStacksMethod = null;
    private static Method curiosStacksGetCosmeticStacksMethod = null;
    private static Method itemHandlerGetSlotsMethod = null;
    private static Method itemHandlerGetStackInSlotMethod = null;

    private WirelessChargeHelper() {
    }

    /**
     * 无线充电服务器核心入口。
     *
     * 给所有者身上的可充电物品补充电力，返回实际使用的 EU。
     *
     * 本方法不会从用户余额中扣钱，只负责“把给定的 EU 预算发给物品”。
     */
    public static BigInteger chargeOwnerItems(ServerLevel level, UUID ownerUUID, BigInteger euBudget) {
        // A null argument or a zero or negative budget returns zero before any lookup. The later
        // loop can therefore assume a positive budget.
        if (level == null || ownerUUID == null || euBudget == null || euBudget.signum() <= 0) {
            return BigInteger.ZERO;
        }

        if (!WMPConfig.SERVER.wirelessChargingEnabled.get()) {
            return BigInteger.ZERO;
        }

        // Only an owner returned by this lookup is charged. A null result or a failure of either
        // status check returns zero, so offline owners use none of the budget.
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(ownerUUID);
        if (player == null || player.m_213877_() || !player.m_6084_()) {
            return BigInteger.ZERO;
        }

        List<ItemStack> targets = collectChargeTargets(player);
        if (targets.isEmpty()) {
            return BigInteger.ZERO;
        }

        // remainingEU always shrinks by exactly what each helper reports and is clamped at zero.
        // As a result, usedEU never exceeds euBudget as long as the helpers stay within the amount
        // they are offered.
        BigInteger remainingEU = euBudget.max(BigInteger.ZERO);
        BigInteger usedEU = BigInteger.ZERO;

        // The budget is shared across stacks in collection order, so main-inventory stacks are
        // served before armour, offhand, Curios and provider stacks. A later stack gets only what
        // earlier ones left.
        for (ItemStack stack : targets) {
            if (remainingEU.signum() <= 0) {
                break;
            }

            if (stack == null || stack.m_41619_()) {
                continue;
            }

            // 1) 先给 Forge Energy 物品充电。
            //    注意：Forge Energy 内部有 int 限制，单次最多约 2147483647 FE。
            BigInteger usedOnFE = chargeFE(stack, remainingEU);
            if (usedOnFE.signum() > 0) {
                usedEU = usedEU.add(usedOnFE);
                remainingEU = remainingEU.subtract(usedOnFE).max(BigInteger.ZERO);
            }

            if (remainingEU.signum() <= 0) {
                break;
            }

            // 2) 再给 GT EU 物品充电。
            BigInteger usedOnEU = GTEnergyHelper.chargeEUItem(stack, remainingEU);
            if (usedOnEU.signum() > 0) {
                usedEU = usedEU.add(usedOnEU);
                remainingEU = remainingEU.subtract(usedOnEU).max(BigInteger.ZERO);
            }

            if (remainingEU.signum() <= 0) {
                break;
            }

            // 3) 最后给 Mekanism 能量物品充电。
            BigInteger usedOnMek = MekanismEnergyHelper.chargeItem(stack, remainingEU);
            if (usedOnMek.signum() > 0) {
                usedEU = usedEU.add(usedOnMek);
                remainingEU = remainingEU.subtract(usedOnMek).max(BigInteger.ZERO);
            }
        }

        // The max is a floor only, because usedEU is a sum of positive amounts.
        return usedEU.max(BigInteger.ZERO);
    }

    /**
     * 给 Forge Energy 物品充电，返回折算后实际使用的 EU。
     */
    private static BigInteger chargeFE(ItemStack stack, BigInteger euBudget) {
        if (stack == null || stack.m_41619_() || euBudget == null || euBudget.signum() <= 0) {
            return BigInteger.ZERO;
        }

        // Stacks without the energy capability, or whose storage refuses input, cost nothing and
        // fall through to the GT and Mekanism attempts.
        IEnergyStorage energy = stack.getCapability(ForgeCapabilities.ENERGY)
                .orElse(null);

        if (energy == null || !energy.canReceive()) {
            return BigInteger.ZERO;
        }

        /*
         * 1 EU = 4 FE
         *
         * 这里先把 EU 预算换成 FE。
         * Forge Energy 接口单次只能用 int，所以最多接收 2147483647 FE。
         */
        BigInteger feBudget = euBudget.multiply(BigInteger.valueOf(WatermelonGeneratorBlockEntity.EU_TO_FE));
        if (feBudget.signum() <= 0) {
            return BigInteger.ZERO;
        }

        // The clamp keeps the int conversion from wrapping. For example, a budget of 1,000,000,000
        // EU becomes 4,000,000,000 FE and is cut to 2147483647 FE, so at most 536870912 EU can be
        // charged per stack in one call.
        int receivableFE = feBudget.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();

        if (receivableFE <= 0) {
            return BigInteger.ZERO;
        }

        // Passing false makes this a real insertion, so the accepted amount is already in the item
        // when it is converted back to EU.
        int acceptedFE = energy.receiveEnergy(receivableFE, false);
        if (acceptedFE <= 0) {
            return BigInteger.ZERO;
        }

        BigInteger acceptedFEBI = BigInteger.valueOf(acceptedFE);
        BigInteger usedEU = acceptedFEBI.divide(BigInteger.valueOf(WatermelonGeneratorBlockEntity.EU_TO_FE));

        // 不是 4 的倍数时，向上取整，避免 FE 已经进入物品但 EU 少扣。
        if (acceptedFEBI.mod(BigInteger.valueOf(WatermelonGeneratorBlockEntity.EU_TO_FE)).signum() != 0) {
            usedEU = usedEU.add(BigInteger.ONE);
        }

        return usedEU.max(BigInteger.ZERO);
    }

    /**
     * 收集需要充电的候选物品。
     *
     * 依次收集原版背包、Curios 饰品栏和外部提供者的物品，按对象去重。
     */
    private static List<ItemStack> collectChargeTargets(ServerPlayer player) {
        List<ItemStack> result = new ArrayList<>();
        // An identity-based set, so two distinct stacks with equal contents are both kept. Only
        // the same object reached through two sources is skipped.
        Set<ItemStack> seen = Collections.newSetFromMap(new IdentityHashMap<>());

        collectVanillaTargets(player, result, seen);
        collectCuriosTargets(player, result, seen);
        collectExternalTargets(player, result, seen);

        return result;
    }

    private static void collectVanillaTargets(ServerPlayer player, List<ItemStack> result, Set<ItemStack> seen) {
        // 主背包
        for (ItemStack stack : player.m_150109_().f_35974_) {
            addUnique(result, seen, stack);
        }

        // 护甲
        for (ItemStack stack : player.m_150109_().f_35975_) {
            addUnique(result, seen, stack);
        }

        // 副手
        for (ItemStack stack : player.m_150109_().f_35976_) {
            addUnique(result, seen, stack);
        }

        // 当前手持物
        addUnique(result, seen, player.m_21205_());
    }

    /**
     * 通过反射遍历 CuriosApi -> curios map -> 各槽位的物品处理器（含装饰栏）。
     */
    private static void collectCuriosTargets(ServerPlayer player, List<ItemStack> result, Set<ItemStack> seen) {
        if (!isCuriosAvailable()) {
            return;
        }

        try {
            // A null receiver is used because the method is invoked statically. The result is
            // handled as a generic object exposing isPresent and get.
            Object optional = curiosGetInventoryMethod.invoke(null, player);
            if (optional == null) {
                return;
            }

            // The lookup is by name on the runtime class of the returned object, so this works as
            // long as that class has public no-argument isPresent and get methods.
            Method isPresentMethod = optional.getClass().getMethod("isPresent");
            boolean present = (boolean) isPresentMethod.invoke(optional);
            if (!present) {
                return;
            }

            Method getMethod = optional.getClass().getMethod("get");
            Object curiosHandler = getMethod.invoke(optional);

            if (curiosHandler == null) {
                return;
            }

            Object curiosMapObj = curiosGetCuriosMethod.invoke(curiosHandler);
            // Anything other than a Map ends Curios collection quietly. Each map value is expected
            // to be a stacks handler.
            if (!(curiosMapObj instanceof Map<?, ?> curiosMap)) {
                return;
            }

            for (Object value : curiosMap.values()) {
                addCurioStacksReflective(value, result, seen);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void addCurioStacksReflective(Object stacksHandler, List<ItemStack> result, Set<ItemStack> seen) {
        if (stacksHandler == null) {
            return;
        }

        // Normal and cosmetic handlers are read in separate try blocks, so a failure reading one
        // still lets the other be collected.
        try {
            Object normalHandler = curiosStacksGetStacksMethod.invoke(stacksHandler);
            addItemHandlerStacksReflective(normalHandler, result, seen);
        } catch (Throwable ignored) {
        }

        try {
            Object cosmeticHandler = curiosStacksGetCosmeticStacksMethod.invoke(stacksHandler);
            addItemHandlerStacksReflective(cosmeticHandler, result, seen);
        } catch (Throwable ignored) {
        }
    }

    private static void addItemHandlerStacksReflective(Object itemHandler, List<ItemStack> result, Set<ItemStack> seen) {
        if (itemHandler == null) {
            return;
        }

        try {
            // A failure partway through the slots stops this handler but keeps the slots already
            // added.
            int slots = (int) itemHandlerGetSlotsMethod.invoke(itemHandler);
            for (int i = 0; i < slots; i++) {
                Object obj = itemHandlerGetStackInSlotMethod.invoke(itemHandler, i);
                if (obj instanceof ItemStack stack) {
                    addUnique(result, seen, stack);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void collectExternalTargets(ServerPlayer player, List<ItemStack> result, Set<ItemStack> seen) {
        try {
            // Providers are discovered again on every call. One try wraps the whole loop, so an
            // exception from one provider skips every provider after it.
            for (IPlayerChargeInventoryProvider provider : ServiceLoader.load(IPlayerChargeInventoryProvider.class)) {
                if (provider == null) {
                    continue;
                }

                List<ItemStack> stacks = provider.getChargeableStacks(player);
                if (stacks == null || stacks.isEmpty()) {
                    continue;
                }

                for (ItemStack stack : stacks) {
                    addUnique(result, seen, stack);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 检测并初始化 Curios 反射。
     */
    private static boolean isCuriosAvailable() {
        // The mod list is queried once. A false result is cached, so later calls return without
        // attempting reflection.
        if (curiosLoaded == null) {
            curiosLoaded = ModList.get().isLoaded(CURIOS_MOD_ID);
        }

        if (!Boolean.TRUE.equals(curiosLoaded)) {
            return false;
        }

        // Reflection is attempted at most once, even if it fails. The flag is set before the
        // attempt.
        if (!curiosInitTried) {
            curiosInitTried = true;
            curiosLoaded = initCuriosReflection();
        }

        return Boolean.TRUE.equals(curiosLoaded);
    }

    /**
     * Returns false if any class or method is missing. Fields assigned before the failure keep
     * their values but are never used, because curiosLoaded becomes false.
     */
    private static boolean initCuriosReflection() {
        try {
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Class<?> curiosHandlerClass = Class.forName("top.theillusivec4.curios.api.type.inventory.ICuriosItemHandler");
            Class<?> curiosStacksHandlerClass = Class.forName("top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler");
            Class<?> itemHandlerClass = Class.forName("net.minecraftforge.items.IItemHandler");

            curiosGetInventoryMethod = curiosApiClass.getMethod("getCuriosInventory", LivingEntity.class);
            curiosGetCuriosMethod = curiosHandlerClass.getMethod("getCurios");
            curiosStacksGetStacksMethod = curiosStacksHandlerClass.getMethod("getStacks");
            curiosStacksGetCosmeticStacksMethod = curiosStacksHandlerClass.getMethod("getCosmeticStacks");
            itemHandlerGetSlotsMethod = itemHandlerClass.getMethod("getSlots");
            itemHandlerGetStackInSlotMethod = itemHandlerClass.getMethod("getStackInSlot", int.class);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void addUnique(List<ItemStack> list, Set<ItemStack> visited, ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }

        // The set's add result decides insertion, so list order follows first sighting.
        if (visited.add(stack)) {
            list.add(stack);
        }
    }
}
