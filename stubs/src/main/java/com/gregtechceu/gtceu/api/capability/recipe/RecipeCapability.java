// Stand-in for GregTech CEu's RecipeCapability: a kind of recipe content (items, EU, ...).
package com.gregtechceu.gtceu.api.capability.recipe;

public abstract class RecipeCapability<T> {
    public final String name;

    protected RecipeCapability(String name) {
        this.name = name;
    }

    /** The content as this capability's type. */
    @SuppressWarnings("unchecked")
    public T of(Object o) {
        // This is a bare unchecked cast, so content of another type fails only where it is used,
        // whereas GT converts it through the capability's serializer.
        return (T) o;
    }
}
