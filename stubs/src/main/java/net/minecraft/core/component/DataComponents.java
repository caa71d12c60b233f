// Stand-in for Minecraft's DataComponents: the component keys this project sets on items.
package net.minecraft.core.component;

import net.minecraft.world.item.component.WrittenBookContent;

public final class DataComponents {
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT =
            new DataComponentType<>("written_book_content");

    private DataComponents() {}
}
