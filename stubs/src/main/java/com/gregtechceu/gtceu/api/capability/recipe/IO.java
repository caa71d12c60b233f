// Stand-in for GregTech CEu's IO: which way a handler moves things.
package com.gregtechceu.gtceu.api.capability.recipe;

public enum IO {
    IN, OUT, BOTH, NONE
}
