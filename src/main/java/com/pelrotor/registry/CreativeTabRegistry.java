/*
 * Registers the mod's creative tab, which shows the generator item as its icon, takes its title
 * from a translation key and lists the seven items from ItemRegistry.
 */
package com.pelrotor.registry;

import com.pelrotor.WMP;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class CreativeTabRegistry {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, WMP.MOD_ID);

    /**
     * The icon is a supplier, so the item is looked up only when the tab needs its icon, which
     * happens after item registration.
     */
    public static final RegistryObject<CreativeModeTab> WMP_TAB = CREATIVE_TABS.register("wmp_tab", () ->
            CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(ItemRegistry.WATERMELON_GENERATOR_ITEM.get()))
                    .m_257941_(Component.m_237115_("itemGroup.wmp.wmp_tab"))
                    .m_257501_((params, output) -> {
                        // Items appear in the tab in the order of these calls. An item registered
                        // in ItemRegistry but left out here is not listed.
                        output.m_246326_(ItemRegistry.WATERMELON_GENERATOR_ITEM.get());
                        output.m_246326_(ItemRegistry.ZIJIZHEZHONGXIGUA.get());
                        output.m_246326_(ItemRegistry.JIANZHANG.get());
                        output.m_246326_(ItemRegistry.TIDU.get());
                        output.m_246326_(ItemRegistry.ZONGDU.get());
                        output.m_246326_(ItemRegistry.HOV.get());
                        output.m_246326_(ItemRegistry.QININGNIANNUAN.get());
                    })
                    .m_257652_());
}
