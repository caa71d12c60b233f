package net.miterix.conflux.common.ending;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.miterix.conflux.PhoenixConflux;
import net.miterix.conflux.common.research.WorldResearchData;

/**
 * Turns a team's research trail into one of the endings.
 *
 * <p>An ending resolves from the trail as it stands, and its words are read from
 * {@code endings/<id>.json}.
 */
public final class Endings {

	private Endings() {
	}

	/**
	 * @param title      Header line of the animatic.
	 * @param animatic   At least five beats.
	 * @param eulogy     The closing pages.
	 */
	public record Text(String title, List<String> animatic, List<String> eulogy) {

		/** Used when an ending's JSON is missing or unreadable. */
		static final Text FALLBACK = new Text(
				"R E B O R N",
				List.of(
						"You were the fire.",
						"You are the forge.",
						"Rise.",
						"R E B O R N",
						"The Conflux remembers."
				),
				List.of("The Conflux remembers.")
		);
	}

	/** The ending this team's trail leads to, or {@link Ending#NONE} without a discipline. */
	public static Ending resolve(ServerLevel overworld, UUID team) {
		WorldResearchData data = WorldResearchData.get(overworld);

		String to = data.getDiscipline(team);
		if (to == null) return Ending.NONE;

		String from = data.abandonedFrom(team);
		// A trail that left a discipline and came back to it counts as all the way, because
		// Ending(x, x) is not in ALL.
		return (from == null || from.equals(to)) ? Ending.allTheWay(to) : new Ending(from, to);
	}

	/** Reads the ending's words on demand, so an edited JSON is live after {@code /reload}. */
	public static Text text(MinecraftServer server, Ending ending) {
		// The file id follows Ending.id(), e.g. endings/phoenix_to_sculk.json.
		ResourceLocation file = PhoenixConflux.id("endings/" + ending.id() + ".json");

		try (Reader reader = server.getResourceManager().openAsReader(file)) {
			JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();

			String title = json.has("title") ? json.get("title").getAsString() : Text.FALLBACK.title();
			List<String> animatic = strings(json, "animatic");
			while (animatic.size() < 5) animatic.add("");
			List<String> eulogy = strings(json, "eulogy");
			// This guarantees at least one page, which EpilogueHall.ensure compares against the
			// page count on the screen.
			if (eulogy.isEmpty()) eulogy.add(Text.FALLBACK.eulogy().get(0));

			return new Text(title, animatic, eulogy);
		} catch (IOException | RuntimeException e) {
			PhoenixConflux.LOGGER.warn("[Conflux] No text for the ending {}: {}", ending.id(), e.getMessage());
			return Text.FALLBACK;
		}
	}

	private static List<String> strings(JsonObject json, String key) {
		List<String> out = new ArrayList<>();
		if (json.has(key)) for (JsonElement e : json.getAsJsonArray(key)) out.add(e.getAsString());
		return out;
	}

	/** Flavour colour for an ending's particles and titles. */
	public static int accent(String discipline) {
		// These are the same RGB values as the matching Style in EpilogueHall, but with a zero
		// alpha byte. Keep the two tables in step.
		if (discipline == null) return 0x00E8E0D0;
		return switch (discipline) {
			case "phoenix" -> 0x00FFB05A;
			case "sculk" -> 0x006EE8E0;
			case "void" -> 0x00C8A0FF;
			case "sealed_a" -> 0x00D8D8E8;
			case "sealed_b" -> 0x00FF70C8;
			default -> 0x00E8E0D0;
		};
	}
}
