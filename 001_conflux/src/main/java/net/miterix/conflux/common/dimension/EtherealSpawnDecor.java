package net.miterix.conflux.common.dimension;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.cinema.CinemaBlocks;
import net.miterix.conflux.cinema.CinemaScreenBlock;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;

/**
 * Places the screens in the ethereal spawn, all drawn by {@link CinemaScreenBlock}.
 *
 * The layout lives in {@code data/phoenixconflux/ethereal_spawn/screens.json}
 * rather than in Java, so a screen can be moved, changed, removed or added by
 * editing the file.
 *
 * Each screen is one or more blocks side by side. Every block of a multi-block
 * screen is a {@link CinemaScreenBlock} with the same local pages.
 */
public final class EtherealSpawnDecor {

    public static final ResourceLocation FILE =
            ResourceLocation.fromNamespaceAndPath("phoenixconflux", "ethereal_spawn/screens.json");

    private EtherealSpawnDecor() {}

    /** Where {@link #clear} sweeps: a square around the origin, between two heights. */
    private static final int CLEAR_RADIUS   = 24;
    /**
     * With radius 24 the sweep covers 49 by 49 columns at the 19 heights from 62 to 80, which is
     * 45,619 block reads. A screen placed outside that box survives a rebuild.
     */
    private static final int CLEAR_MIN_Y    = 62;
    private static final int CLEAR_MAX_Y    = 80;

    /** One screen, with every block of it. */
    private record Screen(BlockPos pos, Direction facing, int cols, int rows,
            int color, CinemaScreenBlockEntity.Background background, List<String> pages) {}

    /**
     * Rebuild the screens if any of them is missing or does not match the file.
     * Makes no world writes when every screen is in place.
     */
    public static void ensure(ServerLevel level) {
        List<Screen> screens = load(level);
        if (screens.isEmpty()) {
            return;
        }
        CinemaScreenBlock block = (CinemaScreenBlock) CinemaBlocks.CINEMA_SCREEN.get();
        boolean needsBuild = false;
        for (Screen s : screens) {
            // Only the anchor block of each screen and its page count are compared. A change of
            // text, colour, size or background that keeps the same number of pages does not
            // trigger a rebuild.
            if (level.getBlockState(s.pos()).getBlock() != block
                    || !(level.getBlockEntity(s.pos()) instanceof CinemaScreenBlockEntity be)) {
                needsBuild = true;
                break;
            }
            if (!be.isLocalPages() || be.getLines().size() != s.pages().size()) {
                needsBuild = true;
                break;
            }
        }
        if (needsBuild) {
            build(level);
        }
    }

    /**
     * Clear the old screens and place every screen from the file. A bad entry
     * in the file is skipped and logged rather than fatal.
     */
    public static void build(ServerLevel level) {
        List<Screen> screens = load(level);
        if (screens.isEmpty()) {
            PhoenixConflux.LOGGER.warn("[Conflux] No screens in {}: nothing built", FILE);
            return;
        }
        // Clearing happens only after the file has yielded at least one screen. A missing or
        // broken file therefore leaves the existing screens standing instead of wiping them.
        clear(level);
        for (Screen s : screens) {
            place(level, s);
        }
        PhoenixConflux.LOGGER.info("[Conflux] Built {} screen(s) in the ethereal spawn", screens.size());
    }

    /**
     * Put a vanilla chest at {@code 0, 65, 0} and fill it from
     * {@link EtherealSpawnChest}. Anything already in it is lost.
     */
    public static void resetChest(ServerLevel level) {
        BlockPos pos = new BlockPos(0, 65, 0);
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            EtherealSpawnChest.fill(chest);
            // The block entity is marked changed so the refilled contents are saved with the
            // chunk.
            chest.setChanged();
        }
    }

    /**
     * Remove every screen block in range, wherever it is, rather than trusting
     * the file. Only screens come out; other blocks are not touched.
     *
     * @return the number of blocks removed
     */
    public static int clear(ServerLevel level) {
        CinemaScreenBlock block = (CinemaScreenBlock) CinemaBlocks.CINEMA_SCREEN.get();
        int removed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -CLEAR_RADIUS; x <= CLEAR_RADIUS; x++) {
            for (int z = -CLEAR_RADIUS; z <= CLEAR_RADIUS; z++) {
                for (int y = CLEAR_MIN_Y; y <= CLEAR_MAX_Y; y++) {
                    pos.set(x, y, z);
                    // Only the block is compared, so a screen facing any way is removed.
                    if (level.getBlockState(pos).getBlock() == block) {
                        // 3 = notify clients and neighbours.
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                        removed++;
                    }
                }
            }
        }
        return removed;
    }

    // ---- file ----

    private static List<Screen> load(ServerLevel level) {
        List<Screen> out = new ArrayList<>();
        // An absent file throws IOException. Malformed JSON or a missing "screens" array throws a
        // RuntimeException. Either way the result is an empty list.
        try (Reader reader = level.getServer().getResourceManager().openAsReader(FILE)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray array = root.getAsJsonArray("screens");
            for (JsonElement element : array) {
                // Each entry is parsed on its own, so one bad screen does not drop the others.
                try {
                    out.add(parse(element.getAsJsonObject()));
                } catch (RuntimeException e) {
                    PhoenixConflux.LOGGER.warn("[Conflux] A screen in {} is not valid: {}", FILE, e.getMessage());
                }
            }
        } catch (IOException | RuntimeException e) {
            PhoenixConflux.LOGGER.warn("[Conflux] Could not read {}: {}", FILE, e.getMessage());
        }
        return out;
    }

    private static Screen parse(JsonObject json) {
        JsonArray p = json.getAsJsonArray("pos");
        BlockPos pos = new BlockPos(p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt());
        // byName returns null for an unknown name. A missing "facing" throws, and the entry is
        // skipped.
        Direction facing = Direction.byName(json.get("facing").getAsString().toLowerCase(Locale.ROOT));
        if (facing == null || !facing.getAxis().isHorizontal()) {
            throw new IllegalArgumentException("facing is north, south, east or west");
        }
        int cols = json.has("cols") ? json.get("cols").getAsInt() : 5;
        int rows = json.has("rows") ? json.get("rows").getAsInt() : 3;
        // Hex colour, with or without a leading '#', always made fully opaque.
        String hex = json.has("color") ? json.get("color").getAsString() : "#FFFFFF";
        // "#3A7BD5" becomes 0xFF3A7BD5. Eight digits also parse, but their top byte is overwritten
        // by the forced opaque alpha.
        int color = 0xFF000000 | (int) Long.parseLong(hex.startsWith("#") ? hex.substring(1) : hex, 16);
        // An unknown background name makes valueOf throw, which skips the entry.
        CinemaScreenBlockEntity.Background background = json.has("background")
                ? CinemaScreenBlockEntity.Background.valueOf(json.get("background").getAsString().toUpperCase(Locale.ROOT))
                : CinemaScreenBlockEntity.Background.NEBULA;
        List<String> pages = new ArrayList<>();
        // "pages" is required. An empty array is accepted.
        for (JsonElement page : json.getAsJsonArray("pages")) {
            pages.add(page.getAsString());
        }
        // Sizes below 1 become 1, so every screen places at least its anchor block.
        return new Screen(pos, facing, Math.max(1, cols), Math.max(1, rows), color, background, pages);
    }

    // ---- blocks ----

    /** Lay the blocks out along the wall and configure each one. */
    private static void place(ServerLevel level, Screen s) {
        BlockState state = ((CinemaScreenBlock) CinemaBlocks.CINEMA_SCREEN.get())
                .defaultBlockState().setValue(CinemaScreenBlock.FACING, s.facing());

        // Along the wall. FACING names the direction it looks, so to its left
        // is counter-clockwise.
        Direction right = s.facing().getCounterClockWise();

        // Blocks around the anchor, so pos stays the centre of the screen
        // (or next to it, for an even size).
        int halfCols = (s.cols() - 1) / 2;
        int halfRows = (s.rows() - 1) / 2;

        List<Component> pages = s.pages().stream().<Component>map(Component::literal).toList();

        for (int col = -halfCols; col < s.cols() - halfCols; col++) {
            for (int row = -halfRows; row < s.rows() - halfRows; row++) {
                // Columns run along the wall and rows go up. The anchor stays a centre block.
                BlockPos pos = s.pos().relative(right, col).relative(Direction.UP, row);
                // Whatever block occupies the spot is replaced.
                level.setBlock(pos, state, 3);
                if (level.getBlockEntity(pos) instanceof CinemaScreenBlockEntity be) {
                    // Every block gets the full configuration, with no action
                    // and its pages marked local.
                    be.applyConfig(pages, s.color(), 0.015f,
                            CinemaScreenBlockEntity.TextAlign.CENTER.ordinal(),
                            s.background().ordinal());
                    be.setAction("");
                    be.setLocalPages(true);
                }
            }
        }
    }
}
