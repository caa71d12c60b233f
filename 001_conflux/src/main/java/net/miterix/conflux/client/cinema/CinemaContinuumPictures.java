package net.miterix.conflux.client.cinema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.miterix.continuum.api.client.ContinuumRender;
import net.miterix.continuum.client.ContinuumProfiler;

/**
 * Turns a page's continuum: picture path into a cheap preview render of that
 * body (star, gas cloud, protostar or black hole), so a Cinema screen can show it.
 *
 * <p>Renders are cached per picture and per viewing angle, rounded to coarse
 * yaw/pitch steps. At most one render happens per time budget; until a view's
 * turn comes round, the nearest already drawn view of the same picture is reused.
 */
final class CinemaContinuumPictures {
    private static final int PIXELS = 256;
    private static final float YAW_STEP = 24.0F;
    private static final float PITCH_STEP = 30.0F;
    /**
     * Views remembered at once (LRU); older ones release their preview.
     */
    private static final int MAX_VIEWS = 40;
    /**
     * Minimum time between two renders, across all pictures.
     */
    private static final long BUDGET_MS = 90L;
    private static final long REFRESH_MS = 6000L;
    private static final long HOLE_REFRESH_MS = 20000L;
    private static final double RANGE_SQ = 400.0;

    private record Key(String picture, int yaw, int pitch) {
    }

    /**
     * One cached view: the preview that owns its texture.
     */
    private static final class View {
        final ContinuumRender.Preview preview = ContinuumRender.newCheapPreview(PIXELS);
        int texture = -1;
        long drawn;
    }

    /**
     * Access-ordered map, so each get() moves a view to the end and trim() evicts from the front,
     * the least recently used.
     */
    private static final Map<Key, View> VIEWS = new LinkedHashMap<>(64, 0.75F, true);
    private static long lastDrawn;

    private CinemaContinuumPictures() {
    }

    static boolean is(String pictureId) {
        return pictureId.startsWith("continuum:");
    }

    /**
     * Texture id of the body for {@code pictureId} seen from {@code yaw}/{@code pitch},
     * or {@code -1} when nothing of that picture has been drawn yet.
     */
    static int texture(String pictureId, float yaw, float pitch, double distanceSq, double lookDot) {
        // Angles snap to bucket indices; yaw 35 gives 35/24 ≈ 1.46, which is bucket 1 and is drawn
        // at 24°, and pitch -20 gives bucket -1, drawn at -30°.
        int yawBucket = Math.round(yaw / YAW_STEP);
        int pitchBucket = Math.round(pitch / PITCH_STEP);
        Key key = new Key(pictureId, yawBucket, pitchBucket);
        View view = VIEWS.get(key);
        long now = Util.getMillis();
        boolean hole = pictureId.startsWith("continuum:black_hole");
        // Only render for players close by and looking roughly at the screen.
        boolean wanted = distanceSq <= RANGE_SQ && lookDot > 0.35;
        // Black holes are redrawn after 20 s, other bodies after 6 s.
        boolean stale = view != null && now - view.drawn >= (hole ? HOLE_REFRESH_MS : REFRESH_MS);
        // lastDrawn is shared by every picture, so at most one render happens per 90 ms in total.
        // Views that are not wanted or not yet due keep their old texture.
        if ((view == null || stale) && wanted && now - lastDrawn >= BUDGET_MS) {
            if (view == null) {
                view = new View();
                VIEWS.put(key, view);
                // The new view was just accessed and sits at the end, so trimming never drops it.
                trim();
            }
            int id = draw(view, pictureId, yawBucket * YAW_STEP, pitchBucket * PITCH_STEP);
            // Timestamps advance even when draw() returns a negative id. A failing render
            // therefore waits out the budget and refresh before it is tried again, and keeps its
            // previous texture.
            lastDrawn = now;
            view.drawn = now;
            if (id >= 0) {
                view.texture = id;
            }
        }
        if (view != null && view.texture >= 0) {
            return view.texture;
        }
        // Fall back to the closest angle of the same picture that is already drawn.
        View near = null;
        int best = Integer.MAX_VALUE;
        for (Map.Entry<Key, View> entry : VIEWS.entrySet()) {
            Key other = entry.getKey();
            if (other.picture().equals(pictureId) && entry.getValue().texture >= 0) {
                // Distance is counted in bucket steps, yaw plus pitch. On a tie the first view in
                // map order is kept, which is the least recently used.
                int distance = Math.abs(other.yaw() - yawBucket) + Math.abs(other.pitch() - pitchBucket);
                if (distance < best) {
                    best = distance;
                    near = entry.getValue();
                }
            }
        }
        return near != null ? near.texture : -1;
    }

    private static int draw(View view, String pictureId, float yaw, float pitch) {
        // "continuum:gas_cloud:66aaff" gives name gas_cloud and colour 0x66AAFF. "continuum:"
        // splits to a single part, because trailing empties are dropped, and falls back to "star".
        String[] parts = pictureId.split(":");
        String name = parts.length > 1 ? parts[1] : "star";
        int colour = -1;
        if (parts.length > 2) {
            try {
                // Unparsable text, or a value past 7fffffff, throws and leaves colour at -1. A
                // negative result is also treated as the default.
                colour = Integer.parseInt(parts[2], 16);
            } catch (NumberFormatException ignored) {
                // keep the body's default colour
            }
        }
        float size = 0.6F;
        float zoom = 1.5F;
        ContinuumRender.Body body;
        int rgb;
        switch (name) {
            case "black_hole", "blackhole", "hole" -> {
                body = ContinuumRender.Body.BLACK_HOLE;
                // A black hole is always drawn white; its parsed colour is passed separately as
                // the hole colour.
                rgb = 0xFFFFFF;
                size = 0.7F;
                zoom = 1.9F;
            }
            case "gas_cloud", "cloud", "nebula" -> {
                body = ContinuumRender.Body.GAS_CLOUD;
                rgb = colour >= 0 ? colour : 0x66AAFF;
                size = 0.8F;
                zoom = 1.0F;
            }
            case "protostar" -> {
                body = ContinuumRender.Body.PROTOSTAR;
                rgb = colour >= 0 ? colour : 0xFF8855;
                size = 0.7F;
                zoom = 1.0F;
            }
            default -> {
                body = ContinuumRender.Body.STAR;
                rgb = colour >= 0 ? colour : 0xFFCC66;
            }
        }
        // For a black hole the given colour goes to the hole itself.
        int hole = body == ContinuumRender.Body.BLACK_HOLE ? colour : -1;
        // The profiler scope closes even if the render throws.
        try (ContinuumProfiler.Scope ignored = ContinuumProfiler.scope("cinema:live")) {
            return view.preview.renderTexture(body, rgb, size, false, hole, yaw, pitch, zoom);
        }
    }

    private static void trim() {
        if (VIEWS.size() <= MAX_VIEWS) {
            return;
        }
        // Keys are collected first and removed afterwards, because removing while iterating
        // keySet() would throw ConcurrentModificationException.
        List<Key> gone = new ArrayList<>();
        int over = VIEWS.size() - MAX_VIEWS;
        for (Key key : VIEWS.keySet()) {
            if (gone.size() >= over) {
                break;
            }
            gone.add(key);
        }
        for (Key key : gone) {
            // Releasing the preview frees the texture this view owned.
            VIEWS.remove(key).preview.release();
        }
    }
}
