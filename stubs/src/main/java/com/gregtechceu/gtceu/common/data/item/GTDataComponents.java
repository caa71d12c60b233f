// Stand-in for GregTech CEu's GTDataComponents: the item data components this project reads.
package com.gregtechceu.gtceu.common.data.item;

import com.gregtechceu.gtceu.utils.ResearchManager;

import net.minecraft.core.component.DataComponentType;

public final class GTDataComponents {
    public static final DataComponentType<ResearchManager.ResearchItem> RESEARCH_ITEM = new DataComponentType<>("research_item");

    private GTDataComponents() {}
}
