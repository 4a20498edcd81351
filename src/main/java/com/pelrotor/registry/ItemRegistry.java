/*
 * Registers the mod's items and gives each one a fixed tooltip made of literal text with §
 * formatting codes. One item is plain, five are built with m_41487_(1), and one is the block item
 * for the generator. Three tooltips embed an EU/t value read from WMPConfig.SERVER and passed
 * through formatEuPerTick. Each item is an anonymous subclass whose only change is the tooltip
 * override, so the multipliers shown are literals in the text, not values this file computes.
 */
package com.pelrotor.registry;

import com.pelrotor.WMP;
import com.pelrotor.compat.VoltageHelper;
import com.pelrotor.config.WMPConfig;

import java.math.BigInteger;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

public class ItemRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, WMP.MOD_ID);

    /**
     * The EU/t line is built on every tooltip call, so it follows the current server config value
     * rather than one captured at registration. The 300s burn time is a fixed string.
     */
    public static final RegistryObject<Item> ZIJIZHEZHONGXIGUA = ITEMS.register("zijizhezhongxigua",
            () -> new Item(new Item.Properties()) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237113_("§7B站UP，GTL狂魔"));
                    tooltip.add(Component.m_237113_("§a可作为西瓜发电机的燃料"));
                    tooltip.add(Component.m_237113_("§7燃烧时间: §f300s"));
                    tooltip.add(Component.m_237113_("§7发电量:   §f" + formatEuPerTick(WMPConfig.SERVER.getCustomMelonEuPerTick()) + " EU/t"));
                }
            });

    /**
     * The ×198 here and the ×1998 and ×19998 in the next two items are fixed text. None of the
     * three reads config, so they do not follow any value computed elsewhere.
     */
    public static final RegistryObject<Item> JIANZHANG = ITEMS.register("jianzhang",
            () -> new Item(new Item.Properties().m_41487_(1)) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237113_("§6放入西瓜发电机升级槽"));
                    tooltip.add(Component.m_237113_("§c EU/t ×198"));
                    tooltip.add(Component.m_237113_("§7与其他升级互斥，不消耗"));
                }
            });

    public static final RegistryObject<Item> TIDU = ITEMS.register("tidu",
            () -> new Item(new Item.Properties().m_41487_(1)) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237113_("§6放入西瓜发电机升级槽"));
                    tooltip.add(Component.m_237113_("§4 EU/t ×1998"));
                    tooltip.add(Component.m_237113_("§7与其他升级互斥，不消耗"));
                }
            });

    public static final RegistryObject<Item> ZONGDU = ITEMS.register("zongdu",
            () -> new Item(new Item.Properties().m_41487_(1)) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237113_("§6放入西瓜发电机升级槽"));
                    tooltip.add(Component.m_237113_("§5 EU/t ×19998"));
                    tooltip.add(Component.m_237113_("§7与其他升级互斥，不消耗"));
                }
            });

    /**
     * Like HOV below, the base EU/t shown here is read from config each time the tooltip is built.
     * The two items differ only in which WMPConfig.SERVER getter they read and in their colour
     * codes.
     */
    public static final RegistryObject<Item> QININGNIANNUAN = ITEMS.register("qiningniannuan",
            () -> new Item(new Item.Properties().m_41487_(1)) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237113_("§d放入西瓜发电机升级槽"));
                    tooltip.add(Component.m_237113_("§b当前基础 EU/t → §f" + formatEuPerTick(WMPConfig.SERVER.getXinxinEuPerTick())));
                    tooltip.add(Component.m_237113_("§7(仅对“自己这种西瓜”生效)"));
                    tooltip.add(Component.m_237113_("§7与其他升级互斥，不消耗"));
                }
            });

    public static final RegistryObject<Item> HOV = ITEMS.register("hov",
            () -> new Item(new Item.Properties().m_41487_(1)) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237113_("§5放入西瓜发电机升级槽"));
                    tooltip.add(Component.m_237113_("§d当前基础 EU/t → §f" + formatEuPerTick(WMPConfig.SERVER.getHovEuPerTick())));
                    tooltip.add(Component.m_237113_("§7(仅对“自己这种西瓜”生效)"));
                    tooltip.add(Component.m_237113_("§7与其他升级互斥，不消耗"));
                }
            });

    /**
     * The BlockItem wraps the registered generator block, so BLOCKS must be registered before
     * ITEMS resolves this supplier. CreativeTabRegistry also uses this item as the tab icon.
     */
    public static final RegistryObject<BlockItem> WATERMELON_GENERATOR_ITEM = ITEMS.register("watermelon_generator",
            () -> new BlockItem(BlockRegistry.WATERMELON_GENERATOR.get(), new Item.Properties()) {
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237113_("§a以西瓜为燃料的发电机"));
                    tooltip.add(Component.m_237113_("§7支持升级芯片与GT电路板联动"));
                }
            });

    /**
     * Null and negative values become zero before grouping, so a negative configured rate shows as
     * 0 EU/t rather than a negative figure; for example, -5 is passed on as 0.
     */
    private static String formatEuPerTick(BigInteger value) {
        return VoltageHelper.toFullGrouped(value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO));
    }
}
