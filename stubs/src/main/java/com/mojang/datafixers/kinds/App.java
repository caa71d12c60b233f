// Stand-in for DataFixerUpper's App: a value of kind F applied to A (here only a type tag for record building).
package com.mojang.datafixers.kinds;

/**
 * F has no K1 bound here, unlike DataFixerUpper.
 */
public interface App<F, A> {
}
