/*
 * Tracks which page each cinema screen group shows on this client and caches the resulting view.
 * target turns a clicked block into a Target, holding the group's centre entity and its key, and
 * every other method takes that Target. pageCount, pageIndex, pageOf and layout all read one
 * Cached entry. cached builds that entry by counting visible lines, picking the index, resolving
 * and parsing the line, and laying it out. An entry expires after KEEP_MS or when the centre
 * entity changes. setPage writes PAGES and evicts the entry, so the next read rebuilds it.
 */
package net.miterix.conflux.client.cinema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.miterix.conflux.cinema.CinemaPage;
import net.miterix.conflux.cinema.CinemaScreenBlock;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;

/**
 * Client-side page state of cinema screens: the locally chosen page of each
 * screen group, plus a short-lived cache of the current page and its layout.
 * <p>
 * Plain {@link HashMap}s keyed by the group's block position.
 */
public final class CinemaClientState {

    private CinemaClientState() {
    }

    /**
     * The screen group a clicked block belongs to.
     *
     * @param centre the screen block at the group's centre, whose lines are
     *               the pages.
     * @param key    the group's anchor, or the clicked position for a single
     *               screen: the key pages and cache entries are stored under.
     * @param right  the screen's rightward axis, used by the local coordinates.
     * @param width  the group's width in blocks (scaled by 0.8 for a single screen).
     * @param height the group's height in blocks (scaled by 0.8 for a single screen).
     */
    public record Target(CinemaScreenBlockEntity centre, BlockPos key,
            Direction right, float width, float height) {
        /**
         * This is the centre entity's position, not the key. Packets and local measure from it.
         */
        public BlockPos pos() {
            return centre.getBlockPos();
        }
    }

    /**
     * The target of the screen block at {@code pos}, or null when the
     * position holds no cinema screen.
     */
    public static Target target(Level level, BlockPos pos) {
        // Returns null for anything that is not a screen, and the actions treat a null target as
        // nothing to do.
        if (!(level.getBlockEntity(pos) instanceof CinemaScreenBlockEntity clicked))
            return null;
        CinemaGroupUtil.GroupLayout layout = CinemaGroupUtil.getLayout(level, pos);
        Direction facing = clicked.getBlockState().getValue(CinemaScreenBlock.FACING);
        Direction right = facing.getCounterClockWise();
        boolean solo = layout.width() == 1 && layout.height() == 1;
        CinemaScreenBlockEntity centre = clicked;
        BlockPos key = pos;
        // When the layout has no anchor, the clicked block stays both key and centre.
        if (!solo && layout.anchor() != null) {
            key = layout.anchor();
            // Steps (width - 1) / 2 right and (height - 1) / 2 down from the anchor. A 3x2 group
            // moves 1 right and 0 down; a 4-wide group also moves 1, to the left of the two middle
            // columns.
            BlockPos centrePos = layout.anchor()
                    .relative(right, (layout.width() - 1) / 2)
                    .relative(Direction.DOWN, (layout.height() - 1) / 2);
            // If no screen sits at the computed spot, the clicked block stays the centre.
            if (level.getBlockEntity(centrePos) instanceof CinemaScreenBlockEntity found)
                centre = found;
        }
        // A single screen counts as 0.8 of a block; groups use whole blocks.
        float unit = solo ? 0.8F : 1.0F;
        // Example: a 3x2 group gives 3.0 x 2.0, while a single screen gives 0.8 x 0.8.
        return new Target(centre, key, right,
                layout.width() * unit, layout.height() * unit);
    }

    /**
     * Indices of the lines that can show right now: in local-page mode only
     * those whose conditions hold, otherwise all. Never empty.
     */
    private static List<Integer> visibleLines(Target t) {
        List<Component> lines = t.centre().getLines();
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++)
            if (!t.centre().isLocalPages() || CinemaConditions.test(
                    CinemaPage.parse(lines.get(i).getString()).condition()))
                out.add(i);
        // Index 0 is added even when there are no lines, so the count is at least 1 and floorMod
        // never divides by zero.
        if (out.isEmpty())
            out.add(0);
        return out;
    }

    /**
     * One target's page count, index, page and layout, reused for
     * {@link #KEEP_MS} so repeated reads don't re-parse and re-lay out.
     */
    private record Cached(long at, CinemaScreenBlockEntity centre, int count, int index, CinemaPage page, CinemaLayout layout) {
    }

    private static final Map<BlockPos, Cached> CACHE = new HashMap<>();
    // How long a cached view stays valid.
    private static final long KEEP_MS = 250L;

    private static Cached cached(Target t) {
        long now = Util.getMillis();
        Cached c = CACHE.get(t.key());
        // The entity is compared by identity, so a replaced block entity at the same key forces a
        // rebuild even inside KEEP_MS.
        if (c != null && c.centre() == t.centre() && now - c.at() < KEEP_MS)
            return c;
        // The order matters: the count is needed to wrap the index, and the index picks the page
        // that is laid out.
        int count = visibleLines(t).size();
        int index = rawIndex(t, count);
        CinemaPage page = rawPage(t, index);
        CinemaLayout layout = CinemaLayout.of(Minecraft.getInstance().font, page, t.centre().getTextScale(),
                t.width(), t.height(), index, count, true);
        c = new Cached(now, t.centre(), count, index, page, layout);
        CACHE.put(t.key(), c);
        return c;
    }

    /** How many visible pages the group shows. */
    public static int pageCount(Target t) {
        return cached(t).count();
    }

    /** The current page index, taken modulo the visible page count. */
    public static int pageIndex(Target t) {
        return cached(t).index();
    }

    private static int rawIndex(Target t, int count) {
        int index = t.centre().isLocalPages()
                ? PAGES.getOrDefault(t.key(), 0)
                : t.centre().getCurrentLineIndex();
        // Wraps into [0, count): with 3 visible pages a stored 5 becomes 2, and -1 becomes 2. The
        // index counts visible lines, not raw lines.
        return Math.floorMod(index, count);
    }

    /** Set the local page, wrapping at both ends: stepping past the last page
     *  lands on the first. */
    public static void setPage(Target t, int index) {
        // Example: with 4 pages, -1 becomes 3 and 4 becomes 0. Evicting the entry makes the next
        // read pick up the new index immediately instead of waiting out KEEP_MS.
        PAGES.put(t.key(), Math.floorMod(index, pageCount(t)));
        CACHE.remove(t.key());
    }

    /**
     * The current line, {@link CinemaStatTokens}-resolved and parsed: what the
     * screen is showing.
     */
    public static CinemaPage pageOf(Target t) {
        return cached(t).page();
    }

    private static CinemaPage rawPage(Target t, int index) {
        List<Component> lines = t.centre().getLines();
        int line = visibleLines(t).get(index);
        // Falls back to an empty page when the entity has no lines, which happens with the forced
        // index 0.
        String raw = lines.isEmpty() || line >= lines.size() ? ""
                : lines.get(line).getString();
        // Stat tokens are resolved for the local player before parsing, so the shown text can
        // differ between players.
        return CinemaPage.parse(CinemaStatTokens.resolve(raw,
                net.minecraft.client.Minecraft.getInstance().player));
    }

    /** The layout of the current page, shared by render and input. */
    public static CinemaLayout layout(Target t) {
        return cached(t).layout();
    }

    /**
     * A world point in the target's own frame {@code [x, y]}: x along
     * {@link Target#right()}, y up, measured from the centre of the
     * target's centre block.
     */
    public static float[] local(Target t, Vec3 world) {
        Vec3 middle = Vec3.atCenterOf(t.pos());
        Vec3 d = world.subtract(middle);
        // x is the horizontal offset projected onto the right axis, and y is the raw height
        // difference; the depth toward the viewer is dropped.
        float x = (float) (d.x * t.right().getStepX() + d.z * t.right().getStepZ());
        return new float[] { x, (float) d.y };
    }

    /** Drop all pages and cached views. */
    public static void forget() {
        PAGES.clear();
        CACHE.clear();
    }

    /**
     * Written only by setPage and read only in local-page mode, so server-driven screens ignore
     * it.
     */
    private static final Map<BlockPos, Integer> PAGES = new HashMap<>();
}
