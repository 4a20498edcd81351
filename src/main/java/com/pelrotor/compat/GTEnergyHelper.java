/*
 * Connects a block entity that stores EU as a BigInteger to GregTech's energy API without
 * compiling against it. isLoaded asks ModList once, and on the first positive answer
 * initReflection resolves the container interface, the capability objects and the methods into
 * static fields that every other method reads, so isLoaded must run before any of those fields are
 * trusted. pushGTEnergyAdaptive and receiveMachineEnergy send energy to block entities by invoking
 * acceptEnergyFromNetwork reflectively, and chargeEUItem charges electric items the same way.
 * getGTCapability exposes the generator itself through a dynamic proxy that only outputs. The
 * circuit helpers turn an item into a voltage tier through tags or IntCircuitBehaviour.
 */
package com.pelrotor.compat;

import com.pelrotor.WMP;
import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;

/**
 * 西瓜发电机与 GregTech EU 能量系统的兼容层。
 * <p>
 * 这里做的是兼容层，不是直接写死所有 GregTech 内部实现：
 * 所有 GregTech 类、方法和 capability 都通过反射查找。
 */
public final class GTEnergyHelper {

    /**
     * Used both for the ModList load check and as the value compared against tag ids in the
     * circuit helpers, so the two always agree on which mod counts.
     */
    public static final String GT_MOD_ID = "gtceu";

    // 状态表：key -> 上次记录的推送状态，用于“状态变化才提示”
    private static final Map<String, String> LAST_PUSH_STATE = new HashMap<>();

    /**
     * Only static members exist, so no instance is ever needed.
     */
    private GTEnergyHelper() {
    }

    /**
     * 智能能量推送。
     * 电压取自身电压与对方输入电压中较小者，电流受存量和对方输入电流共同限制。
     *
     * @param level     世界
     * @param pos       发电机位置
     * @param storedEU  当前储存的EU
     * @param voltTier  自身电压等级
     * @return 发送后剩余的EU
     */
    public static BigInteger pushGTEnergyAdaptive(Level level, BlockPos pos, BigInteger storedEU, int voltTier) {
        //检查有内容、数值有效
        if (level == null || pos == null || storedEU == null || storedEU.signum() <= 0) {
            // A null or non-positive storedEU gives zero. A null level or pos with a positive
            // storedEU returns storedEU unchanged, so 500 stays 500 and nothing is pushed.
            return BigInteger.ZERO.max(storedEU == null ? BigInteger.ZERO : storedEU);
        }

        // 定期清理日志缓存
        cleanupLogCaches(level);

        // GT 未加载，直接返回原电量。
        if (!isLoaded()) {
            // This call must come before the reflection fields are read, because its first call is
            // what fills them; with GT absent the energy is simply kept.
            return storedEU;
        }
        // 反射未就绪时不推送。
        if (iEnergyContainerClass == null || energyContainerCapability == null || acceptEnergyFromNetworkMethod == null) {
            // All three of the capability, the container class and acceptEnergyFromNetwork are
            // required to push at all; the other reflected methods are optional and get defaults
            // below.
            debugLogCooldown(level, "reflection_not_ready", GT_LOG_COOLDOWN_TICKS,
                    "[WMP][GT] smart push skipped: reflection not ready. containerClass={}, capability={}, acceptMethod={}",
                    iEnergyContainerClass, energyContainerCapability, acceptEnergyFromNetworkMethod);
            return storedEU;
        }

        // 自身电压等级换算成 long 电压上限。
        BigInteger selfMaxVoltageBI = VoltageHelper.getVoltage(voltTier);
        // VoltageHelper turns the tier into a voltage; a null or non-positive voltage means the
        // tier gives nothing to push at.
        if (selfMaxVoltageBI == null || selfMaxVoltageBI.signum() <= 0) {
            debugLogCooldown(level, "invalid_volt_tier_" + voltTier, GT_LOG_COOLDOWN_TICKS,
                    "[WMP][GT] smart push skipped: invalid voltTier={}, voltage={}", voltTier, selfMaxVoltageBI);
            return storedEU;
        }
        long selfMaxVoltage;
        try {
            // min caps the voltage at Long.MAX_VALUE first, so longValueExact fits in a long; the
            // catch keeps the same cap as its fallback.
            selfMaxVoltage = selfMaxVoltageBI.min(BigInteger.valueOf(Long.MAX_VALUE)).longValueExact();
        } catch (Throwable ignored) {
            selfMaxVoltage = Long.MAX_VALUE;
        }

        // 遍历6个面
        for (Direction dir : Direction.values()) {
            // 没能量就不循环了
            if (storedEU.signum() <= 0) {
                // Once storedEU reaches zero the remaining directions are not queried at all.
                break;
            }
            // 目标位置的方块
            BlockPos targetPos = pos.m_121945_(dir);//当前方块相邻方块
            BlockEntity target = level.m_7702_(targetPos);//相邻方块实体
            // The key joins a position string and a direction string, and is used as a suffix for
            // every log-cache key below, so each target side has its own cooldown and its own
            // state entry.
            String targetKey = makeTargetKey(targetPos, dir);//目标Key

            // A direction without a block entity is logged and skipped; it costs no energy.
            if (target == null) {
                debugLogCooldown(level, "no_be_" + targetKey, GT_LOG_COOLDOWN_TICKS,
                        "[WMP][GT] no block entity at {} side {}", targetPos, dir);
                continue;
            }

            String targetClassName = target.getClass().getName();//目标类名

            // Everything reflective for this side sits in one try; any Throwable, including a
            // failure thrown by GregTech's own method and wrapped by invoke, is caught below and
            // the loop goes on to the next direction.
            try {
                @SuppressWarnings("unchecked")
                Capability<Object> gtCap = (Capability<Object>) energyContainerCapability;

                // 注意传进去的面方向要反过来
                LazyOptional<Object> opt = target.getCapability(gtCap, dir.m_122424_());

                //该方块不接受能量，记录日志
                if (!opt.isPresent()) {
                    // Repeated calls against a side with no capability log this only once, because
                    // debugLogStateChange compares against the last state stored for the key.
                    debugLogStateChange("state_" + targetKey, "no_cap",
                            "[WMP][GT] target {} at {} side {} has no GT capability", targetClassName, targetPos, dir);
                    continue;
                }

                // orElse(null) is read only after isPresent was true, but a provider can still
                // hand back null, hence the second check.
                Object container = opt.orElse(null);
                if (container == null) {
                    debugLogCooldown(level, "null_container_" + targetKey, GT_LOG_COOLDOWN_TICKS,
                            "[WMP][GT] target {} at {} side {} returned null GT container", targetClassName, targetPos, dir);
                    continue;
                }

                // --- 关键步骤 1：确认对方这一面能否输入 ---
                boolean canInput = true;
                // If inputsEnergy was not resolved, or returns something other than a Boolean,
                // canInput stays true and the side is tried anyway.
                if (inputsEnergyMethod != null) {
                    Object result = inputsEnergyMethod.invoke(container, dir.m_122424_());
                    if (result instanceof Boolean b) {
                        canInput = b;
                    }
                }
                if (!canInput) {
                    debugLogStateChange("state_" + targetKey, "cannot_input",
                            "[WMP][GT] target {} at {} side {} cannot input energy", targetClassName, targetPos, dir);
                    continue;
                }

                // --- 关键步骤 2：智能换算电流 ---
                // 读取对方的输入电压限制
                long targetInputVoltage = selfMaxVoltage; // 默认尝试拉满
                // Without getInputVoltage the target is assumed to take our full voltage; a
                // negative reading is floored to 0 and then skips the side below.
                if (getInputVoltageMethod != null) {
                    Object result = getInputVoltageMethod.invoke(container);
                    if (result instanceof Number n) {
                        targetInputVoltage = Math.max(0L, n.longValue());
                    }
                }

                // 读取对方的输入电流限制
                long targetInputAmperage = Long.MAX_VALUE;
                // Without getInputAmperage the current cap is Long.MAX_VALUE, so only the stored
                // energy limits the amps.
                if (getInputAmperageMethod != null) {
                    Object result = getInputAmperageMethod.invoke(container);
                    if (result instanceof Number n) {
                        targetInputAmperage = Math.max(0L, n.longValue());
                    }
                }

                // 如果对方电压报0或者电流报0，说明它虽然 inputsEnergy 通过了，但暂时不能吃电，跳过
                if (targetInputVoltage <= 0L || targetInputAmperage <= 0L) {
                    // Zero from either limit means the side passed inputsEnergy but cannot take
                    // power right now; it is logged under both the cooldown and the state key.
                    debugLogCooldown(level, "invalid_limits_" + targetKey, GT_LOG_COOLDOWN_TICKS,
                            "[WMP][GT] target {} at {} side {} invalid input limits: voltage={}, amperage={}",
                            targetClassName, targetPos, dir, targetInputVoltage, targetInputAmperage);
                    debugLogStateChange("state_" + targetKey, "invalid_limits",
                            "[WMP][GT] target {} at {} side {} cannot accept due to invalid limits", targetClassName, targetPos, dir);
                    continue;
                }


                // 发射电压：选 (我们的电压) 和 (对方的输入电压) 中较小的那个
                long safeVoltage = Math.min(selfMaxVoltage, targetInputVoltage);
                // safeVoltage is the smaller of the two voltages, so our own 128 V against a
                // target limit of 32 V sends at 32 V.
                if (safeVoltage <= 0L) {
                    debugLogStateChange("state_" + targetKey, "safe_voltage_zero",
                            "[WMP][GT] target {} at {} side {} has non-positive safe voltage", targetClassName, targetPos, dir);
                    continue;
                }
                BigInteger safeVoltageBI = BigInteger.valueOf(safeVoltage);

                // 计算电流：按当前存量最多能发出的电流
                BigInteger maxPossibleAmpsBI = storedEU.divide(safeVoltageBI);

                // Integer division drops the remainder: 1000 EU at 32 V gives 31 amps, while 20 EU
                // at 32 V gives 0 and this side is skipped without calling the target.
                if (maxPossibleAmpsBI.signum() <= 0) {
                    // EU太少，连1A都凑不齐
                    debugLogStateChange("state_" + targetKey, "not_enough_energy",
                            "[WMP][GT] not enough stored EU to push to {} at {} side {}", targetClassName, targetPos, dir);
                    continue;
                }

                // 正式限制电流：既不能超过我们有的，也不能超过对方吃的
                long stockLimitedAmps = maxPossibleAmpsBI.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0
                        ? Long.MAX_VALUE
                        : maxPossibleAmpsBI.longValue();

                // The affordable amps are capped at Long.MAX_VALUE before narrowing so longValue
                // cannot wrap; then the target's limit applies, so 31 affordable against a 2 A
                // limit sends 2 A.
                long amperage = Math.min(stockLimitedAmps, targetInputAmperage);

                if (amperage <= 0L) {
                    debugLogStateChange("state_" + targetKey, "amperage_zero",
                            "[WMP][GT] target {} at {} side {} final amperage is 0", targetClassName, targetPos, dir);
                    continue;
                }

                // --- 关键步骤 3：发射！---
                debugLogCooldown(level, "trying_push_" + targetKey, GT_LOG_COOLDOWN_TICKS,
                        "[WMP][GT] trying smart push to {} at {} side {} with {}A @ {}EU (target limit: {}A @ {}EU)",
                        targetClassName, targetPos, dir, amperage, safeVoltage, targetInputAmperage, targetInputVoltage);

                // The reversed direction, the voltage and the amperage go to
                // acceptEnergyFromNetwork, and its return value is read as the amps the target
                // actually took.
                Object accepted = acceptEnergyFromNetworkMethod.invoke(
                        container,
                        dir.m_122424_(),
                        safeVoltage,
                        amperage
                );

                // Long and other Number returns are both read; any other return, including null,
                // counts as 0 A taken.
                long acceptedAmps = 0L;
                if (accepted instanceof Long l) acceptedAmps = l;
                else if (accepted instanceof Number n) acceptedAmps = n.longValue();

                // 防止返回脏数据
                acceptedAmps = Math.max(0L, Math.min(acceptedAmps, amperage));

                // acceptedAmps was clamped to the range 0 to amperage, so a bad return cannot
                // deduct more than was offered. Continuing the example, 2 A at 32 V deducts 64 EU
                // and 1000 becomes 936, which later directions see.
                if (acceptedAmps > 0L) {
                    // 扣除消耗的EU = 实际电流 * 电压
                    BigInteger used = safeVoltageBI.multiply(BigInteger.valueOf(acceptedAmps));
                    storedEU = storedEU.subtract(used);
                    // Since acceptedAmps is at most storedEU divided by safeVoltage, used never
                    // exceeds storedEU; the zero floor is a last guard.
                    if (storedEU.signum() < 0) {
                        storedEU = BigInteger.ZERO;
                    }

                    // 同一个目标连续正常推送时，状态只提示一次，避免刷屏。
                    debugLogStateChange("state_" + targetKey, "pushing",
                            "[WMP][GT] now pushing power to {} at {} side {}", targetClassName, targetPos, dir);
                    debugLogCooldown(level, "push_success_" + targetKey, GT_LOG_COOLDOWN_TICKS,
                            "[WMP][GT] smart pushed {}A @ {}EU to {} at {} side {}",
                            acceptedAmps, safeVoltage, targetClassName, targetPos, dir);
                } else {
                    // 对方本次没有接收，继续尝试其他面
                    debugLogStateChange("state_" + targetKey, "accepted_zero",
                            "[WMP][GT] target {} at {} side {} stopped accepting power", targetClassName, targetPos, dir);
                    // A side that takes nothing leaves storedEU untouched and the loop tries the
                    // next direction.
                    debugLogCooldown(level, "accept_zero_" + targetKey, GT_LOG_COOLDOWN_TICKS,
                            "[WMP][GT] target {} at {} side {} accepted 0A", targetClassName, targetPos, dir);
                }

            } catch (Throwable t) {
                // A failure on one side is logged under the target's keys; storedEU keeps whatever
                // earlier sides already deducted.
                debugLogStateChange("state_" + targetKey, "error",
                        "[WMP][GT] push error on {} at {} side {}", targetClassName, targetPos, dir);
                debugLogCooldown(level, "push_error_" + targetKey, GT_LOG_COOLDOWN_TICKS,
                        "[WMP][GT] smart push failed to {} at {} side {}: {}", targetClassName, targetPos, dir, t.toString());
            }
        }

        // The result is the energy left after all sides, never negative; the caller is expected to
        // store it back.
        return storedEU.max(BigInteger.ZERO);
    }

    // ----------------------------------------------------------------
    // 以下是辅助方法
    // ----------------------------------------------------------------

    private static String makeTargetKey(BlockPos pos, Direction dir) {
        // The key has the form position text, a bar, then direction text, so the same block
        // reached from two directions gets two keys.
        return pos.m_123344_() + "|" + dir.m_122433_();
    }

    /**
     * With GT_DEBUG_LOG false, as declared, this returns at once and LOG_COOLDOWN never grows.
     * Otherwise a key logs at most once per cooldownTicks of game time: logged at tick 1000 with a
     * cooldown of 100, it stays silent until tick 1100.
     */
    private static void debugLogCooldown(Level level, String key, long cooldownTicks, String message, Object... args) {
        if (!GT_DEBUG_LOG) {
            return;
        }
        // A null level gives no game time to compare against, so nothing is logged.
        if (level == null) {
            return;
        }
        long now = level.m_46467_();
        Long last = LOG_COOLDOWN.get(key);
        if (last != null && now - last < cooldownTicks) {
            return;
        }
        LOG_COOLDOWN.put(key, now);
        WMP.LOGGER.info(message, args);
    }

    /**
     * Logs only when the new state differs from the last one stored for the key, so a target that
     * keeps reporting "pushing" logs once; it needs no level, unlike the cooldown helper.
     */
    private static void debugLogStateChange(String key, String newState, String message, Object... args) {
        if (!GT_DEBUG_LOG) {
            return;
        }
        String oldState = LAST_PUSH_STATE.get(key);
        if (oldState == null || !oldState.equals(newState)) {
            LAST_PUSH_STATE.put(key, newState);
            WMP.LOGGER.info(message, args);
        }
    }

    /**
     * Cleaning happens only on a call whose game time is an exact multiple of
     * GT_LOG_CLEAN_INTERVAL: time 2400 cleans, 2401 does not, so a call must land on that tick for
     * anything to be removed.
     */
    private static void cleanupLogCaches(Level level) {
        if (level == null) {
            return;
        }
        long now = level.m_46467_();
        if (now % GT_LOG_CLEAN_INTERVAL != 0) {
            return;
        }

        // Removal goes through the iterator so entries can be dropped while the map is being
        // walked; an entry logged more than GT_LOG_CACHE_TTL_TICKS ago is discarded.
        var cooldownIt = LOG_COOLDOWN.entrySet().iterator();
        while (cooldownIt.hasNext()) {
            var entry = cooldownIt.next();
            if (now - entry.getValue() > GT_LOG_CACHE_TTL_TICKS) {
                cooldownIt.remove();
            }
        }

        // 状态表随清理周期整体清空。
        // Clearing the state table every interval means a state-change message can appear again
        // once per interval even if the state has not changed.
        LAST_PUSH_STATE.clear();
    }

    /**
     * Three states: null before the first isLoaded call, then the cached ModList answer;
     * initReflection can turn it to false if it throws.
     */
    private static Boolean gtLoaded = null;

    // ================= 缓存的反射信息 =================

    private static Class<?> iEnergyContainerClass = null;
    /**
     * Holds the static capability object read from a GregTech class; it is kept as Object and cast
     * to Capability where used, and getGTCapability compares against it by identity.
     */
    private static Object energyContainerCapability = null;
    /**
     * acceptEnergyFromNetwork is the only container method whose absence stops pushing; the next
     * three are optional and each caller supplies its own default when they are null.
     */
    private static Method acceptEnergyFromNetworkMethod = null;
    private static Method inputsEnergyMethod = null;
    private static Method getInputVoltageMethod = null;
    private static Method getInputAmperageMethod = null;

    /**
     * Used only by the circuit helpers; null leaves them with the tag checks alone.
     */
    private static Class<?> intCircuitBehaviourClass = null;

    /**
     * Filled from whichever of several item energy interface names loads first.
     */
    private static Class<?> iItemEnergyContainerClass = null;
    private static Object itemEnergyContainerCapability = null;
    /**
     * Each item method field holds the first of several candidate names that resolves, or null
     * when none does.
     */
    private static Method itemGetEnergyStoredMethod = null;
    private static Method itemGetEnergyCapacityMethod = null;
    private static Method itemChargeMethod = null;
    private static Method itemCanReceiveMethod = null;

    // 冷却表：key -> 上次提示 tick
    private static final Map<String, Long> LOG_COOLDOWN = new HashMap<>();
    /**
     * A cooldown of 100 game ticks between repeats of the same log key.
     */
    private static final long GT_LOG_COOLDOWN_TICKS = 100L;
    /**
     * Cooldown entries older than this are dropped during a cleaning pass.
     */
    private static final long GT_LOG_CACHE_TTL_TICKS = 1200L; // 60秒未使用自动清理
    /**
     * Cleaning runs only on game times divisible by this value.
     */
    private static final long GT_LOG_CLEAN_INTERVAL = 1200L;  // 每60秒清理一次
    /**
     * With this false, both logging helpers return at once and neither map is written.
     */
    private static final boolean GT_DEBUG_LOG = false;

    /**
     * The ModList lookup happens only once; later calls return the cached answer even if
     * reflection found nothing, and initReflection runs only on the first call that sees GregTech
     * loaded.
     */
    public static boolean isLoaded() {
        if (gtLoaded == null) {
            gtLoaded = ModList.get().isLoaded(GT_MOD_ID);
            if (Boolean.TRUE.equals(gtLoaded)) initReflection();
        }
        return Boolean.TRUE.equals(gtLoaded);
    }

    private static void initReflection() {
        try {
            // tryClass and tryMethod return null instead of throwing, so one missing piece leaves
            // its own field null without stopping the lookups that follow.
            iEnergyContainerClass = tryClass("com.gregtechceu.gtceu.api.capability.IEnergyContainer");
            iItemEnergyContainerClass = tryClass("com.gregtechceu.gtceu.api.capability.IElectricItem");
            // IElectricItem is tried in two packages, then IEnergyItem; the first name that loads
            // is used for all item-side lookups.
            if (iItemEnergyContainerClass == null) {
                iItemEnergyContainerClass = tryClass("com.gregtechceu.gtceu.api.item.capability.IElectricItem");
            }
            if (iItemEnergyContainerClass == null) {
                iItemEnergyContainerClass = tryClass("com.gregtechceu.gtceu.api.capability.IEnergyItem");
            }

            // All method fields are reset to null first, so a failed lookup below leaves null
            // rather than an earlier value.
            acceptEnergyFromNetworkMethod = null;
            inputsEnergyMethod = null;
            getInputVoltageMethod = null;
            getInputAmperageMethod = null;
            itemGetEnergyStoredMethod = null;
            itemGetEnergyCapacityMethod = null;
            itemChargeMethod = null;
            itemCanReceiveMethod = null;

            if (iEnergyContainerClass != null) {
                // getMethod matches parameter types exactly, so the signature must be a Direction
                // and two primitive longs, matching the order of arguments passed in
                // pushGTEnergyAdaptive and receiveMachineEnergy.
                acceptEnergyFromNetworkMethod = tryMethod(
                        iEnergyContainerClass,
                        "acceptEnergyFromNetwork",
                        Direction.class,
                        long.class,
                        long.class
                );
                inputsEnergyMethod = tryMethod(iEnergyContainerClass, "inputsEnergy", Direction.class);
                getInputVoltageMethod = tryMethod(iEnergyContainerClass, "getInputVoltage");
                getInputAmperageMethod = tryMethod(iEnergyContainerClass, "getInputAmperage");
            }

            if (iItemEnergyContainerClass != null) {
                // getCharge is tried before getEnergyStored, and for capacity getMaxCharge,
                // getEnergyCapacity and getMaxCapacity in that order.
                itemGetEnergyStoredMethod = tryMethod(iItemEnergyContainerClass, "getCharge");
                if (itemGetEnergyStoredMethod == null) {
                    itemGetEnergyStoredMethod = tryMethod(iItemEnergyContainerClass, "getEnergyStored");
                }
                itemGetEnergyCapacityMethod = tryMethod(iItemEnergyContainerClass, "getMaxCharge");
                if (itemGetEnergyCapacityMethod == null) {
                    itemGetEnergyCapacityMethod = tryMethod(iItemEnergyContainerClass, "getEnergyCapacity");
                }
                if (itemGetEnergyCapacityMethod == null) {
                    itemGetEnergyCapacityMethod = tryMethod(iItemEnergyContainerClass, "getMaxCapacity");
                }

                // The four-parameter charge is tried before the two-parameter forms; chargeEUItem
                // picks its call shape from the parameter count of whichever method is found here.
                itemChargeMethod = tryMethod(
                        iItemEnergyContainerClass,
                        "charge",
                        long.class,
                        int.class,
                        boolean.class,
                        boolean.class
                );
                if (itemChargeMethod == null) {
                    itemChargeMethod = tryMethod(iItemEnergyContainerClass, "charge", long.class, boolean.class);
                }
                if (itemChargeMethod == null) {
                    itemChargeMethod = tryMethod(iItemEnergyContainerClass, "receiveCharge", long.class, boolean.class);
                }

                // canProvideCharge is the last fallback name, and chargeEUItem does not let a
                // false from that name stop charging.
                itemCanReceiveMethod = tryMethod(iItemEnergyContainerClass, "canReceive");
                if (itemCanReceiveMethod == null) {
                    itemCanReceiveMethod = tryMethod(iItemEnergyContainerClass, "canCharge");
                }
                if (itemCanReceiveMethod == null) {
                    itemCanReceiveMethod = tryMethod(iItemEnergyContainerClass, "canUse");
                }
                if (itemCanReceiveMethod == null) {
                    itemCanReceiveMethod = tryMethod(iItemEnergyContainerClass, "canProvideCharge");
                }
            }

            intCircuitBehaviourClass = tryClass("com.gregtechceu.gtceu.common.item.IntCircuitBehaviour");
            // Both capabilities are read after the classes, since they come from separate holder
            // classes rather than the interfaces found above.
            energyContainerCapability = findEnergyCapability();
            itemEnergyContainerCapability = findItemEnergyCapability();

            // Success is judged only on the three members the block push needs; gaps on the item
            // side alone still produce the info message.
            if (
                    iEnergyContainerClass != null &&
                            energyContainerCapability != null &&
                            acceptEnergyFromNetworkMethod != null
            ) {
                WMP.LOGGER.info(
                        "[WMP][GT] compat initialized. containerClass={}, capabilityClass={}, acceptMethod={}, inputsMethod={}, getInputVoltageMethod={}, getInputAmperageMethod={}, itemContainerClass={}, itemCapabilityClass={}, itemChargeMethod={}",
                        iEnergyContainerClass != null ? iEnergyContainerClass.getName() : "null",
                        energyContainerCapability != null ? energyContainerCapability.getClass().getName() : "null",
                        acceptEnergyFromNetworkMethod,
                        inputsEnergyMethod,
                        getInputVoltageMethod,
                        getInputAmperageMethod,
                        iItemEnergyContainerClass != null ? iItemEnergyContainerClass.getName() : "null",
                        itemEnergyContainerCapability != null ? itemEnergyContainerCapability.getClass().getName() : "null",
                        itemChargeMethod
                );
            } else {
                WMP.LOGGER.warn(
                        "[WMP][GT] reflection incomplete. containerClass={}, capability={}, acceptMethod={}, inputsMethod={}, getInputVoltageMethod={}, getInputAmperageMethod={}, intCircuitClass={}, itemContainerClass={}, itemCapability={}, itemChargeMethod={}",
                        iEnergyContainerClass,
                        energyContainerCapability,
                        acceptEnergyFromNetworkMethod,
                        inputsEnergyMethod,
                        getInputVoltageMethod,
                        getInputAmperageMethod,
                        intCircuitBehaviourClass,
                        iItemEnergyContainerClass,
                        itemEnergyContainerCapability,
                        itemChargeMethod
                );
            }
        } catch (Exception e) {
            // Only an Exception escaping this block marks GregTech as not loaded, which then makes
            // every public method return its fallback.
            WMP.LOGGER.warn("[WMP][GT] reflection init failed: {}", e.getMessage());
            gtLoaded = false;
        }
    }

    /**
     * 向 pos 处的 GT 机器输送能量（受本次预算限制）。
     * <p>
     * 这个模式的关键：
     * - 只对允许作为输入的面（inputsEnergy=true）输电；
     * - 电压、电流取机器自身的输入上限，再按预算限制电流；
     * - 通过 GT 的 acceptEnergyFromNetwork 让机器自己决定接收多少；
     * - 返回机器实际接收的 EU（用 BigInteger 表示）。
     */
    public static BigInteger receiveMachineEnergy(Level level, BlockPos pos, BigInteger euBudget) {
        // Returns the EU that one machine took in this call, not the budget left over; zero covers
        // every missing argument, absent GregTech and incomplete reflection.
        if (level == null || pos == null || euBudget == null || euBudget.signum() <= 0) {
            return BigInteger.ZERO;
        }
        if (!isLoaded()) {
            return BigInteger.ZERO;
        }
        if (iEnergyContainerClass == null || energyContainerCapability == null || acceptEnergyFromNetworkMethod == null) {
            return BigInteger.ZERO;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        // No block entity, or one for which m_58901_ returns true, means nothing is sent.
        if (blockEntity == null || blockEntity.m_58901_()) {
            return BigInteger.ZERO;
        }

        try {
            @SuppressWarnings("unchecked")
            Capability<Object> gtCap = (Capability<Object>) energyContainerCapability;

            // Sides are passed as they are, without reversing, and the method returns after the
            // first side that takes any amps, so at most one side is charged per call.
            for (Direction side : Direction.values()) {
                LazyOptional<Object> opt = blockEntity.getCapability(gtCap, side);
                if (!opt.isPresent()) {
                    continue;
                }

                Object container = opt.orElse(null);
                if (container == null) {
                    continue;
                }

                // 1) 只有 inputsEnergy(side)=true 才向该面输电。
                boolean canInput = true;
                // A failing inputsEnergy call leaves canInput true, and acceptEnergyFromNetwork
                // decides instead.
                if (inputsEnergyMethod != null) {
                    try {
                        Object result = inputsEnergyMethod.invoke(container, side);
                        if (result instanceof Boolean b) {
                            canInput = b;
                        }
                    } catch (Throwable ignored) {
                        // 反射失败时保守放行，后续由 acceptEnergyFromNetwork 自己给出是否接收。
                    }
                }
                if (!canInput) {
                    continue;
                }

                // 2) 读取 GT 机器“输入电压/电流上限”。
                long inputVoltage = 0L;
                // Both limits default to 0 here, so a container lacking either getter, or whose
                // getter throws, is skipped; pushGTEnergyAdaptive instead falls back to its own
                // voltage and an unlimited current.
                if (getInputVoltageMethod != null) {
                    try {
                        Object v = getInputVoltageMethod.invoke(container);
                        if (v instanceof Number n) {
                            inputVoltage = Math.max(0L, n.longValue());
                        }
                    } catch (Throwable ignored) {
                    }
                }

                long inputAmperage = 0L;
                if (getInputAmperageMethod != null) {
                    try {
                        Object a = getInputAmperageMethod.invoke(container);
                        if (a instanceof Number n) {
                            inputAmperage = Math.max(0L, n.longValue());
                        }
                    } catch (Throwable ignored) {
                    }
                }

                if (inputVoltage <= 0L || inputAmperage <= 0L) {
                    continue;
                }

                // 3) 按预算换算可发送的最大电流。
                BigInteger voltageBI = BigInteger.valueOf(inputVoltage);
                // A budget of 500 at an input voltage of 128 affords 3 amps; a budget of 100
                // affords 0 and the side is skipped.
                BigInteger maxAmpsByBudget = euBudget.divide(voltageBI);
                if (maxAmpsByBudget.signum() <= 0) {
                    continue;
                }

                long ampsByBudget = maxAmpsByBudget.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0
                        ? Long.MAX_VALUE
                        : maxAmpsByBudget.longValue();

                // With the machine's 2 A limit and 3 affordable amps, 2 A are offered.
                long ampsToSend = Math.min(inputAmperage, ampsByBudget);
                if (ampsToSend <= 0L) {
                    continue;
                }

                // 4) 正式调用 acceptEnergyFromNetwork 向机器输电。
                Object accepted = acceptEnergyFromNetworkMethod.invoke(container, side, inputVoltage, ampsToSend);
                long acceptedAmps = 0L;
                if (accepted instanceof Long l) {
                    acceptedAmps = l;
                } else if (accepted instanceof Integer i) {
                    acceptedAmps = i.longValue();
                } else if (accepted instanceof Number n) {
                    acceptedAmps = n.longValue();
                }

                // The amps taken are clamped to the range 0 to ampsToSend, so the EU reported can
                // never exceed voltage times amps offered.
                acceptedAmps = Math.max(0L, Math.min(acceptedAmps, ampsToSend));
                if (acceptedAmps <= 0L) {
                    continue;
                }

                // 5) 返回“本次实际接收的 EU”。
                BigInteger usedEU = voltageBI.multiply(BigInteger.valueOf(acceptedAmps));
                // With 1 A taken at 128 V this returns 128 EU; the caller deducts it from its own
                // store.
                return usedEU.max(BigInteger.ZERO);
            }
        } catch (Throwable ignored) {
        }

        // Reached when no side took anything or when any reflective call failed.
        return BigInteger.ZERO;
    }

    /**
     * Holder classes are the outer loop and field names the inner one, and the first non-null
     * static value wins, so the order of both arrays decides which capability is chosen if several
     * exist.
     */
    private static Object findEnergyCapability() {
        String[] candidateClasses = new String[]{
                "com.gregtechceu.gtceu.api.capability.forge.GTCapability",
                "com.gregtechceu.gtceu.api.capability.GTCapability",
                "com.gregtechceu.gtceu.api.capability.GTCapabilityHelper",
                "com.gregtechceu.gtceu.api.capability.GTCapabilities",
                "com.gregtechceu.gtceu.api.capability.GregTechCapabilities",
                "com.gregtechceu.gtceu.common.capability.GTCapability",
                "com.gregtechceu.gtceu.common.capability.GTCapabilityHelper",
                "com.gregtechceu.gtceu.common.capability.GTCapabilities",
                "com.gregtechceu.gtceu.common.capability.GregTechCapabilities"
        };
        String[] candidateFields = new String[]{
                "CAPABILITY_ENERGY_CONTAINER",
                "ENERGY_CONTAINER",
                "ENERGY",
                "CAPABILITY_ENERGY",
                "ENERGY_CONTAINER_CAPABILITY"
        };

        for (String className : candidateClasses) {
            Class<?> clazz = tryClass(className);
            if (clazz == null) {
                continue;
            }
            for (String fieldName : candidateFields) {
                try {
                    Field field = tryField(clazz, fieldName);
                    if (field == null) {
                        continue;
                    }
                    // get(null) reads a static field; an instance field throws here, is caught,
                    // and the next name is tried.
                    Object value = field.get(null);
                    if (value == null) {
                        continue;
                    }
                    WMP.LOGGER.info("[WMP][GT] found energy capability: {}.{} -> {}", className, fieldName, value.getClass().getName());
                    return value;
                } catch (Throwable ignored) {
                }
            }
        }
        WMP.LOGGER.warn("[WMP][GT] failed to locate GT energy capability from known candidates");
        return null;
    }

    /**
     * Same search shape as findEnergyCapability, with item-side field names; the same holder
     * classes are scanned.
     */
    private static Object findItemEnergyCapability() {
        String[] candidateClasses = new String[]{
                "com.gregtechceu.gtceu.api.capability.forge.GTCapability",
                "com.gregtechceu.gtceu.api.capability.GTCapability",
                "com.gregtechceu.gtceu.api.capability.GTCapabilityHelper",
                "com.gregtechceu.gtceu.api.capability.GTCapabilities",
                "com.gregtechceu.gtceu.api.capability.GregTechCapabilities",
                "com.gregtechceu.gtceu.common.capability.GTCapability",
                "com.gregtechceu.gtceu.common.capability.GTCapabilityHelper",
                "com.gregtechceu.gtceu.common.capability.GTCapabilities",
                "com.gregtechceu.gtceu.common.capability.GregTechCapabilities"
        };
        String[] candidateFields = new String[]{
                "CAPABILITY_ELECTRIC_ITEM",
                "ELECTRIC_ITEM",
                "CAPABILITY_ITEM_ELECTRIC",
                "ITEM_ELECTRIC",
                "CAPABILITY_CHARGABLE",
                "CHARGABLE_ITEM",
                "CAPABILITY_ENERGY_ITEM",
                "ENERGY_ITEM"
        };

        for (String className : candidateClasses) {
            Class<?> clazz = tryClass(className);
            if (clazz == null) {
                continue;
            }
            for (String fieldName : candidateFields) {
                try {
                    Field field = tryField(clazz, fieldName);
                    if (field == null) {
                        continue;
                    }
                    Object value = field.get(null);
                    if (value == null) {
                        continue;
                    }
                    WMP.LOGGER.info("[WMP][GT] found item energy capability: {}.{} -> {}", className, fieldName, value.getClass().getName());
                    return value;
                } catch (Throwable ignored) {
                }
            }
        }
        WMP.LOGGER.warn("[WMP][GT] failed to locate GT item energy capability from known candidates");
        return null;
    }

    /**
     * Class.forName also initializes the class; catching Throwable covers linkage errors as well
     * as a missing class.
     */
    private static Class<?> tryClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Field tryField(Class<?> clazz, String name) {
        try {
            // getField finds only public fields, including inherited ones, so non-public fields
            // are never considered.
            Field f = clazz.getField(name);
            f.setAccessible(true);
            return f;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Method tryMethod(Class<?> clazz, String name, Class<?>... params) {
        try {
            // getMethod finds only public methods, including inherited ones, and needs the exact
            // parameter types.
            Method m = clazz.getMethod(name, params);
            m.setAccessible(true);
            return m;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * 判断某物品是否是 GregTech 电路。
     * 先看是否带有 gtceu:circuits/ 下的标签，再尝试 GregTech 的
     * IntCircuitBehaviour.hasConfiguration 判断。
     */
    public static boolean isCircuit(ItemStack stack) {
        // Null or empty stacks are never circuits.
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        try {
            // The tag test compares one part of each tag id with GT_MOD_ID and checks the other
            // for a circuits/ prefix; any failure here falls through to the reflective check.
            boolean hasCircuitTag = stack.m_204131_().anyMatch(tag ->
                    GT_MOD_ID.equals(tag.f_203868_().m_135827_())
                            && tag.f_203868_().m_135815_().startsWith("circuits/"));
            if (hasCircuitTag) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        // The reflective fallback needs both GregTech and the IntCircuitBehaviour class.
        if (!isLoaded() || intCircuitBehaviourClass == null) {
            return false;
        }
        try {
            // The method is looked up on every call rather than cached; it is invoked statically
            // with a null receiver, and a non-Boolean result counts as false.
            Method m = tryMethod(intCircuitBehaviourClass, "hasConfiguration", ItemStack.class);
            if (m == null) {
                return false;
            }
            Object result = m.invoke(null, stack);
            if (result instanceof Boolean b) {
                return b;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * 根据电路物品算出对应的电压等级。
     * 优先按 gtceu:circuits/&lt;等级名&gt; 标签匹配 VoltageHelper.TIER_TAG_NAMES 的下标；
     * 否则取 IntCircuitBehaviour.getConfiguration() - 1，并用 VoltageHelper.clampTier 限制范围。
     */
    public static int getCircuitVoltageTier(ItemStack circuit) {
        if (circuit == null || circuit.m_41619_()) {
            return 0;
        }
        // Non-circuits return tier 0, which cannot be told apart from a circuit of the lowest
        // tier.
        if (!isCircuit(circuit)) {
            return 0;
        }
        // The tier is the index of the first name in TIER_TAG_NAMES whose full circuits/ path
        // matches a tag, compared case-insensitively, so the array order fixes the tier numbering.
        for (int i = 0; i < VoltageHelper.TIER_TAG_NAMES.length; i++) {
            String expectedPath = "circuits/" + VoltageHelper.TIER_TAG_NAMES[i];
            try {
                boolean matched = circuit.m_204131_().anyMatch(tag ->
                        GT_MOD_ID.equals(tag.f_203868_().m_135827_())
                                && expectedPath.equalsIgnoreCase(tag.f_203868_().m_135815_()));
                if (matched) {
                    return i;
                }
            } catch (Throwable ignored) {
            }
        }
        // Without the class, a circuit whose tags matched no tier name falls back to 0.
        if (!isLoaded() || intCircuitBehaviourClass == null) {
            return 0;
        }
        try {
            // GregTech: IntCircuitBehaviour.getConfiguration(ItemStack) : int
            Method m = tryMethod(intCircuitBehaviourClass, "getConfiguration", ItemStack.class);
            if (m == null) {
                return 0;
            }
            // A configuration of 3 gives raw tier 2, and 1 or 0 both give 0, before clampTier
            // limits the result to VoltageHelper's range; a non-Integer result gives 0.
            Object result = m.invoke(null, circuit);
            if (result instanceof Integer config) {
                // tier = getConfiguration() - 1，且不小于 0。
                int rawTier = Math.max(0, config - 1);

                // 把 tier 限制到 VoltageHelper 允许的范围。
                return VoltageHelper.clampTier(rawTier);
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * 返回电路物品的堆叠数量，非电路返回 0。
     */
    public static int getCircuitCount(ItemStack circuit) {
        if (circuit == null || circuit.m_41619_()) {
            return 0;
        }
        if (!isCircuit(circuit)) {
            return 0;
        }
        // The count is floored at zero, so the result is never negative.
        return Math.max(0, circuit.m_41613_());
    }

    /**
     * 电路电压等级对应的显示名称。
     */
    public static String getCircuitTierName(ItemStack circuit) {
        // A non-circuit maps to the name of tier 0.
        return VoltageHelper.getTierName(getCircuitVoltageTier(circuit));
    }

    /**
     * Like the name, a non-circuit yields tier 0's voltage.
     */
    public static BigInteger getCircuitVoltage(ItemStack circuit) {
        return VoltageHelper.getVoltage(getCircuitVoltageTier(circuit));
    }

    /**
     * Returns the EU actually put into the item, at most the budget and at most Long.MAX_VALUE;
     * every failure or missing piece returns zero.
     */
    public static BigInteger chargeEUItem(ItemStack stack, BigInteger euBudget) {
        if (stack == null || stack.m_41619_()) {
            return BigInteger.ZERO;
        }
        if (euBudget == null || euBudget.signum() <= 0) {
            return BigInteger.ZERO;
        }
        if (!isLoaded()) {
            return BigInteger.ZERO;
        }
        if (itemEnergyContainerCapability == null || iItemEnergyContainerClass == null) {
            return BigInteger.ZERO;
        }

        try {
            @SuppressWarnings("unchecked")
            Capability<Object> itemCap = (Capability<Object>) itemEnergyContainerCapability;
            // Items are asked for the capability without a side.
            LazyOptional<Object> opt = stack.getCapability(itemCap);
            if (!opt.isPresent()) {
                return BigInteger.ZERO;
            }

            Object electricItem = opt.orElse(null);
            if (electricItem == null) {
                return BigInteger.ZERO;
            }

            // 先问“这个物品现在能不能收电”，防止无意义调用。
            if (itemCanReceiveMethod != null) {
                try {
                    Object canReceiveResult = itemCanReceiveMethod.invoke(electricItem);
                    if (canReceiveResult instanceof Boolean b) {
                        // A false answer stops charging, except when the resolved method is
                        // canProvideCharge, whose false is ignored and charging goes ahead.
                        if (!b && !"canProvideCharge".equals(itemCanReceiveMethod.getName())) {
                            return BigInteger.ZERO;
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            long requestEU;
            // Budgets beyond the long range are capped at Long.MAX_VALUE, so a huge BigInteger
            // budget still asks for the most one call can carry.
            if (euBudget.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
                requestEU = Long.MAX_VALUE;
            } else {
                requestEU = euBudget.longValue();
            }
            if (requestEU <= 0L) {
                return BigInteger.ZERO;
            }

            if (itemChargeMethod == null) {
                return BigInteger.ZERO;
            }

            // The parameter count chooses the call shape; any count other than four or two returns
            // zero.
            Class<?>[] params = itemChargeMethod.getParameterTypes();
            long acceptedEU = 0L;

            if (params.length == 4) {
                // 四参版：先模拟再执行，避免超预算写入。
                Object simulated = itemChargeMethod.invoke(electricItem, requestEU, Integer.MAX_VALUE, true, true);
                long simulatedEU = numberToLong(simulated);
                if (simulatedEU <= 0L) {
                    return BigInteger.ZERO;
                }
                Object executed = itemChargeMethod.invoke(electricItem, simulatedEU, Integer.MAX_VALUE, true, false);
                acceptedEU = numberToLong(executed);
            } else if (params.length == 2) {
                // 两参版：先模拟再执行。
                Object simulated = itemChargeMethod.invoke(electricItem, requestEU, true);
                long simulatedEU = numberToLong(simulated);
                if (simulatedEU <= 0L) {
                    return BigInteger.ZERO;
                }
                Object executed = itemChargeMethod.invoke(electricItem, simulatedEU, false);
                acceptedEU = numberToLong(executed);
            } else {
                return BigInteger.ZERO;
            }

            // Negative results are floored at zero and then treated as nothing charged.
            acceptedEU = Math.max(0L, acceptedEU);
            if (acceptedEU <= 0L) {
                return BigInteger.ZERO;
            }
            // Even if the item reports more than was offered, the result is clamped to requestEU.
            if (acceptedEU > requestEU) {
                acceptedEU = requestEU;
            }
            return BigInteger.valueOf(acceptedEU);
        } catch (Throwable ignored) {
            return BigInteger.ZERO;
        }
    }

    /**
     * Long and Integer are unpacked directly, other Number types narrowed to long, and anything
     * else, including null, gives zero.
     */
    private static long numberToLong(Object result) {
        if (result instanceof Long l) {
            return l;
        }
        if (result instanceof Integer i) {
            return i.longValue();
        }
        if (result instanceof Number n) {
            return n.longValue();
        }
        return 0L;
    }

    /**
     * Same behaviour as pushGTEnergyAdaptive, with no separate unlimited logic.
     */
    public static BigInteger pushGTEnergyUnlimited(Level level, BlockPos pos, BigInteger storedEU, int voltTier) {
        return pushGTEnergyAdaptive(level, pos, storedEU, voltTier);
    }

    /**
     * Also forwards to pushGTEnergyAdaptive unchanged.
     */
    public static BigInteger pushGTEnergy(Level level, BlockPos pos, BigInteger storedEU, int voltTier) {
        return pushGTEnergyAdaptive(level, pos, storedEU, voltTier);
    }

    /**
     * 为西瓜发电机提供 GT 的能量容器 capability。
     * <p>
     * 只有请求的 cap 正是 GT 的能量容器 capability 时才返回一个动态代理适配器。
     */
    public static <T> LazyOptional<T> getGTCapability(Capability<T> cap, WatermelonGeneratorBlockEntity be) {
        // Returns empty unless GregTech is loaded and both the capability and the container
        // interface were resolved.
        if (be == null) return LazyOptional.empty();
        if (!isLoaded()) return LazyOptional.empty();
        if (energyContainerCapability == null || iEnergyContainerClass == null) {
            return LazyOptional.empty();
        }

        // 只响应 GT 的能量容器 capability
        // This is an identity comparison against the capability object found by reflection.
        if (cap != energyContainerCapability) {
            return LazyOptional.empty();
        }

        // 构造一个动态代理来承载 IEnergyContainer 的方法调用，避免与 GregTech 的内部类直接耦合
        Object adapter = createGTEnergyAdapter(be);
        if (adapter == null) {
            return LazyOptional.empty();
        }
        // A new proxy is built on every matching request, and the unchecked cast to T holds
        // because cap was identical to the container capability.
        return LazyOptional.of(() -> (T) adapter);
    }

    /**
     * The proxy implements only the container interface, using that interface's class loader, and
     * reads be live on every call rather than copying values.
     */
    @SuppressWarnings("unchecked")
    private static Object createGTEnergyAdapter(WatermelonGeneratorBlockEntity be) {
        if (be == null || iEnergyContainerClass == null) return null;
        try {
            return Proxy.newProxyInstance(
                    iEnergyContainerClass.getClassLoader(),
                    new Class<?>[]{iEnergyContainerClass},
                    (proxy, method, args) -> {
                        // Calls are dispatched by method name alone, so overloads sharing a name
                        // get the same answer.
                        String name = method.getName();
                        return switch (name) {
                            // The adapter only outputs: inputsEnergy is false, both input limits
                            // are 0 and acceptEnergyFromNetwork always reports 0 amps taken.
                            case "inputsEnergy" -> false;
                            case "outputsEnergy" -> true;
                            case "getOutputVoltage" -> {
                                // WMP: 输出电压跟随电压等级（tier）
                                int t = be.isGTActive() ? be.getGtVoltTier() : 0;
                                BigInteger v = VoltageHelper.getVoltage(t);
                                if (v == null || v.signum() <= 0) {
                                    yield 0L;
                                }
                                yield v.min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
                            }
                            case "getOutputAmperage" -> {
                                // WMP: 输出电流由 "当前可用 EU" / "电压" 决定，上限为 Integer.MAX_VALUE。
                                int t = be.isGTActive() ? be.getGtVoltTier() : 0;
                                BigInteger v = VoltageHelper.getVoltage(t);
                                if (v == null || v.signum() <= 0) {
                                    yield 0L;
                                }
                                // Amps are whole units of the current store: 10000 EU at 512 V
                                // gives 19 A, capped at Integer.MAX_VALUE though returned as a
                                // long.
                                BigInteger amps = be.getStoredEU().divide(v);
                                yield amps.min(BigInteger.valueOf(Integer.MAX_VALUE)).longValue();
                            }
                            case "getInputVoltage" -> 0L;
                            case "getInputAmperage" -> 0L;
                            case "acceptEnergyFromNetwork" -> 0L;
                            // The store is capped at Long.MAX_VALUE so a larger BigInteger still
                            // fits the long return.
                            case "getEnergyStored" -> be.getStoredEU().min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
                            case "getEnergyCapacity" -> {
                                // WMP 的存量以 BigInteger 表达，这里的容量按当前存量报告，不能溢出到 long。
                                BigInteger stored = be.getStoredEU();
                                // Capacity mirrors the store with a floor of 1, so 0 EU reports
                                // capacity 1 and 5000 EU reports 5000, keeping capacity never
                                // below stored.
                                if (stored == null || stored.signum() < 0) {
                                    yield 0L;
                                }
                                // 容量等于当前存量，避免出现 cap < stored；下限为 1，上限为 Long.MAX_VALUE。
                                yield stored.max(BigInteger.ONE).min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
                            }
                            case "isOneProbeHidden" -> false;
                            // Object's own methods on the proxy: identity equality and hash.
                            case "equals" -> proxy == args[0];
                            case "hashCode" -> System.identityHashCode(proxy);
                            case "toString" -> "WMP GT energy adapter @ " + be.m_58899_().m_123344_();
                            // Every other interface method falls through here. It gets zero, false
                            // or null according to its return type.
                            default -> defaultReturnValue(method.getReturnType());
                        };
                    }
            );
        } catch (Throwable ignored) {
            // Any failure building the proxy gives null, which getGTCapability turns into an empty
            // optional.
            return null;
        }
    }

    /**
     * 检查目标是否有可用的 GT 能量接口。
     * 此方法用于判断目标BlockEntity是否有GT能量容器能力，
     * 用于决策是否应该将目标作为能量传输的消费者
     *
     * @param blockEntity 要检查的目标BlockEntity
     * @return 如果目标有可输入能量的 GT 能量容器（或无法判断能否输入），则返回true
     */
    public static boolean hasUsableEnergyCapability(BlockEntity blockEntity) {
        // 检查输入有效性
        if (blockEntity == null) {
            // True when some side offers a container that accepts input, or whose input status
            // cannot be read; false when GregTech or the capability is unavailable.
            return false;
        }

        // 如果GregTech不可用，则无法检查
        if (!isLoaded()) {
            return false;
        }

        // 如果能量容器能力不可用，则直接返回false
        if (iEnergyContainerClass == null || energyContainerCapability == null) {
            return false;
        }

        try {
            @SuppressWarnings("unchecked")
            Capability<Object> gtCap = (Capability<Object>) energyContainerCapability;

            // 逐面检查：某一面有 GT 能量容器且 inputsEnergy 为 true（或无法判断）即视为可用。
            for (Direction side : Direction.values()) {
                // Sides are checked in Direction order, and the first usable one ends the search.
                LazyOptional<Object> opt = blockEntity.getCapability(gtCap, side);
                if (!opt.isPresent()) continue;

                Object container = opt.orElse(null);
                if (container == null) continue;

                // 如果这个容器暴露了 inputsEnergy 方法，就看该面是否允许输入。
                if (inputsEnergyMethod == null) {
                    // 没方法就无法判断，只能当作“存在就行”。
                    return true;
                }

                try {
                    // A false result moves on to the next side; a non-Boolean result or a failed
                    // call counts as usable.
                    Object result = inputsEnergyMethod.invoke(container, side);
                    if (result instanceof Boolean b) {
                        if (b) return true;
                    } else {
                        // inputsEnergy 不是 Boolean：保守认作存在就行。
                        return true;
                    }
                } catch (Throwable ignored) {
                    // 反射失败：保守返回 true。
                    return true;
                }
            }

            // 各面都不可用：尝试“无面”判定（某些实现可能在 getCapability(cap, null) 上暴露）。
            LazyOptional<Object> noSideOpt = blockEntity.getCapability(gtCap, null);
            // The sideless query counts any non-null container without asking inputsEnergy.
            if (noSideOpt.isPresent()) {
                Object container = noSideOpt.orElse(null);
                return container != null;
            }

            return false;
        } catch (Throwable ignored) {
            // Any unexpected failure while querying capabilities is reported as not usable.
            return false;
        }
    }

    /**
     * 尝试从GT能量容器读取机器内部存储量（EU 等价值）。
     * <p>
     * 由于 GregTech 版本差异可能导致方法名不同，这里做尽量兼容：
     * 1) 优先调用 getEnergyStored
     * 2) 再尝试 getEnergy、getStored
     * 3) 仍然拿不到时返回 ZERO。
     *
     * @param level 世界
     * @param pos   目标 BlockEntity 坐标
     * @return 机器当前存储 EU（估算）
     */
    public static BigInteger readMachineStoredEnergy(Level level, BlockPos pos) {
        // 保护空参数与库未加载。
        if (level == null || pos == null) {
            // Returns the store reported by the first side that answers with a number, floored at
            // zero, or zero when nothing can be read.
            return BigInteger.ZERO;
        }
        if (!isLoaded()) {
            return BigInteger.ZERO;
        }
        if (iEnergyContainerClass == null || energyContainerCapability == null) {
            return BigInteger.ZERO;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null || blockEntity.m_58901_()) {
            return BigInteger.ZERO;
        }

        try {
            @SuppressWarnings("unchecked")
            Capability<Object> gtCap = (Capability<Object>) energyContainerCapability;

            for (Direction side : Direction.values()) {
                LazyOptional<Object> opt = blockEntity.getCapability(gtCap, side);
                if (!opt.isPresent()) {
                    continue;
                }
                Object container = opt.orElse(null);
                if (container == null) {
                    continue;
                }

                // The getter is looked up again for every side, trying getEnergyStored, getEnergy
                // and getStored in that order; with none found each side is skipped.
                Method storedMethod = tryMethod(iEnergyContainerClass, "getEnergyStored");
                if (storedMethod == null) {
                    storedMethod = tryMethod(iEnergyContainerClass, "getEnergy");
                }
                if (storedMethod == null) {
                    storedMethod = tryMethod(iEnergyContainerClass, "getStored");
                }
                if (storedMethod == null) {
                    continue;
                }

                // BigInteger results are kept whole, other numbers narrowed to long and floored at
                // zero, and any other type moves on to the next side.
                Object result = storedMethod.invoke(container);
                if (result instanceof BigInteger bi) {
                    return bi.max(BigInteger.ZERO);
                }
                if (result instanceof Number number) {
                    return BigInteger.valueOf(Math.max(0L, number.longValue()));
                }
            }
        } catch (Throwable ignored) {
        }

        return BigInteger.ZERO;
    }

    /**
     * Same answer as hasUsableEnergyCapability.
     */
    public static boolean hasEnergyCapability(BlockEntity blockEntity) {
        return hasUsableEnergyCapability(blockEntity);
    }

    /**
     * The proxy must not return null for a primitive return type, since unboxing null would throw,
     * so each primitive gets its zero or false; an int method gets 0, and any reference or void
     * type gets null.
     */
    private static Object defaultReturnValue(Class<?> returnType) {
        if (returnType == Void.TYPE) {
            return null;
        }
        if (returnType == Boolean.TYPE) {
            return false;
        }
        if (returnType == Byte.TYPE) {
            return (byte) 0;
        }
        if (returnType == Short.TYPE) {
            return (short) 0;
        }
        if (returnType == Integer.TYPE) {
            return 0;
        }
        if (returnType == Long.TYPE) {
            return 0L;
        }
        if (returnType == Float.TYPE) {
            return 0.0f;
        }
        if (returnType == Double.TYPE) {
            return 0.0d;
        }
        if (returnType == Character.TYPE) {
            return (char) 0;
        }
        return null;
    }
}
