package net.miterix.conflux.cinema;

import java.util.ArrayList;
import java.util.List;

/**
 * A cinema page parsed from its text form: a title, body text, buttons, pictures and display options.
 */
public record CinemaPage(
        String title,
        String body,
        List<Button> buttons,
        String condition,
        List<Picture> pictures,
        boolean hint,
        float scroll) {

    /**
     * A picture on the page.
     *
     * <p>An item is drawn from the registry. {@code continuum:<mote>:<colour>} is a Continuum mote:
     * the first word is the mote, the second an optional colour with any {@code #} dropped,
     * {@code -} when none is given.
     */
    public record Picture(boolean item, String id, String caption, String action) {}

    public record Button(String label, String action) {}

    /**
     * Parsing never throws. A null source gives an empty page, and an unrecognised @ line becomes
     * body text. Directive lines may appear anywhere.
     */
    public static CinemaPage parse(String source) {
        // Literal \n sequences stand for line breaks.
        String text = source == null ? "" : source.replace("\\n", "\n");
        // The limit of -1 keeps trailing empty lines.
        String[] lines = text.split("\n", -1);

        String title = "";
        var body = new StringBuilder();
        var buttons = new ArrayList<Button>();
        String condition = "";
        var pictures = new ArrayList<Picture>();
        boolean hint = true;
        float scroll = 0f;

        for (int index = 0; index < lines.length; index++) {
            String line = lines[index];

            // "@scroll" is 7 characters, so substring(8) starts after the space. "@scroll 0.5"
            // gives 0.5, while "@scroll abc" keeps 0.3.
            if (line.equals("@scroll") || line.startsWith("@scroll ")) {
                // A bare @scroll uses 0.3; a number after it overrides that.
                scroll = 0.3f;
                try {
                    if (line.length() > 8) scroll = Float.parseFloat(line.substring(8).trim());
                } catch (NumberFormatException ignored) {
                }
                continue;
            }

            if (line.equals("@nohint")) {
                hint = false;
                continue;
            }

            if (line.startsWith("@continuum ")) {
                // @continuum <mote> <colour>|<caption>|<action>
                String spec = line.substring("@continuum ".length());
                int pipe = spec.indexOf('|');
                String ids = (pipe < 0 ? spec : spec.substring(0, pipe)).trim();
                // "@continuum Aether #ff8800|Glow|next" gives the id "continuum:aether:ff8800".
                // Without a colour the id is "continuum:aether:-".
                String[] idParts = ids.split("\\s+");

                // The limit of 2 keeps any further pipes inside the action text.
                String[] cap = pipe < 0 ? new String[] {""} : spec.substring(pipe + 1).split("\\|", 2);
                String caption = cap[0].trim();
                String next = cap.length > 1 ? cap[1].trim() : "";

                // A blank mote splits to a single empty word, so it adds no picture.
                if (!idParts[0].isEmpty()) {
                    String chemical = idParts.length > 1 ? idParts[1].replace("#", "") : "-";
                    pictures.add(new Picture(
                            false,
                            "continuum:" + idParts[0].toLowerCase() + ":" + chemical,
                            caption,
                            next));
                }
                continue;
            }

            if (line.startsWith("@image ") || line.startsWith("@item ")) {
                // @image <id>|<caption>|<action> / @item <item>|<caption>|<action>
                boolean item = line.startsWith("@item ");
                // The first space ends the directive word, so the id starts just after "@image "
                // or "@item ".
                String spec = line.substring(line.indexOf(' ') + 1);
                int pipe = spec.indexOf('|');
                String id = (pipe < 0 ? spec : spec.substring(0, pipe)).trim();
                String[] rest = pipe < 0 ? new String[] {""} : spec.substring(pipe + 1).split("\\|", 2);
                String caption = rest[0].trim();
                String next = rest.length > 1 ? rest[1].trim() : "";
                if (!id.isEmpty()) pictures.add(new Picture(item, id, caption, next));
                continue;
            }

            // Only the last @if on the page counts, because each one replaces the one before.
            if (line.startsWith("@if ")) {
                condition = line.substring("@if ".length()).trim();
                continue;
            }

            if (line.startsWith("@button ")) {
                String spec = line.substring("@button ".length());
                int pipe = spec.indexOf('|');
                String label = (pipe < 0 ? spec : spec.substring(0, pipe)).trim();
                // A button with no pipe goes to "next".
                String next = pipe < 0 ? "next" : spec.substring(pipe + 1).trim();
                if (!label.isEmpty()) buttons.add(new Button(label, next));
                continue;
            }

            // Everything else is either the title, on the first line, or body text.
            if (index == 0 && (line.startsWith("# ") || lines.length > 1)) {
                title = line.startsWith("# ") ? line.substring(2) : line;
                continue;
            }

            // Blank lines inside the body are kept. Leading and trailing blank lines are trimmed
            // at the end.
            if (body.length() > 0) body.append('\n');
            body.append(line);
        }

        return new CinemaPage(title.trim(), body.toString().trim(), buttons, condition, pictures, hint, scroll);
    }
}
