// Stand-in for GregTech CEu's Content: one input or output of a recipe (an ingredient, an EU amount...).
package com.gregtechceu.gtceu.api.recipe.content;

public record Content(Object content) {
}
