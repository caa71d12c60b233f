// Stand-in for Continuum's ContinuumRender: small offscreen previews of celestial bodies; nothing is rendered.
package net.miterix.continuum.api.client;

import java.util.concurrent.atomic.AtomicInteger;

public final class ContinuumRender {

    private ContinuumRender() {}

    public enum Body { STAR, GAS_CLOUD, PROTOSTAR, BLACK_HOLE }

    private static final AtomicInteger TEXTURES = new AtomicInteger();

    public static Preview newCheapPreview(int pixels) {
        return new Preview(pixels);
    }

    /** One preview owns one texture id until released. */
    public static final class Preview {

        private int texture = TEXTURES.incrementAndGet();

        private Preview(int pixels) {}

        /** The preview's texture id, or -1 once released; the body is not actually drawn. */
        public int renderTexture(Body body, int rgb, float size, boolean animated, int holeColour,
                                 float yaw, float pitch, float zoom) {
            return texture;
        }

        public void release() {
            texture = -1;
        }
    }
}
