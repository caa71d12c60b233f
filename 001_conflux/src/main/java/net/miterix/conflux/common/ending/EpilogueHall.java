package net.miterix.conflux.common.ending;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.miterix.conflux.cinema.CinemaBlocks;
import net.miterix.conflux.cinema.CinemaScreenBlock;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;

/**
 * Builds and finds the epilogue halls.
 *
 * <p>Every ending stands in its own room, {@code SPACING} blocks apart along the x axis. The
 * eulogy pages through a wall of cinema screens
 * ({@link net.miterix.conflux.cinema.CinemaScreenBlock}).
 */
public final class EpilogueHall {

	/**
	 * Each room is 45 blocks across, so neighbouring rooms stay far apart. The last of the 26
	 * rooms sits at x = 10000.
	 */
	private static final int SPACING = 400;

	private static final int FLOOR_Y = 100;

	/** Half the room, so it is {@code 2 * WX + 1 = 45} across. */
	private static final int WX = 22;
	private static final int WZ = 20;
	private static final int HEIGHT = 14;

	/** The screens hang one block in front of the back wall. */
	private static final int SCREEN_Z = -WZ + 1;

	/** A tree stands on either side, {@code TREE_X} blocks from the centre. */
	private static final int TREE_X = 16;
	private static final int TREE_Z = 0;

	/** Glowing mushrooms, one per quadrant. */
	private static final int[][] SHROOMS = {
			{-12, 10}, {12, 10}, {-19, -10}, {19, -10},
	};

	private EpilogueHall() {
	}

	/**
	 * The room's palette: the ground (checkered), the wall, the lantern it hangs, the text
	 * colour and the screen background. Every discipline has its own.
	 */
	private record Style(Block floorA,
						 Block floorB,
						 Block wall,
						 Block light,
						 int color,
						 CinemaScreenBlockEntity.Background background) {
	}

	private static Style style(String theme) {
		if (theme == null) {
			return new Style(Blocks.QUARTZ_BLOCK, Blocks.CALCITE, Blocks.SMOOTH_QUARTZ,
					Blocks.GLOWSTONE, 0xFFE8E0D0, CinemaScreenBlockEntity.Background.NEBULA);
		}
		return switch (theme) {
			case "phoenix" -> new Style(Blocks.POLISHED_BLACKSTONE, Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS,
					Blocks.BLACKSTONE, Blocks.SHROOMLIGHT, 0xFFFFB05A, CinemaScreenBlockEntity.Background.SUNFLARE);
			case "sculk" -> new Style(Blocks.DEEPSLATE_TILES, Blocks.SCULK,
					Blocks.DEEPSLATE_BRICKS, Blocks.VERDANT_FROGLIGHT, 0xFF6EE8E0, CinemaScreenBlockEntity.Background.SCULK_ABYSS);
			case "void" -> new Style(Blocks.OBSIDIAN, Blocks.PURPUR_BLOCK,
					Blocks.OBSIDIAN, Blocks.SEA_LANTERN, 0xFFC8A0FF, CinemaScreenBlockEntity.Background.VOID_GALAXY);
			case "sealed_a" -> new Style(Blocks.SMOOTH_STONE, Blocks.IRON_BLOCK,
					Blocks.STONE_BRICKS, Blocks.OCHRE_FROGLIGHT, 0xFFD8D8E8, CinemaScreenBlockEntity.Background.SEALED_INDUSTRIAL);
			case "sealed_b" -> new Style(Blocks.AMETHYST_BLOCK, Blocks.MAGENTA_GLAZED_TERRACOTTA,
					Blocks.PURPLE_CONCRETE, Blocks.PEARLESCENT_FROGLIGHT, 0xFFFF70C8, CinemaScreenBlockEntity.Background.SEALED_CHAOS);
			default -> style(null);
		};
	}

	/** The origin of {@code ending}'s room. */
	public static BlockPos centre(Ending ending) {
		// For example, index 6 (phoenix to sculk) centres at (2400, 100, 0).
		return new BlockPos(ending.index() * SPACING, FLOOR_Y, 0);
	}

	/** Where to place the player: near the front of the room, across from the screens. */
	public static BlockPos spawn(Ending ending) {
		// The player lands on the floor at z +15, 34 blocks in front of the screens at z -19.
		return centre(ending).offset(0, 1, 15);
	}

	/**
	 * Builds {@code ending}'s room unless its main screen already holds as many pages as
	 * {@code eulogy} and its trees and mushrooms stand.
	 */
	public static void ensure(ServerLevel hall, Ending ending, List<String> eulogy, String title, ItemStack gift) {
		BlockPos centre = centre(ending);
		// This must stay the same position that build passes to the main placeScreen call.
		BlockPos screen = centre.offset(0, 7, SCREEN_Z);

		// Only the page count is compared. An edited eulogy with the same number of pages keeps
		// the text already on the screens.
		if (hall.getBlockState(screen).getBlock() == CinemaBlocks.CINEMA_SCREEN.get()
				&& hall.getBlockEntity(screen) instanceof CinemaScreenBlockEntity screenEntity
				&& screenEntity.getLines().size() == eulogy.size()
				&& treesStand(hall, centre, ending.theme())) {
			return;
		}

		build(hall, ending, eulogy, title, gift);
	}

	/**
	 * Whether this room's mushrooms and trees stand. Always true for a theme without trees.
	 */
	private static boolean treesStand(ServerLevel hall, BlockPos centre, String theme) {
		if (!EpilogueTrees.hasTree(theme)) return true;

		String color = GlowShrooms.colorFor(theme);
		// Only the first mushroom's stem and the left tree's log are probed. These positions must
		// match where build grows them.
		if (color != null && hall.getBlockState(centre.offset(SHROOMS[0][0], 1, SHROOMS[0][1])).getBlock()
				!= GlowShrooms.stem(color)) {
			return false;
		}

		return hall.getBlockState(centre.offset(-TREE_X, 2, TREE_Z)).getBlock()
				== EpilogueTrees.log(theme);
	}

	private static void build(ServerLevel hall, Ending ending, List<String> eulogy, String title, ItemStack gift) {
		Style style = style(ending.theme());
		BlockPos c = centre(ending);

		hall.getChunkAt(c);

		for (int x = -WX; x <= WX; x++) {
			for (int z = -WZ; z <= WZ; z++) {
				hall.setBlock(c.offset(x, 0, z),
						((x + z) & 1) == 0 ? style.floorA().defaultBlockState() : style.floorB().defaultBlockState(), 3);
				for (int y = 1; y <= HEIGHT; y++) {
					// Each column is cleared up to HEIGHT before anything else is placed, so a
					// rebuild starts from an empty room.
					hall.setBlock(c.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
				}
			}
		}

		// The back wall behind the screens, and four pillars topped with lanterns.
		for (int x = -WX; x <= WX; x++) {
			// The back wall stops one block below HEIGHT.
			for (int y = 1; y <= HEIGHT - 1; y++) {
				hall.setBlock(c.offset(x, y, -WZ), style.wall().defaultBlockState(), 3);
			}
		}
		for (int sx = -1; sx <= 1; sx += 2) {
			for (int sz = -1; sz <= 1; sz += 2) {
				for (int y = 1; y <= 9; y++) {
					// The pillars stand at x ±21 and z ±18, nine blocks tall, with the lantern on
					// top at y 10.
					hall.setBlock(c.offset(sx * (WX - 1), y, sz * (WZ - 2)), style.wall().defaultBlockState(), 3);
				}
				hall.setBlock(c.offset(sx * (WX - 1), 10, sz * (WZ - 2)), style.light().defaultBlockState(), 3);
			}
		}

		// One tree on each side of the room, for themes that have one.
		if (EpilogueTrees.hasTree(ending.theme())) {
			for (int side = -1; side <= 1; side += 2) {
				// The left tree grows at x -16, y 2, which is the log that treesStand probes.
				// Seeds are index * 31 + side, e.g. 185 and 187 for index 6.
				int tx = side * TREE_X;

				// A 7x7 patch without corners: wall blocks on the rim, floorB inside.
				for (int dx = -3; dx <= 3; dx++) {
					for (int dz = -3; dz <= 3; dz++) {
						// With the corners skipped the patch holds 45 blocks: 20 on the rim and 25
						// inside.
						if (Math.abs(dx) == 3 && Math.abs(dz) == 3) continue;
						boolean rim = Math.abs(dx) == 3 || Math.abs(dz) == 3;
						hall.setBlock(c.offset(tx + dx, 1, TREE_Z + dz),
								(rim ? style.wall() : style.floorB()).defaultBlockState(), 3);
					}
				}

				// The right-hand tree is grown one block further toward the centre.
				EpilogueTrees.grow(hall, c.offset(tx - (side < 0 ? 0 : 1), 2, TREE_Z), ending.theme(),
						ending.index() * 31L + side);
			}
		}

		String shroom = GlowShrooms.colorFor(ending.theme());
		if (shroom != null) {
			for (int i = 0; i < SHROOMS.length; i++) {
				// Seeds are index * 17 + i, e.g. 102 to 105 for index 6.
				GlowShrooms.grow(hall, c.offset(SHROOMS[i][0], 1, SHROOMS[i][1]), shroom,
						ending.index() * 17L + i);
			}
		}

		// The eulogy on the main screen.
		List<Component> pages = eulogy.stream().<Component>map(Component::literal).toList();
		// The 13 by 7 sheet centred at y 7 covers x -6..6 and y 4..10. The 3 by 3 side sheets at x
		// ±12 cover x 11..13 and y 4..6, so they never overlap it.
		placeScreen(hall, c.offset(0, 7, SCREEN_Z), 13, 7, style, pages, 0.034F);

		// The title on the left, a hint on the right.
		placeScreen(hall, c.offset(-12, 5, SCREEN_Z), 3, 3, style, List.of(Component.literal(title)), 0.045F);
		placeScreen(hall, c.offset(12, 5, SCREEN_Z), 3, 3, style,
				List.of(Component.literal("Right-click to turn the page")), 0.032F);

		// The gift, in a chest.
		if (!gift.isEmpty()) {
			// The chest stands at (19, 1, 14). Slot 13 is the middle of a single chest's 27 slots.
			BlockPos chestPos = c.offset(WX - 3, 1, WZ - 6);
			hall.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
			if (hall.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
				chest.setItem(13, gift.copy());
			}
		}
	}

	/**
	 * Places a {@code cols} x {@code rows} sheet of cinema screens facing south, centred on
	 * {@code centre}.
	 */
	private static void placeScreen(ServerLevel hall, BlockPos centre, int cols, int rows, Style style,
									List<Component> pages, float scale) {
		BlockState state = CinemaBlocks.CINEMA_SCREEN.get().defaultBlockState()
				.setValue(CinemaScreenBlock.FACING, Direction.SOUTH);

		// Counter-clockwise from south is east, so columns run along +x.
		Direction right = Direction.SOUTH.getCounterClockWise();
		// Sizes should be odd. An even count places one fewer, e.g. cols 4 places 3 columns.
		int halfCols = (cols - 1) / 2;
		int halfRows = (rows - 1) / 2;

		for (int c = -halfCols; c <= halfCols; c++) {
			for (int r = -halfRows; r <= halfRows; r++) {
				BlockPos pos = centre.relative(right, c).relative(Direction.UP, r);
				hall.setBlock(pos, state, 3);
				if (hall.getBlockEntity(pos) instanceof CinemaScreenBlockEntity be) {
					// Every block in the sheet gets the same pages. Alignment and background are
					// passed as ordinals, so reordering either enum changes what these values
					// mean.
					be.applyConfig(pages, style.color(), scale,
							CinemaScreenBlockEntity.TextAlign.CENTER.ordinal(), style.background().ordinal());
					be.setAction("");
					be.setLocalPages(true);
				}
			}
		}
	}
}
