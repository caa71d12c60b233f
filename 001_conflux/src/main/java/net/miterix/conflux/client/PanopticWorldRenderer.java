package net.miterix.conflux.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.miterix.conflux.common.panoptic.PanopticEngineMachine;
import net.miterix.conflux.common.panoptic.PanopticTreeModel;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders every formed [PanopticEngineMachine]'s growing tree inside its well from the level
 * render stages, for engines within RANGE blocks of the camera, plus the preview tree.
 */
@EventBusSubscriber(modid = "phoenixconflux", value = Dist.CLIENT)
public final class PanopticWorldRenderer {

    private static final double RANGE = 256.0;

    private PanopticWorldRenderer() {
    }

    /**
     * Guarded by the class lock. Insertion order fixes the draw order.
     */
    private static final Set<PanopticEngineMachine> ENGINES = new LinkedHashSet<>();

    public static synchronized void add(PanopticEngineMachine engine) {
        ENGINES.add(engine);
    }

    public static synchronized void remove(PanopticEngineMachine engine) {
        ENGINES.remove(engine);
    }

    /**
     * Copies under the lock, so the render loop iterates a snapshot that add and remove cannot
     * disturb.
     */
    private static synchronized List<PanopticEngineMachine> all() {
        return new ArrayList<>(ENGINES);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        synchronized (PanopticWorldRenderer.class) {
            // Engines of the world being left are dropped.
            ENGINES.clear();
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES
                && stage != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        boolean drew = false;

        // The shader volume is used when available unless the classic style is chosen. Its path
        // captures scene depth after block entities, then draws after translucent blocks.
        ShaderInstance shader = ConfluxShaders.FX_TREE;
        boolean useShader = shader != null && !PanopticStyleCommand.classic;
        if (useShader && stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            // Depth is captured only when a tree may be drawn. The translucent stage then draws
            // and releases it.
            if (!all().isEmpty() || TreeVolume.preview != null) SceneDepth.capture();
            return;
        }
        // The vanilla path draws at the block-entity stage only.
        if (!useShader && stage != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        // The shader path swaps in stage matrices built from a copy of the model-view matrix. The
        // returned Runnable restores them once all trees are drawn.
        Runnable restore = useShader
                ? TreeVolume.stageMatrices(new Matrix4f(event.getModelViewMatrix()), event.getProjectionMatrix())
                : null;
        if (useShader) TreeVolume.adapt(mc.getFps());
        for (PanopticEngineMachine engine : all()) {
            // Engines registered from another level are skipped.
            if (!engine.isFormed() || engine.getLevel() != mc.level) {
                continue;
            }
            BlockPos pos = engine.getBlockPos();
            // Squared compare: 256 blocks is 65536.
            if (pos.distToCenterSqr(camera) > RANGE * RANGE) {
                continue;
            }
            BlockPos well = pos.relative(engine.getFrontFacing().getOpposite(), WELL_DEPTH);
            // Culling box: the well block widened 34 blocks on each horizontal side and extended
            // 62 up.
            AABB reach = new AABB(well).inflate(34.0, 0, 34.0).expandTowards(0, 62.0, 0);
            if (!event.getFrustum().isVisible(reach)) {
                continue;
            }
            PoseStack ps = event.getPoseStack();
            ps.pushPose();
            // Camera-relative translation keeps vertex coordinates small.
            ps.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            Direction back = engine.getFrontFacing().getOpposite();
            if (useShader) {
                drawShader(shader, engine, ps, back, event.getPartialTick().getGameTimeDeltaPartialTick(false));
                ps.popPose();
                drew = true;
                continue; // the shader volume replaces the vanilla tree draw
            }
            // Sample packed light above the well's centre so the tree dims with its surroundings.
            BlockPos above = pos.relative(back, 18).above(35);
            int sampled = LevelRenderer.getLightColor(mc.level, above);
            // Block light is at least 9 and sky light at least 11, so the tree never renders fully
            // dark.
            int light = LightTexture.pack(Math.max(LightTexture.block(sampled), 9), Math.max(LightTexture.sky(sampled), 11));
            PanopticTreeRender.draw(engine, event.getPartialTick().getGameTimeDeltaPartialTick(false), ps, buffers, light,
                    Math.sqrt(pos.distToCenterSqr(camera)));
            ps.popPose();
            drew = true;
        }

        // Preview tree: the same renderer the engine uses, seeded so the shape is reproducible.
        TreeVolume.Preview preview = TreeVolume.preview;
        if (preview != null) {
            // Expiry is in wall-clock milliseconds and is checked on each render.
            if (System.currentTimeMillis() > preview.until()) {
                TreeVolume.preview = null; // expired
            } else {
                PoseStack ps = event.getPoseStack();
                ps.pushPose();
                ps.translate(preview.x() - camera.x, preview.y() - camera.y, preview.z() - camera.z);
                String discipline = TreeVolume.discipline != null ? TreeVolume.discipline : "phoenix";
                // Preview time comes from the level's game time, in seconds.
                float clock = (mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 20.0f;
                if (useShader) {
                    // The pose is already at the preview point, so the root sits at its origin.
                    shadeTree(shader, ps, 0.0f, 0.0f, discipline, preview.growth(), preview.seed(), clock);
                } else {
                    // Light is sampled 2 blocks above the preview root.
                    BlockPos at = BlockPos.containing(preview.x(), preview.y() + 2, preview.z());
                    int sampled = LevelRenderer.getLightColor(mc.level, at);
                    int light = LightTexture.pack(Math.max(LightTexture.block(sampled), 9), Math.max(LightTexture.sky(sampled), 11));
                    PanopticTreeRender.drawTree(preview.seed(), discipline, preview.growth(), clock, ps, buffers, light,
                            camera.distanceTo(new Vec3(preview.x(), preview.y(), preview.z())));
                }
                ps.popPose();
                drew = true;
            }
        }

        if (restore != null) restore.run();
        if (useShader) SceneDepth.release();
        // Flushes the tree's render type at this stage, and only when something was drawn.
        if (drew) {
            buffers.endBatch(RenderType.entityCutoutNoCull(PanopticTreeRender.texture()));
        }
    }

    /**
     * Channels become 0..1 floats; alpha is dropped.
     */
    private static float[] rgb(int argb) {
        return new float[] { ((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f };
    }

    /** Distance from the engine to the trunk along its back face, as in PanopticTreeRender. */
    private static final int WELL_DEPTH = 18;

    private static void drawShader(ShaderInstance shader, PanopticEngineMachine engine, PoseStack ps, Direction back, float partial) {
        // Root origin at the well's centre, WELL_DEPTH blocks behind the engine, matching the vanilla branch.
        float depth = WELL_DEPTH;
        shadeTree(shader, ps, 0.5f + back.getStepX() * depth, 0.5f + back.getStepZ() * depth,
                TreeVolume.discipline != null ? TreeVolume.discipline : engine.getDiscipline(),
                engine.shownGrowth(), engine.getTreeSeed(), (engine.getOffsetTimer() + partial) / 20.0f);
    }

    /**
     * Draws one tree with the volume shader, shared by engines and the preview. footX/Z is the
     * XZ position of the root; the bounding volume grows up around it, scaled by TreeVolume.size.
     */
    private static void shadeTree(ShaderInstance shader, PoseStack ps, float footX, float footZ, String discipline,
                                  float growth, long seed, float clock) {
        // Params come from the unquantized growth. This path neither caches nor builds branch
        // geometry.
        PanopticTreeModel.Params params = PanopticTreeModel.params(discipline, growth);
        float k = TreeVolume.size;
        // The box spans y from -2k to 54k and ±30k across the root. At size 1 that is y -2 to 54.
        Vector3f centre = new Vector3f(footX, 26f * k, footZ);
        Vector3f half = new Vector3f(30f * k, 28f * k, 30f * k); // grows up around the root

        // speed scales only the shader clock.
        float seconds = clock * TreeVolume.speed;
        // An override colour replaces the leaf and glow colours; the second leaf colour is a
        // lighter mix of it.
        float[] leafA = rgb(params.leafColorA());
        float[] leafB = rgb(params.leafColorB());
        float[] glow = rgb(params.glowColor());
        float[] tint = TreeVolume.colour;
        if (tint != null) {
            leafA = tint;
            // The second leaf colour is the tint moved 55% toward white: (0.2, 0.4, 1.0) becomes
            // (0.64, 0.73, 1.0).
            leafB = new float[] { tint[0] + (1f - tint[0]) * 0.55f, tint[1] + (1f - tint[1]) * 0.55f, tint[2] + (1f - tint[2]) * 0.55f };
            glow = tint;
        }

        // The low 10 bits of the seed become an offset from 0 to 10.23.
        TreeVolume.draw(shader, ps.last().pose(), centre, half, seconds, TreeVolume.power,
                (seed & 0x3FF) / 100.0f, leafA, leafB,
                rgb(params.trunkColor()), glow,
                new float[] { params.glow(), params.height(), params.trunkRadius(), params.leafDensity() },
                new float[] { params.glow(), params.leafFallPerSecond(), 0f, 0f });
    }

}
