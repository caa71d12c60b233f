/*
 * Draws a chat map of one discipline's terrain regions around the local player. preview fetches
 * the discipline's region specs and builds TerrainRegions from the value
 * DisciplineChunkGenerator.seed returns for the seed and discipline. It then walks a 17 by 17
 * grid, asking the regions for each cell's biome and the sampler for its height. Each row goes out
 * as one chat line while per-region counts and height sums build up, and the legend after the map
 * is made from those totals.
 */
package net.miterix.conflux.client;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.miterix.conflux.common.dimension.DisciplineChunkGenerator;
import net.miterix.conflux.common.dimension.worldgen.ConfluxWorldGenLayers;
import net.miterix.conflux.worldgen.TerrainRegions;
import net.miterix.conflux.worldgen.TerrainSampler;

/**
 * {@code /terrain_preview <discipline> [seed]}: a chat map of a discipline's terrain regions
 * around the player, one letter per region every {@value #STEP} blocks, coloured by height, and
 * a legend with each region's share and mean height. The client has no world seed, so it is an
 * argument (0 by default).
 */
public final class TerrainPreviewCommand {
    private TerrainPreviewCommand() {}

    /** Map cells per side, and blocks between cell centres. */
    private static final int CELLS = 17, STEP = 32;
    /** Height bands: below 62 (under sea), to 80, to 110, above. */
    private static final String[] BANDS = {"§9", "§a", "§6", "§f"};

    public static void register(RegisterClientCommandsEvent event) {
        // The discipline alone runs preview with seed 0; adding the optional seed argument passes
        // its long value to the same handler.
        event.getDispatcher().register(Commands.literal("terrain_preview")
                .then(Commands.argument("discipline", StringArgumentType.word())
                        .executes(ctx -> preview(ctx.getSource(), StringArgumentType.getString(ctx, "discipline"), 0L))
                        .then(Commands.argument("seed", LongArgumentType.longArg())
                                .executes(ctx -> preview(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "discipline"),
                                        LongArgumentType.getLong(ctx, "seed"))))));
    }

    /**
     * Returns 1 once the map is sent, and 0 for an unknown discipline or when no player is loaded.
     */
    private static int preview(CommandSourceStack source, String discipline, long seed) {
        List<TerrainRegions.Spec> specs = ConfluxWorldGenLayers.specs(discipline);
        if (specs.isEmpty()) {
            source.sendFailure(Component.literal("No terrain regions for '" + discipline + "'."));
            return 0;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            source.sendFailure(Component.literal("not in a world"));
            return 0;
        }
        TerrainRegions regions = new TerrainRegions(DisciplineChunkGenerator.seed(seed, discipline), specs);
        TerrainSampler sampler = regions.sampler();
        // Flooring keeps negative coordinates in the right block: -0.5 floors to -1 where a cast
        // gives 0.
        int px = (int) Math.floor(player.getX()), pz = (int) Math.floor(player.getZ());
        int[] count = new int[specs.size()];
        double[] heights = new double[specs.size()];
        // half is 8, so each axis runs from 256 blocks before the player to 256 after, with the
        // player's block in the centre cell.
        int half = CELLS / 2;
        for (int row = 0; row < CELLS; row++) {
            StringBuilder line = new StringBuilder();
            for (int col = 0; col < CELLS; col++) {
                int x = px + (col - half) * STEP, z = pz + (row - half) * STEP;
                // A biome matching no spec comes back from indexOf as 0, so it is counted and
                // drawn as region A.
                int i = indexOf(specs, regions.biomeAt(x, z));
                double h = sampler.sample(x, 0, z);
                count[i]++;
                heights[i] += h;
                // The player's own cell is marked with '@'.
                char c = row == half && col == half ? '@' : (char) ('A' + i);
                line.append(BANDS[h < 62 ? 0 : h < 80 ? 1 : h < 110 ? 2 : 3]).append(c);
            }
            String text = line.toString();
            // Row 0 has the most negative z, so north is at the top of the map.
            source.sendSuccess(() -> Component.literal(text), false);
        }
        for (int i = 0; i < specs.size(); i++) {
            // Regions with no cells get no legend line, which also keeps the mean from dividing by
            // zero.
            if (count[i] == 0) continue;
            // Shares are whole percents of 289 cells by integer division: 72 cells give 7200 / 289
            // = 24, so the shares can sum to less than 100.
            String text = "§e" + (char) ('A' + i) + "§7 " + specs.get(i).biomeId() + " (" + specs.get(i).style()
                    + "): " + count[i] * 100 / (CELLS * CELLS) + "%, mean height " + Math.round(heights[i] / count[i]);
            source.sendSuccess(() -> Component.literal(text), false);
        }
        return 1;
    }

    private static int indexOf(List<TerrainRegions.Spec> specs, String biomeId) {
        for (int i = 0; i < specs.size(); i++) {
            if (specs.get(i).biomeId().equals(biomeId)) return i;
        }
        return 0;
    }
}
