package net.miterix.conflux.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/** Draws a tree volume: an axis-aligned box around the tree's bounds, shaded additively by a
 *  shader that also samples the scene depth. */
public final class TreeVolume {

    private TreeVolume() {}

    /** Automatic detail factor: lowered while the frame rate is low, raised again once it recovers. */
    private static float adaptive = 1.0F;
    private static int lastFps = -1;

    /** Known discipline names. */
    public static final List<String> DISCIPLINES =
            List.of("phoenix", "sculk", "void", "sealed_a", "sealed_b", "sealed");

    /** A tree preview at a world position. */
    public record Preview(double x, double y, double z, float growth, long seed, long until) {}

    /**
     * Shared fields are volatile so writes from another thread are seen by the render thread.
     */
    public static volatile Preview preview = null;

    /** Shared render factors: playback speed, world scale and power. */
    public static volatile float speed = 1f, size = 1f, power = 1f;
    public static volatile float[] colour = null; // optional r,g,b, null when unset

    /** Selected discipline, or null for none. */
    public static volatile String discipline = null;

    /** Personal detail setting, combined with the adaptive factor. */
    public static volatile float userDetail = 1f;

    /** Restores every shared setting to its default. */
    public static void reset() {
        preview = null;
        speed = 1f;
        size = 1f;
        power = 1f;
        colour = null;
        discipline = null;
        userDetail = 1f;
    }

    /** Step the adaptive weight once per new FPS reading: scale down while we are dropping frames,
     *  and recover gently once there is headroom again. */
    public static void adapt(int fps) {
        // Repeated and non-positive readings are ignored, so the factor steps once per new reading
        // rather than once per frame.
        if (fps == lastFps || fps <= 0) return;
        lastFps = fps;
        // Below 40 fps: 1.0 → 0.85 → 0.7225 …, floored at 0.30; above 58 fps it grows ×1.08 up to
        // 1.0; in between it holds.
        if (fps < 40) adaptive = Math.max(0.30F, adaptive * 0.85F);
        else if (fps > 58) adaptive = Math.min(1.0F, adaptive * 1.08F);
    }

    /**
     * Stage the model-view and projection matrices the trees draw under, and return the matching undo.
     *
     * @param view       model-view matrix.
     * @param projection projection matrix.
     * @return a runnable that restores the previous matrices.
     */
    public static Runnable stageMatrices(Matrix4f view, Matrix4f projection) {
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        // A copy is pushed, so later changes to the caller's matrix do not reach the stack.
        mv.set(new Matrix4f(view));
        RenderSystem.applyModelViewMatrix();
        // The previous projection and sorting are captured before being replaced so the undo can
        // put them back.
        Matrix4f prevProj = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting prevSort = RenderSystem.getVertexSorting();
        RenderSystem.setProjectionMatrix(new Matrix4f(projection), VertexSorting.DISTANCE_TO_ORIGIN);
        // Run the undo exactly once after the draws; it pops the matrix pushed above.
        return () -> {
            mv.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(prevProj, prevSort);
        };
    }

    /**
     * Draw one tree's box.
     *
     * @param volume the tree volume shader.
     * @param m      matrix applied to the box vertices and the centre.
     * @param c      box centre.
     * @param h      box half-extent.
     * @param time   animation time.
     * @param power  power value.
     * @param seed   tree seed.
     * @param leafA  first leaf colour.
     * @param leafB  second leaf colour.
     * @param trunk  trunk colour.
     * @param glow   glow colour.
     * @param p0     four values for the P0 uniform.
     * @param p1     four values for the P1 uniform.
     */
    public static void draw(ShaderInstance volume, Matrix4f m, Vector3f c, Vector3f h,
                            float time, float power, float seed,
                            float[] leafA, float[] leafB, float[] trunk, float[] glow,
                            float[] p0, float[] p1) {
        // The centre goes through the same matrix as the vertices, so the Centre uniform is in the
        // same space as the box.
        Vector3f centre = m.transformPosition(c.x, c.y, c.z, new Vector3f());

        RenderSystem.setShader(() -> volume);
        volume.safeGetUniform("Time").set(time);
        volume.safeGetUniform("Power").set(power);
        volume.safeGetUniform("Seed").set(seed);
        // Scale comes from the shared size field, not from a parameter.
        volume.safeGetUniform("Scale").set(size);
        // Personal quality × adaptive, clamped to 0.3..1.
        volume.safeGetUniform("Detail").set(Math.max(0.30F, Math.min(1.0F, userDetail * adaptive)));
        volume.safeGetUniform("Centre").set(centre.x, centre.y, centre.z);
        // Colour arrays need at least three entries, and p0 and p1 need four.
        volume.safeGetUniform("ColorA").set(leafA[0], leafA[1], leafA[2]);
        volume.safeGetUniform("ColorB").set(leafB[0], leafB[1], leafB[2]);
        volume.safeGetUniform("Trunk").set(trunk[0], trunk[1], trunk[2]);
        volume.safeGetUniform("Glow").set(glow[0], glow[1], glow[2]);
        volume.safeGetUniform("P0").set(p0[0], p0[1], p0[2], p0[3]);
        volume.safeGetUniform("P1").set(p1[0], p1[1], p1[2], p1[3]);

        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        float x0 = c.x - h.x, x1 = c.x + h.x;
        float y0 = c.y - h.y, y1 = c.y + h.y;
        float z0 = c.z - h.z, z1 = c.z + h.z;
        // Six faces × 4 vertices = 24; with culling off, the winding order does not matter.
        face(bb, m, x0, y0, z0, x1, y0, z0, x1, y1, z0, x0, y1, z0); // -Z
        face(bb, m, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1); // +Z
        face(bb, m, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0); // -X
        face(bb, m, x1, y0, z0, x1, y0, z1, x1, y1, z1, x1, y1, z0); // +X
        face(bb, m, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1); // -Y
        face(bb, m, x0, y1, z0, x1, y1, z0, x1, y1, z1, x0, y1, z1); // +Y
        additive(volume, bb.buildOrThrow());
    }

    private static void face(BufferBuilder bb, Matrix4f m,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        bb.addVertex(m, ax, ay, az);
        bb.addVertex(m, bx, by, bz);
        bb.addVertex(m, cx, cy, cz);
        bb.addVertex(m, dx, dy, dz);
    }

    /** Draw the box with depth test, depth writes and culling off, blended ONE / ONE_MINUS_SRC_ALPHA,
     *  then restore the default state. */
    private static void additive(ShaderInstance volume, MeshData mesh) {
        // With depth test and culling off, the box still shows from inside and behind geometry;
        // the shader gets the scene depth through its sampler.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // The shader reads the scene depth through its own sampler.
        volume.setSampler("DepthSampler", SceneDepth.textureId());
        // Matrices and window uniforms are set before apply() uploads them.
        volume.setDefaultUniforms(mesh.drawState().mode(), RenderSystem.getModelViewMatrix(),
                RenderSystem.getProjectionMatrix(), Minecraft.getInstance().getWindow());
        volume.apply();
        RenderSystem.enableBlend();
        // The source colour is added at full strength, and the destination is dimmed by the source
        // alpha.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // Drawn directly so the shader's own sampler and uniform bindings stay in place.
        BufferUploader.draw(mesh);
        volume.clear();
        // Restores the default blend, depth and cull state; callers get defaults back, not what
        // they had before.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
    }

}
