package net.miterix.conflux.common.panoptic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.miterix.conflux.common.research.ResearchTeamHelper;
import net.miterix.conflux.common.research.WorldResearchData;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side entry points for the Panoptic puzzle: resolves the player's team and discipline,
 * builds the testimony, and passes rounds and answers between the puzzle and {@link PanopticData}.
 */
public final class PanopticService {

    private PanopticService() {}

    /** The result of one answer: the grading, whether that round was solved, whether the whole series finished, and
     *  the team's {@code growth} afterwards. */
    public record Outcome(PanopticPuzzle.Verdict verdict, boolean solved, boolean finished, float growth) {}

    /** The team's current round, or {@code null} with no discipline/puzzle. */
    @Nullable
    public static PanopticPuzzle.Round round(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        UUID team = ResearchTeamHelper.getTeamId(player);
        Testimony testimony = testimony(level, team);
        // This is null when the team has no discipline or its discipline has no puzzle.
        if (testimony == null) return null;
        return PanopticData.get(level).currentRound(team, testimony);
    }

    /** The team's current growth. */
    public static float growth(ServerPlayer player) {
        return PanopticData.get(player.serverLevel()).growth(ResearchTeamHelper.getTeamId(player));
    }

    /**
     * Answer the current round with {@code values}. A correct answer solves the round and grants the next
     * stage's flag (plus {@code panoptic_complete} when the series is finished); an incorrect one nudges the
     * team by the verdict's closeness. Returns null when no discipline, puzzle or round applies.
     */
    @Nullable
    public static Outcome answer(ServerPlayer player, int[] values) {
        ServerLevel level = player.serverLevel();
        UUID team = ResearchTeamHelper.getTeamId(player);
        PanopticData data = PanopticData.get(level);
        Testimony testimony = testimony(level, team);
        if (testimony == null) return null;
        PanopticPuzzle puzzle = PanopticPuzzles.forDiscipline(testimony.discipline());
        PanopticPuzzle.Round round = data.currentRound(team, testimony);
        // The round can still be null when PanopticData has no current round for the team.
        if (puzzle == null || round == null) return null;

        PanopticPuzzle.Verdict verdict = puzzle.check(round, new PanopticPuzzle.Answer(values));
        if (!verdict.correct()) {
            // A wrong answer leaves the round unsolved; only the team's growth changes.
            data.nudge(team, verdict.closeness());
            return new Outcome(verdict, false, false, data.growth(team));
        }
        // The stage is read before solveRound, so the flag granted is for the stage just reached;
        // from stage 0 the team gets stageFlag(1).
        int stageBefore = data.team(team).stage;
        boolean finished = data.solveRound(team);
        WorldResearchData research = WorldResearchData.get(level);
        research.grantFlag(team, PanopticData.stageFlag(stageBefore + 1));
        // Finishing grants panoptic_complete in addition to the stage flag.
        if (finished) research.grantFlag(team, "panoptic_complete");
        // Growth is read after solving so it reflects this answer.
        return new Outcome(verdict, true, finished, data.growth(team));
    }

    /** Up to {@code limit} titles of the team's unlocked facts. */
    public static List<String> memories(ServerPlayer player, int limit) {
        Testimony t = testimony(player.serverLevel(), ResearchTeamHelper.getTeamId(player));
        if (t == null) return List.of();
        List<String> out = new ArrayList<>();
        for (Testimony.Fact f : t.facts()) {
            // A limit of zero or less returns an empty list; titles follow the testimony's fact
            // order.
            if (out.size() >= limit) break;
            out.add(f.title());
        }
        return out;
    }

    /** How many facts the team has unlocked. */
    public static int knownCount(ServerPlayer player) {
        Testimony t = testimony(player.serverLevel(), ResearchTeamHelper.getTeamId(player));
        return t == null ? 0 : t.unlocked();
    }

    /** A revealed answer key: the solution values and their player-facing description. */
    public record Solution(int[] values, List<String> lines) {}

    /** The current round's answer key, or null with no discipline, puzzle or round. */
    @Nullable
    public static Solution solution(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        UUID team = ResearchTeamHelper.getTeamId(player);
        Testimony testimony = testimony(level, team);
        if (testimony == null) return null;
        PanopticPuzzle puzzle = PanopticPuzzles.forDiscipline(testimony.discipline());
        PanopticPuzzle.Round round = PanopticData.get(level).currentRound(team, testimony);
        if (puzzle == null || round == null) return null;
        // The same values back both the Solution and its description, so the two always agree.
        int[] values = puzzle.solution(round);
        return new Solution(values, puzzle.describeSolution(round, values));
    }

    /** What answering {@code values} to the current round would cost. */
    public static PanopticOffering offering(ServerPlayer player, int[] values) {
        ServerLevel level = player.serverLevel();
        UUID team = ResearchTeamHelper.getTeamId(player);
        Testimony testimony = testimony(level, team);
        // With no round, the cost is NONE, for which isFree() is true.
        if (testimony == null) return PanopticOffering.NONE;
        PanopticPuzzle puzzle = PanopticPuzzles.forDiscipline(testimony.discipline());
        PanopticPuzzle.Round round = PanopticData.get(level).currentRound(team, testimony);
        if (puzzle == null || round == null) return PanopticOffering.NONE;
        return puzzle.offering(round, new PanopticPuzzle.Answer(values));
    }

    /** The current round's cost hint, or empty with no discipline, puzzle or round. */
    public static String costHint(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        UUID team = ResearchTeamHelper.getTeamId(player);
        Testimony testimony = testimony(level, team);
        if (testimony == null) return "";
        PanopticPuzzle puzzle = PanopticPuzzles.forDiscipline(testimony.discipline());
        PanopticPuzzle.Round round = PanopticData.get(level).currentRound(team, testimony);
        if (puzzle == null || round == null) return "";
        return puzzle.costHint(round);
    }

    /**
     * The discipline a team answers for: the team's dev-set discipline if any
     * (see {@link PanopticData.Team#devDiscipline}), otherwise the one from the research data.
     */
    @Nullable
    public static String discipline(ServerLevel level, UUID team) {
        PanopticData.Team t = PanopticData.get(level).team(team);
        // A dev-set discipline overrides the one in the research data.
        if (t.devDiscipline != null) return t.devDiscipline;
        return WorldResearchData.get(level).getDiscipline(team);
    }

    /** The testimony for the team's discipline, or null when none is set or it has no puzzle. */
    @Nullable
    private static Testimony testimony(ServerLevel level, UUID team) {
        WorldResearchData research = WorldResearchData.get(level);
        String discipline = discipline(level, team);
        // A discipline without a registered puzzle counts as none, so every entry point reports no
        // round.
        if (discipline == null || PanopticPuzzles.forDiscipline(discipline) == null) return null;
        // The testimony is built anew on each call from the team's currently unlocked research.
        return Testimony.of(team, discipline, research.getUnlocked(team));
    }
}
