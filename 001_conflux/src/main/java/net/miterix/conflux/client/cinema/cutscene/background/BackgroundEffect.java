package net.miterix.conflux.client.cinema.cutscene.background;

/** A procedural background: a colour computed from a point on the screen and a time. */
@FunctionalInterface
public interface BackgroundEffect {
    /** The per-point inputs an effect reads. */
    final class Point {
        /**
         * These fields are public and mutable, so one Point can be refilled for many samples. An
         * effect should not keep a reference to it.
         */
        public float u;
        public float v;
        public float nx;
        public float ny;
        public float dist;
        public float angle;
    }

    /** Returns a packed 0xAARRGGBB colour for the point at the given time. */
    int colorAt(Point p, float time);

    /** An effect that names its type. */
    interface Data extends BackgroundEffect {
        String type();
    }
}
