/*
 * Blends one packed 0xAARRGGBB colour over another under four modes that CODEC reads and writes by
 * lowercase name. composite hands back the other input unchanged when either alpha is zero.
 * Otherwise it mixes each channel with the source weighted by its alpha and combines the alphas
 * with the over rule.
 */
package net.miterix.conflux.client.cinema.cutscene.background;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** How a source pixel is combined with the pixel already behind it. */
public enum BlendMode implements StringRepresentable {
    NORMAL,
    ADD,
    SCREEN,
    MULTIPLY;

    public static final Codec<BlendMode> CODEC = StringRepresentable.fromEnum(BlendMode::values);

    @Override
    public String getSerializedName() {
        // Because fromEnum goes through getSerializedName, the serialized names are lowercase,
        // such as "screen".
        return name().toLowerCase(Locale.ROOT);
    }

    /** src over dst in 0xAARRGGBB, straight alpha. */
    public int composite(int dst, int src) {
        int dstA = (dst >>> 24) & 0xff;
        int srcA = (src >>> 24) & 0xff;
        // A transparent destination returns src whole, keeping its own alpha.
        if (dstA == 0) {
            return src;
        }
        if (srcA == 0) {
            return dst;
        }
        float da = dstA / 255f;
        float sa = srcA / 255f;
        int dr = (dst >> 16) & 0xff, dg = (dst >> 8) & 0xff, db = dst & 0xff;
        int sr = (src >> 16) & 0xff, sg = (src >> 8) & 0xff, sb = src & 0xff;
        int rr, rg, rb;
        switch (this) {
            case ADD -> {
                // The source is scaled by its alpha, then clamped; dr 200, sr 100, sa 0.5 gives
                // min(255, 250) = 250.
                rr = Math.min(255, dr + Math.round(sr * sa));
                rg = Math.min(255, dg + Math.round(sg * sa));
                rb = Math.min(255, db + Math.round(sb * sa));
            }
            case SCREEN -> {
                rr = 255 - Math.round((255 - dr) * (255 - Math.round(sr * sa)) / 255f);
                rg = 255 - Math.round((255 - dg) * (255 - Math.round(sg * sa)) / 255f);
                rb = 255 - Math.round((255 - db) * (255 - Math.round(sb * sa)) / 255f);
            }
            case MULTIPLY -> {
                // At sa 0 this keeps dr; at sa 1 it gives dr * sr / 255.
                rr = Math.round(dr * (sr * sa + 255 * (1 - sa)) / 255f);
                rg = Math.round(dg * (sg * sa + 255 * (1 - sa)) / 255f);
                rb = Math.round(db * (sb * sa + 255 * (1 - sa)) / 255f);
            }
            default -> {
                rr = Math.round(dr * (1 - sa) + sr * sa);
                rg = Math.round(dg * (1 - sa) + sg * sa);
                rb = Math.round(db * (1 - sa) + sb * sa);
            }
        }
        // With sa 0.5 and da 0.5 this is 0.75, so 191.
        int ra = Math.round((sa + da * (1 - sa)) * 255f);
        return (ra << 24) | (rr << 16) | (rg << 8) | rb;
    }
}
