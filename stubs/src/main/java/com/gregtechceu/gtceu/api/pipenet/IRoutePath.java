// Stand-in for GregTech CEu's IRoutePath: a route through a pipe net to a destination handler.
package com.gregtechceu.gtceu.api.pipenet;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface IRoutePath<T> {
    @Nullable
    T getHandler(Level level);
}
