// Stand-in for Minecraft's GlStateManager: only the blend factor names this project uses.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {}

    public enum SourceFactor { ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA }

    public enum DestFactor { ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA }
}
