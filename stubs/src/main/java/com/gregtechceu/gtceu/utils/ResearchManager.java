// Stand-in for GregTech CEu's ResearchManager: the research data a data item carries.
package com.gregtechceu.gtceu.utils;

public final class ResearchManager {
    private ResearchManager() {}

    /** The research id written on a data stick, orb or module. */
    public record ResearchItem(String researchId) {}
}
