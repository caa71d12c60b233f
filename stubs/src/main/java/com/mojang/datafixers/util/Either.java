// Stand-in for DataFixerUpper's Either: a left or a right value.
package com.mojang.datafixers.util;

import java.util.function.Function;

public final class Either<L, R> {
    private final L left;
    private final R right;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) { return new Either<>(value, null); }

    public static <L, R> Either<L, R> right(R value) { return new Either<>(null, value); }

    public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) {
        // A right holding null is taken for a left here, unlike DataFixerUpper's separate Left and
        // Right classes.
        return right == null ? l.apply(left) : r.apply(right);
    }

    @Override
    public String toString() { return right == null ? "Left[" + left + "]" : "Right[" + right + "]"; }
}
