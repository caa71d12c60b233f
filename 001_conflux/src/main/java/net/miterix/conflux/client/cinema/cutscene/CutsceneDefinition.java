/*
 * Decodes a cutscene file into pages through nested codecs, from CutsceneDefinition.CODEC down to
 * colour strings, with list lengths capped by SpecLimits through ConditionCodec.limited. Page.of
 * blanks any page without content, and Content accepts either a bare string or an object. Effect
 * also turns its decoded fields into a colour at each background point. labels() maps page ids to
 * indices so goto and branch targets can be looked up.
 */
package net.miterix.conflux.client.cinema.cutscene;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.cinema.spec.Condition;
import net.miterix.conflux.cinema.spec.SpecLimits;
import net.miterix.conflux.client.cinema.cutscene.background.BackgroundEffect;
import net.miterix.conflux.client.cinema.cutscene.background.BlendMode;

/**
 * The client's reading of a cutscene file: the same pages, actions, choices, gotos, branches
 * and conditions the server's {@code CutsceneSpec} reads, plus what only the client shows, a
 * page's {@code content}. Content is either a plain string (the body text) or an object:
 * <pre>
 * { "title": "...", "text": "...", "background": "#101018", "duration": 6,
 *   "effects": [ { "type": "gradient|radial|pulse|stars|vignette", "color": "#AARRGGBB",
 *                  "color2": "#...", "speed": 1, "blend": "normal|add|screen|multiply" } ],
 *   "images": [ { "texture": "ns:textures/x.png", "x": 0.5, "y": 0.3, "width": 0.3, "height": 0.3 } ],
 *   "music": { "sound": "ns:id", "volume": 1, "pitch": 1, "loop": true } }
 * </pre>
 * Image boxes are fractions of the screen, centred on x, y; a duration above 0 turns the page
 * on its own after that many seconds. Choices also take a {@code "text"} label.
 */
public record CutsceneDefinition(List<Page> pages, List<ResourceLocation> onFinish) {

    /** "#RRGGBB" (made opaque) or "#AARRGGBB". */
    public static final Codec<Integer> COLOR = Codec.STRING.comapFlatMap(s -> {
        // The leading '#' is optional.
        String hex = s.startsWith("#") ? s.substring(1) : s;
        try {
            // Long.parseLong lets 8-digit values above 0x7FFFFFFF parse, and the cast keeps the
            // low 32 bits, so "#80FF0000" becomes the negative int 0x80FF0000. Six digits or fewer
            // get full alpha, so "#FF8800" becomes 0xFFFF8800. Encoding always writes 8 digits,
            // alpha included.
            int v = (int) Long.parseLong(hex, 16);
            return DataResult.success(hex.length() <= 6 ? 0xFF000000 | v : v);
        } catch (NumberFormatException e) {
            return DataResult.error(() -> "not a colour: " + s);
        }
    }, c -> String.format("#%08X", c));

    /**
     * Resource id lists for actions and on_finish, capped at SpecLimits.MAX_LIST entries.
     */
    private static Codec<List<ResourceLocation>> ids() {
        return ConditionCodec.limited(ResourceLocation.CODEC, SpecLimits.MAX_LIST, "actions");
    }

    /** One procedural layer of a page background, computed per point. */
    public record Effect(String type, int color, int color2, float speed, BlendMode blend) implements BackgroundEffect.Data {
        /**
         * Defaults are opaque white, transparent black, speed 1 and normal blending. validate
         * rejects any type outside the five names, so colorAt's default branch only ever sees
         * "stars".
         */
        static final Codec<Effect> CODEC = RecordCodecBuilder.<Effect>create(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(Effect::type),
                COLOR.optionalFieldOf("color", 0xFFFFFFFF).forGetter(Effect::color),
                COLOR.optionalFieldOf("color2", 0x00000000).forGetter(Effect::color2),
                Codec.FLOAT.optionalFieldOf("speed", 1f).forGetter(Effect::speed),
                BlendMode.CODEC.optionalFieldOf("blend", BlendMode.NORMAL).forGetter(Effect::blend)
        ).apply(i, Effect::new)).validate(e -> List.of("gradient", "radial", "pulse", "stars", "vignette").contains(e.type)
                ? DataResult.success(e) : DataResult.error(() -> "unknown effect type: " + e.type));

        @Override
        public int colorAt(BackgroundEffect.Point p, float time) {
            return switch (type) {
                // A gradient runs from color at v 0 to color2 at v 1; radial does the same along
                // dist and holds at color2 beyond 1.
                case "gradient" -> lerp(color, color2, p.v);
                case "radial" -> lerp(color, color2, Math.min(1f, p.dist));
                // A pulse scales color's alpha between none and full, with one cycle every 2 /
                // speed time units.
                case "pulse" -> alpha(color, 0.5f + 0.5f * (float) Math.sin(time * speed * Math.PI));
                // Vignette alpha grows with the square of dist, so the centre stays clear: dist
                // 0.5 gives a quarter of color's alpha.
                case "vignette" -> alpha(color, Math.min(1f, p.dist * p.dist));
                default -> {
                    // Stars: a fixed hash per 1/64 cell, a few of which twinkle.
                    int h = (int) (p.u * 64) * 73856093 ^ (int) (p.v * 64) * 19349663;
                    // Folding the high bits down mixes both coordinates into the low bits tested
                    // below.
                    h ^= h >>> 13;
                    float twinkle = 0.5f + 0.5f * (float) Math.sin(time * speed + (h & 0xFF));
                    // About one cell in 64 has its low six bits all zero and gets a star. The low
                    // byte sets each star's twinkle phase, and every other cell is fully
                    // transparent.
                    yield (h & 0x3F) == 0 ? alpha(color, twinkle) : 0;
                }
            };
        }

        private static int alpha(int c, float f) {
            // Scales only the alpha byte and keeps RGB: 0x80FFFFFF with f 0.5 gives alpha
            // round(128 * 0.5) = 64, so 0x40FFFFFF.
            return Math.round(((c >>> 24) & 0xFF) * f) << 24 | (c & 0xFFFFFF);
        }

        private static int lerp(int a, int b, float t) {
            int out = 0;
            // Blends all four bytes, alpha included: from 0xFF000000 to 0x00FFFFFF at t 0.5, each
            // byte is 127.5, which rounds to 128 and gives 0x80808080.
            for (int shift = 0; shift < 32; shift += 8) {
                int x = (a >>> shift) & 0xFF, y = (b >>> shift) & 0xFF;
                out |= Math.round(x + (y - x) * t) << shift;
            }
            return out;
        }
    }

    public record Image(ResourceLocation texture, float x, float y, float width, float height) {
        /**
         * With no box fields set, an image fills half the screen's width and height, centred on
         * the screen.
         */
        static final Codec<Image> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("texture").forGetter(Image::texture),
                Codec.FLOAT.optionalFieldOf("x", 0.5f).forGetter(Image::x),
                Codec.FLOAT.optionalFieldOf("y", 0.5f).forGetter(Image::y),
                Codec.FLOAT.optionalFieldOf("width", 0.5f).forGetter(Image::width),
                Codec.FLOAT.optionalFieldOf("height", 0.5f).forGetter(Image::height)
        ).apply(i, Image::new));
    }

    public record Music(ResourceLocation sound, float volume, float pitch, boolean loop) {
        /**
         * With no fields but the sound set, music plays at full volume and normal pitch, looping.
         */
        static final Codec<Music> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("sound").forGetter(Music::sound),
                Codec.FLOAT.optionalFieldOf("volume", 1f).forGetter(Music::volume),
                Codec.FLOAT.optionalFieldOf("pitch", 1f).forGetter(Music::pitch),
                Codec.BOOL.optionalFieldOf("loop", true).forGetter(Music::loop)
        ).apply(i, Music::new));
    }

    public record Content(String title, String text, int background, float duration,
                          List<Effect> effects, List<Image> images, Optional<Music> music) {
        /**
         * Page's encoder compares against EMPTY by identity, so only this instance encodes as a
         * page without content.
         */
        static final Content EMPTY = new Content("", "", 0xFF000000, 0f, List.of(), List.of(), Optional.empty());
        private static final Codec<Content> OBJECT = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("title", "").forGetter(Content::title),
                Codec.STRING.optionalFieldOf("text", "").forGetter(Content::text),
                COLOR.optionalFieldOf("background", 0xFF000000).forGetter(Content::background),
                Codec.FLOAT.optionalFieldOf("duration", 0f).forGetter(Content::duration),
                ConditionCodec.limited(Effect.CODEC, SpecLimits.MAX_EFFECTS, "effects").optionalFieldOf("effects", List.of()).forGetter(Content::effects),
                ConditionCodec.limited(Image.CODEC, SpecLimits.MAX_IMAGES, "images").optionalFieldOf("images", List.of()).forGetter(Content::images),
                Music.CODEC.optionalFieldOf("music").forGetter(Content::music)
        ).apply(i, Content::new));
        /** A bare string is the body text of an otherwise plain page. */
        static final Codec<Content> CODEC = Codec.either(Codec.STRING, OBJECT).xmap(
                e -> e.map(text -> new Content("", text, 0xFF000000, 0f, List.of(), List.of(), Optional.empty()), c -> c),
                Either::right);
    }

    public record Choice(String text, List<ResourceLocation> actions, Optional<String> gotoLabel,
                         Optional<ResourceLocation> cutscene, boolean end, Optional<Condition> requires) {
        /**
         * A choice without text is labelled "Continue"; goto, cutscene and requires stay empty
         * when absent.
         */
        static final Codec<Choice> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("text", "Continue").forGetter(Choice::text),
                ids().optionalFieldOf("actions", List.of()).forGetter(Choice::actions),
                Codec.STRING.optionalFieldOf("goto").forGetter(Choice::gotoLabel),
                ResourceLocation.CODEC.optionalFieldOf("cutscene").forGetter(Choice::cutscene),
                Codec.BOOL.optionalFieldOf("end", false).forGetter(Choice::end),
                ConditionCodec.CODEC.optionalFieldOf("requires").forGetter(Choice::requires)
        ).apply(i, Choice::new));
    }

    public record Branch(Condition requires, String gotoLabel) {
        /**
         * Both fields are required, so a branch without a condition or a target fails to decode.
         */
        static final Codec<Branch> CODEC = RecordCodecBuilder.create(i -> i.group(
                ConditionCodec.CODEC.fieldOf("requires").forGetter(Branch::requires),
                Codec.STRING.fieldOf("goto").forGetter(Branch::gotoLabel)
        ).apply(i, Branch::new));
    }

    public record Page(Optional<String> label, Content content, List<ResourceLocation> actions, List<Choice> choices,
                       Optional<String> gotoLabel, List<Branch> branches, Optional<Condition> requires, boolean end) {
        static final Codec<Page> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("id").forGetter(Page::label),
                Content.CODEC.optionalFieldOf("content").forGetter(p -> p.content == Content.EMPTY ? Optional.empty() : Optional.of(p.content)),
                ids().optionalFieldOf("actions", List.of()).forGetter(Page::actions),
                ConditionCodec.limited(Choice.CODEC, SpecLimits.MAX_CHOICES, "choices").optionalFieldOf("choices", List.of()).forGetter(Page::choices),
                Codec.STRING.optionalFieldOf("goto").forGetter(Page::gotoLabel),
                ConditionCodec.limited(Branch.CODEC, SpecLimits.MAX_BRANCHES, "branches").optionalFieldOf("branches", List.of()).forGetter(Page::branches),
                ConditionCodec.CODEC.optionalFieldOf("requires").forGetter(Page::requires),
                Codec.BOOL.optionalFieldOf("end", false).forGetter(Page::end)
        ).apply(i, Page::of));

        /** Like the server, a page without content is blank: nothing else on it is read. */
        static Page of(Optional<String> label, Optional<Content> content, List<ResourceLocation> actions, List<Choice> choices,
                       Optional<String> gotoLabel, List<Branch> branches, Optional<Condition> requires, boolean end) {
            // The label is dropped along with everything else, so labels() never maps an id from a
            // blank page.
            return content.isEmpty()
                    ? new Page(Optional.empty(), Content.EMPTY, List.of(), List.of(), Optional.empty(), List.of(), Optional.empty(), false)
                    : new Page(label, content.get(), actions, choices, gotoLabel, branches, requires, end);
        }
    }

    public static final Codec<CutsceneDefinition> CODEC = RecordCodecBuilder.create(i -> i.group(
            ConditionCodec.limited(Page.CODEC, SpecLimits.MAX_PAGES, "pages").fieldOf("pages").forGetter(CutsceneDefinition::pages),
            ids().optionalFieldOf("on_finish", List.of()).forGetter(CutsceneDefinition::onFinish)
    ).apply(i, CutsceneDefinition::new));

    /** Page index of each label; the first page with a label wins, as on the server. */
    public Map<String, Integer> labels() {
        Map<String, Integer> out = new HashMap<>();
        // Walking from the last page back lets earlier pages overwrite later ones: an id on pages
        // 0 and 3 maps first to 3, then to 0.
        for (int i = pages.size() - 1; i >= 0; i--) {
            // index copies i because the lambda can capture only an effectively final variable.
            int index = i;
            pages.get(i).label().ifPresent(l -> out.put(l, index));
        }
        return out;
    }
}
