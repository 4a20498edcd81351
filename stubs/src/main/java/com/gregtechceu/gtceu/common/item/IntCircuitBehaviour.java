// Stand-in for GregTech CEu's IntCircuitBehaviour (the mod is not available here): a programmed circuit keeps its configuration
// number in its tag.
package com.gregtechceu.gtceu.common.item;

import net.minecraft.world.item.ItemStack;

public class IntCircuitBehaviour {
    public static final String CONFIG_KEY = "Configuration";

    public static boolean hasConfiguration(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128441_(CONFIG_KEY);
    }

    public static int getConfiguration(ItemStack stack) {
        return hasConfiguration(stack) ? stack.m_41783_().m_128451_(CONFIG_KEY) : 0;
    }
}
