// Stand-in for GregTech CEu's GTValues: the voltage tiers and their EU/t values.
package com.gregtechceu.gtceu.api;

public final class GTValues {
    public static final int ULV = 0, LV = 1, MV = 2, HV = 3, EV = 4, IV = 5, LuV = 6, ZPM = 7, UV = 8, UHV = 9,
            UEV = 10, UIV = 11, UXV = 12, OpV = 13, MAX = 14;
    public static final int TIER_COUNT = 15;
    /** Tier short names, used as id prefixes by the tiered machine helper. */
    public static final String[] VN = {"ULV", "LV", "MV", "HV", "EV", "IV", "LuV", "ZPM", "UV", "UHV", "UEV",
            "UIV", "UXV", "OpV", "MAX"};
    /** Voltage of each tier: 8 EU/t times 4 per tier. */
    public static final long[] V = new long[TIER_COUNT];
    /** The usable voltage of each tier (15/16 of V), as recipes are given. */
    public static final long[] VA = new long[TIER_COUNT];

    static {
        for (int i = 0; i < TIER_COUNT; i++) {
            V[i] = 8L << (2 * i);
            VA[i] = V[i] * 15 / 16;
        }
    }

    private GTValues() {}
}
