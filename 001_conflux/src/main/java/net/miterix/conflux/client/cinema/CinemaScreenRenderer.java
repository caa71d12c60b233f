package net.miterix.conflux.client.cinema;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.miterix.conflux.cinema.CinemaPage;
import net.miterix.conflux.cinema.CinemaScreenBlock;
import net.miterix.conflux.cinema.CinemaScreenBlockEntity;
import net.miterix.continuum.client.ContinuumProfiler;

import org.joml.Matrix4f;

/**
 * Draws a {@link CinemaScreenBlockEntity}: this cell's slice of the group's background
 * texture, a dark backing quad behind it, and the page on top (plate, frames, buttons,
 * pictures, items and text). In a multi-block group every cell lays out the whole group's
 * page and draws only the part that falls on its own face.
 */
public class CinemaScreenRenderer implements BlockEntityRenderer<CinemaScreenBlockEntity> {
    /** Half-extent of the screen quad on a lone block. */
    private static final float SOLO_HALF_SIZE = 0.4f;
    /** Half-extent of each cell's quad in a group, so neighbouring cells meet edge to edge. */
    private static final float GROUPED_HALF_SIZE = 0.5f;
    /** Distance from the block centre to the screen plane. */
    private static final float FACE_OFFSET = 0.49f;
    /** Packed full-bright light value. */
    private static final int FULL_BRIGHT = 0x00F0_00F0;
    /** Depth of the page plate above the screen plane. */
    private static final float PLATE_Z = 0.020f;
    /** Depth of the dark backing quad behind the screen plane. */
    private static final float BACK_Z = 0.003f;
    private static final float LAYER = 0.003f;

    /** Colour quad buffer shared by the fills between {@link #beginBatch} and {@link #flushBatch}. */
    private static BufferBuilder batch;

    /** Minimum border thickness for the current page, growing with camera distance. */
    private static float minBorder;

    public CinemaScreenRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(CinemaScreenBlockEntity blockEntity, float partialTick, PoseStack pose,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Make sure depth testing is on before drawing (515 = GL_LEQUAL).
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.depthMask(true);

        Level level = blockEntity.getLevel();
        // Without a level the block lays out as a 1×1 group anchored on itself, which renders as
        // solo.
        CinemaGroupUtil.GroupLayout layout = level != null
                ? CinemaGroupUtil.getLayout(level, blockEntity.getBlockPos())
                : new CinemaGroupUtil.GroupLayout(0, 0, 1, 1, blockEntity.getBlockPos());
        boolean solo = layout.width() == 1 && layout.height() == 1;
        float halfSize = solo ? SOLO_HALF_SIZE : GROUPED_HALF_SIZE;

        // A group takes its background from the anchor block; a lone screen uses its own.
        CinemaScreenBlockEntity backgroundSource = blockEntity;
        // If the anchor is missing or not a screen, the group cell falls back to its own
        // background.
        if (!solo && layout.anchor() != null && level != null
                && level.getBlockEntity(layout.anchor()) instanceof CinemaScreenBlockEntity anchorBE) {
            backgroundSource = anchorBE;
        }
        int textureId = CinemaRenderTarget.getOrRenderTexture(layout, backgroundSource.getBackground());
        // Rendering the background texture can change depth state, so set it again.
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.depthMask(true);

        Direction facing = blockEntity.getBlockState().getValue(CinemaScreenBlock.FACING);
        pose.pushPose();
        // The order matters: rotate about the block centre, then push out to the face plane.
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        pose.translate(0.0, 0.0, FACE_OFFSET);
        Matrix4f matrix = pose.last().pose();

        // This cell's slice of the shared background texture.
        float uCellW = 1f / layout.width();
        float vCellH = 1f / layout.height();
        // Example: width 3, column 2 gives uCellW 1/3, u0 2/3 and u1 1.
        float u0 = layout.col() * uCellW;
        float u1 = u0 + uCellW;
        float v0 = layout.row() * vCellH;
        float v1 = v0 + vCellH;

        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, textureId);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        // With blending off the background overwrites whatever is behind it. Default blending is
        // restored after the draw for the passes that follow.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // Rows count down from the top of the texture.
        float vTop = 1f - v0;
        // Example: height 2, row 0 gives vTop 1 and vBottom 0.5, so the top row samples the upper
        // half.
        float vBottom = 1f - v1;
        buffer.addVertex(matrix, -halfSize, -halfSize, 0f).setUv(u0, vBottom);
        buffer.addVertex(matrix, halfSize, -halfSize, 0f).setUv(u1, vBottom);
        buffer.addVertex(matrix, halfSize, halfSize, 0f).setUv(u1, vTop);
        buffer.addVertex(matrix, -halfSize, halfSize, 0f).setUv(u0, vTop);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableBlend();

        // Dark backing quad just behind the screen plane.
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder back = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // These vertices wind the opposite way to the screen quad. With culling still on from
        // above, this quad shows from behind the screen, not over the picture.
        back.addVertex(matrix, -halfSize, -halfSize, -BACK_Z).setColor(0xFF0B0E16);
        back.addVertex(matrix, -halfSize, halfSize, -BACK_Z).setColor(0xFF0B0E16);
        back.addVertex(matrix, halfSize, halfSize, -BACK_Z).setColor(0xFF0B0E16);
        back.addVertex(matrix, halfSize, -halfSize, -BACK_Z).setColor(0xFF0B0E16);
        BufferUploader.drawWithShader(back.buildOrThrow());
        RenderSystem.enableCull();

        // Offset of this cell from the group centre, in cell units.
        float du = layout.col() - (layout.width() - 1) / 2f;
        // Rows grow downward but page y grows upward, hence the reversed difference. Example:
        // width 3 gives du -1, 0, +1 for columns 0..2; height 2 gives dv 0.5 for row 0 and -0.5
        // for row 1.
        float dv = (layout.height() - 1) / 2f - layout.row();
        try (ContinuumProfiler.Scope ignored = ContinuumProfiler.scope("cinema:page")) {
            // A lone screen is its own centre: offsets are zero and it always draws text.
            renderPage(blockEntity, level, pose, bufferSource, solo ? 0f : du, solo ? 0f : dv, halfSize, solo || layout.isCenterCell());
        }

        pose.popPose();
    }

    /** How directly the eye looks at the point (dx, dy, dz) away from it: 1 head-on, 0 sideways, <0 away. */
    private static double lookDot(Vec3 look, double dx, double dy, double dz) {
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Below 1e-4 the eye is on the point and the direction is undefined, so it counts as
        // head-on. The sign is flipped because (dx, dy, dz) points from the point to the eye.
        return len < 1e-4 ? 1 : -(look.x * dx + look.y * dy + look.z * dz) / len;
    }

    /** The buffer being typed, with a caret that blinks every half second. */
    private String liveTypedText() {
        // The caret is on for 500 ms and off for the next 500 ms.
        boolean cursorOn = (System.currentTimeMillis() / 500L) % 2 == 0;
        return CinemaEditState.getBuffer() + (cursorOn ? "_" : "");
    }

    /**
     * Draws the page in order: plate, decorations, picture textures, then items and text. Each
     * layer sits at a slightly greater depth than the one before, and the last two are drawn only
     * when drawText is set.
     */
    private void renderPage(CinemaScreenBlockEntity be, Level level, PoseStack pose,
                            MultiBufferSource bufferSource, float du, float dv, float half, boolean drawText) {
        Minecraft mc = Minecraft.getInstance();
        boolean editing = CinemaEditState.isEditing(be.getBlockPos());
        // The whole group's page, not just this cell's part; each cell clips it to its own face below.
        CinemaClientState.Target target =
                level != null ? CinemaClientState.target(level, be.getBlockPos()) : null;
        // The group centre supplies the text colour and scale; without a group this block does.
        CinemaScreenBlockEntity shown = target != null ? target.centre() : be;
        CinemaLayout layout;
        if (!editing && target != null) {
            layout = CinemaClientState.layout(target);
        } else {
            // While editing, or without a group, lay out the typed buffer or the current line directly.
            float unit = 1f;
            layout = CinemaLayout.of(mc.font,
                    CinemaPage.parse(editing ? liveTypedText() : be.getCurrentLine().getString()),
                    be.getTextScale(), unit, unit, 0, 1, true);
        }

        // The button under the player's crosshair, if the player looks at this group.
        CinemaLayout.Hit hovered = null;
        if (target != null && mc.hitResult instanceof BlockHitResult bhr
                && bhr.getType() == HitResult.Type.BLOCK) {
            CinemaClientState.Target looked = CinemaClientState.target(level, bhr.getBlockPos());
            // Identity match: hover only counts when the crosshair block belongs to this same
            // group.
            if (looked != null && looked.centre() == target.centre()) {
                float[] at = CinemaClientState.local(looked, bhr.getLocation());
                hovered = layout.hitAt(at[0], at[1]);
            }
        }

        // Live pictures get a texture rendered for the player's angle and distance to the slot.
        int[] live = new int[layout.pictures.size()];
        boolean anyLive = false;
        for (int i = 0; i < live.length; i++) {
            // -1 marks a slot with no live texture.
            live[i] = -1;
            CinemaLayout.Slot slot = layout.pictures.get(i);
            if (slot.picture().item() || !CinemaContinuumPictures.is(slot.picture().id())) {
                continue;
            }
            if (mc.player == null) {
                continue;
            }
            anyLive = true;
            Direction face = be.getBlockState().getValue(CinemaScreenBlock.FACING);
            double bx = face.getStepX();
            double bz = face.getStepZ();
            // Horizontal axis of the face (local +x) in world space.
            double rx = bz;
            double rz = -bx;
            Vec3 eye = mc.player.getEyePosition();
            // World centre of the slot: block centre, plus the slot's page x minus this cell's
            // offset along the face, plus FACE_OFFSET out of the face. y needs no facing term.
            double cx = be.getBlockPos().getX() + 0.5 + rx * ((slot.rect().x0() + slot.rect().x1()) / 2f - du) + bx * FACE_OFFSET;
            double cy = be.getBlockPos().getY() + 0.5 + ((slot.rect().y0() + slot.rect().y1()) / 2f - dv);
            double cz = be.getBlockPos().getZ() + 0.5 + rz * ((slot.rect().x0() + slot.rect().x1()) / 2f - du) + bz * FACE_OFFSET;
            double xd = eye.x - cx, yd = eye.y - cy, zd = eye.z - cz;
            double u = xd * rx + zd * rz;
            double v = xd * bx + zd * bz;   // distance in front of the face
            // Flooring the front distance at 0.05 keeps an eye on or behind the plane from
            // flipping the angle past 90 degrees. Yaw is then held to ±80 and pitch to ±60.
            float yaw = (float) Math.max(-80, Math.min(80, -Math.toDegrees(Math.atan2(u, Math.max(0.05, v)))));
            float pitch = (float) Math.max(-60, Math.min(60, Math.toDegrees(Math.atan2(yd, Math.hypot(u, v)))));
            live[i] = CinemaContinuumPictures.texture(
                    slot.picture().id(), yaw, pitch, xd * xd + yd * yd + zd * zd,
                    lookDot(mc.player.getLookAngle(), xd, yd, zd));
        }
        // Depth state is only reset when a live texture was requested.
        if (anyLive) {
            // Rendering the live pictures can change depth state, so set it again.
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(515);
            RenderSystem.depthMask(true);
        }

        Matrix4f m = pose.last().pose();
        int accent = shown.getTextColor() | 0xFF000000;
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Everything below is clipped to this cell's face.
        Clip clip = new Clip(du, dv, half + 0.002f);
        // Borders get thicker with camera distance, up to a limit.
        var screenCamera = mc.gameRenderer.getMainCamera().getPosition();
        double scx = screenCamera.x - (be.getBlockPos().getX() + 0.5);
        double scy = screenCamera.y - (be.getBlockPos().getY() + 0.5);
        double scz = screenCamera.z - (be.getBlockPos().getZ() + 0.5);
        // Example: a camera 5 blocks away gives 0.025; the 0.060 cap is reached from 12 blocks.
        minBorder = (float) Math.min(0.060, Math.sqrt(scx * scx + scy * scy + scz * scz) * 0.005);

        // 1) The plate and header, writing depth.
        RenderSystem.depthMask(true);
        beginBatch();
        if (layout.header != null) {
            // The plate is split at the header's bottom so the two fills at the same depth don't
            // overlap.
            fill(m, new CinemaLayout.Rect(layout.plate.x0(), layout.plate.y0(), layout.plate.x1(), layout.header.y0()), PLATE_Z, 0xFF090C16, clip);   // plate below the header
            fill(m, layout.header, PLATE_Z, 0xFF0D1220, clip);
        } else {
            fill(m, layout.plate, PLATE_Z, 0xFF090C16, clip);
        }
        flushBatch();

        // 2) Rules, frames, slot backgrounds and buttons on the plate, without depth writes.
        RenderSystem.depthMask(false);
        beginBatch();
        if (layout.header != null) {
            // An accent rule 0.012 thick along the header's bottom edge.
            fill(m, new CinemaLayout.Rect(layout.header.x0(), layout.header.y0(), layout.header.x1(), layout.header.y0() + 0.012f), 0.023f, accent & 0x00FFFFFF | 0xFF000000, clip);
        }
        border(m, layout.plate, 0.023f, 0.014f, accent & 0x00FFFFFF | 0xFF000000, clip);
        // framed background behind every picture slot
        for (CinemaLayout.Slot slot : layout.pictures) {
            fill(m, slot.rect().grow(0.070f), 0.023f, 0xFF2A3350, clip);
            border(m, slot.rect().grow(0.070f), 0.026f, 0.010f, 0xFF5A6EA0, clip);
        }
        for (CinemaLayout.Hit hit : layout.hits) {
            // The nav action strings are "next" and "prev".
            boolean nav = hit.action().equals("next") || hit.action().equals("prev");
            boolean hot = hit == hovered;
            // Unlabelled targets get no card, only a ring while hovered.
            if (hit.label().isEmpty() && !nav) {
                if (hot) {
                    // Slightly in front of the button borders at 0.026.
                    border(m, hit.rect(), 0.031999998f, 0.020f, 0xFFFFFFFF, clip);
                }
                continue;
            }
            // Buttons: a filled card with a border, brighter while hovered.
            fill(m, hit.rect(), 0.023f, hot ? 0xFF2F5C9E : nav ? 0xFF1E2638 : 0xFF182B4A, clip);
            border(m, hit.rect(), 0.026f, 0.012f, hot ? 0xFFBFD9FF : 0xFF6FA8FF, clip);
        }
        flushBatch();

        // 3) Picture textures, each drawn with its own buffer and bound texture.
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        for (int i = 0; i < layout.pictures.size(); i++) {
            CinemaLayout.Slot slot = layout.pictures.get(i);
            if (slot.picture().item()) {
                continue;
            }
            if (CinemaContinuumPictures.is(slot.picture().id())) {
                // A live slot with no texture (-1) keeps only its framed background.
                if (live[i] >= 0) {
                    RenderSystem.setShaderTexture(0, live[i]);
                    drawTexture(m, slot.rect(), 0.029f, clip, true);
                }
                continue;
            }
            // A malformed id parses to null and its slot is left empty.
            ResourceLocation texture = ResourceLocation.tryParse(slot.picture().id());
            if (texture == null) {
                continue;
            }
            RenderSystem.setShaderTexture(0, texture);
            drawTexture(m, slot.rect(), 0.029f, clip, false);
        }
        // Depth writes and culling are restored before the early return below.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        // Items and text are drawn by only one cell of a group.
        if (!drawText) {
            return;
        }

        // 4) Item pictures as full-bright item models in front of their slots.
        for (CinemaLayout.Slot slot : layout.pictures) {
            if (!slot.picture().item()) {
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(slot.picture().id());
            if (id == null) {
                continue;
            }
            // An id not in the item registry yields an empty stack and is skipped.
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
            if (stack.isEmpty()) {
                continue;
            }
            float size = slot.rect().x1() - slot.rect().x0();
            pose.pushPose();
            pose.translate((slot.rect().x0() + slot.rect().x1()) / 2f, (slot.rect().y0() + slot.rect().y1()) / 2f, 0.041f);
            // The depth is squashed to a tenth so the model stays close to the plate.
            pose.scale(size, size, size * 0.1f);
            mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.GUI, FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY, pose, bufferSource, level, 0);
            pose.popPose();
        }

        // 5) Text.
        Font font = mc.font;
        float scale = shown.getTextScale();
        for (CinemaLayout.TextLine line : layout.titleLines) {
            drawLine(font, pose, bufferSource, line, accent);
        }
        for (CinemaLayout.TextLine line : layout.bodyLines) {
            drawLine(font, pose, bufferSource, line, 0xFFDCE2F2);
        }
        if (!layout.scrollLines.isEmpty()) {
            // Scrolling lines move up through the view in a loop and fade out near its edges.
            float viewH = layout.viewTop - layout.viewBottom;
            float cycle = viewH + layout.scrollHeight;
            // Example: viewH 2, scrollHeight 3 and speed 0.5 give a cycle of 5; after 12 s the
            // offset is 6 % 5 = 1.
            float s = (float) ((System.nanoTime() / 1e9 * layout.scrollSpeed) % cycle);
            float fade = Math.min(0.30f, viewH / 4f);
            for (CinemaLayout.TextLine line : layout.scrollLines) {
                float y = layout.viewBottom + line.y() + s;
                float edge = Math.min(y - layout.viewBottom, layout.viewTop - y);
                // Lines outside the view have a negative edge and are skipped. Example: edge 0.15
                // with fade 0.30 gives alpha 127; past the fade band the alpha caps at 255.
                float a = edge / fade;
                if (a <= 0.02f) {
                    continue;
                }
                // The floor of 4 matters because Minecraft's font treats a colour whose top six
                // alpha bits are all zero as fully opaque, so a nearly faded line would otherwise
                // flash solid.
                int alpha = Math.max(4, Math.min(255, (int) (a * 255)));
                drawLine(font, pose, bufferSource,
                        new CinemaLayout.TextLine(line.text(), line.x(), y, line.scale(), line.centred()),
                        (alpha << 24) | 0xDCE2F2);
            }
        }
        if (layout.counter != null) {
            drawLine(font, pose, bufferSource, layout.counter, 0xFFAAB4CC);
        }
        if (layout.hint != null) {
            drawLine(font, pose, bufferSource, layout.hint, 0xFF7C869E);
        }
        for (CinemaLayout.Hit hit : layout.hits) {
            boolean nav = hit.action().equals("next") || hit.action().equals("prev");
            // Unlabelled targets draw no text; nav arrows draw even without a label.
            if (hit.label().isEmpty() && !nav) {
                continue;
            }
            // Nav arrows are drawn larger than other labels, as '>' or '<' by action.
            float s = scale * (nav ? 1.7f : 1.15f);
            String label = nav ? (hit.action().equals("next") ? ">" : "<") : hit.label();
            // Shrink the label to fit the button's width.
            int width = font.width(label);
            // Width minus a 0.12 margin, divided by the label's width in font units. The max(1, …)
            // avoids dividing by zero. Example: a 0.8 wide button with a 40-unit label gives
            // 0.017.
            float fit = (hit.rect().x1() - hit.rect().x0() - 0.12f) / Math.max(1, width);
            drawLine(font, pose, bufferSource,
                    new CinemaLayout.TextLine(Component.literal(label).getVisualOrderText(),
                            (hit.rect().x0() + hit.rect().x1()) / 2f,
                            (hit.rect().y0() + hit.rect().y1()) / 2f,
                            Math.min(s, fit), true), 0xFFFFFFFF);
        }
    }

    /** One full-bright text line in the face's local space, slightly in front of the plate. */
    private static void drawLine(Font font, PoseStack pose,
                                 MultiBufferSource bufferSource, CinemaLayout.TextLine line, int color) {
        pose.pushPose();
        pose.translate(line.x(), line.y(), 0.038f);
        // The negative y scale turns the font's downward y into the page's upward y.
        pose.scale(line.scale(), -line.scale(), line.scale());
        Matrix4f matrix = pose.last().pose();
        float x = line.centred() ? -font.width(line.text()) / 2f : 0f;
        // The -4 shifts the glyphs so they sit roughly centred on line.y().
        font.drawInBatch(line.text(), x, -4f, color, false, matrix, bufferSource,
                Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
        pose.popPose();
    }

    /** This cell's face: its offset from the group centre and its half-extent, in page units. */
    private record Clip(float du, float dv, float half) {
    }

    /** Filled rect added to the batch, clipped to this cell and shifted to its local coordinates. */
    private static void fill(Matrix4f m, CinemaLayout.Rect r, float z, int argb, Clip c) {
        // Intersect the rect with this cell's face; an empty intersection adds nothing.
        float x0 = Math.max(r.x0(), c.du() - c.half());
        float x1 = Math.min(r.x1(), c.du() + c.half());
        float y0 = Math.max(r.y0(), c.dv() - c.half());
        float y1 = Math.min(r.y1(), c.dv() + c.half());
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        // The pose sits at this cell's centre, so page coordinates shift by the cell's offset.
        x0 -= c.du();
        x1 -= c.du();
        y0 -= c.dv();
        y1 -= c.dv();
        BufferBuilder b = batch;
        b.addVertex(m, x0, y0, z).setColor(argb);
        b.addVertex(m, x1, y0, z).setColor(argb);
        b.addVertex(m, x1, y1, z).setColor(argb);
        b.addVertex(m, x0, y1, z).setColor(argb);
    }

    private static void beginBatch() {
        batch = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
    }

    private static void flushBatch() {
        // build() rather than buildOrThrow(): a pass whose fills were all clipped away has no
        // vertices and yields null. Clearing the field makes a fill outside begin/flush fail at
        // once.
        MeshData mesh = batch.build();
        batch = null;
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /**
     * Textured rect clipped to this cell, with the UVs cropped to the visible part so a picture
     * spanning several cells lines up across them.
     */
    private static void drawTexture(Matrix4f m, CinemaLayout.Rect r, float z, Clip c, boolean flipV) {
        float x0 = Math.max(r.x0(), c.du() - c.half());
        float x1 = Math.min(r.x1(), c.du() + c.half());
        float y0 = Math.max(r.y0(), c.dv() - c.half());
        float y1 = Math.min(r.y1(), c.dv() + c.half());
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        float w = r.x1() - r.x0();
        float h = r.y1() - r.y0();
        // Example: rect x 0..2, visible part 0.5..1.5 gives u 0.25..0.75, so the next cell
        // continues at 0.75. The clip test above guarantees w and h are positive here.
        float u0 = (x0 - r.x0()) / w;
        float u1 = (x1 - r.x0()) / w;
        // v runs from the top of the rect; flipped textures are stored bottom-up.
        float vTop = (r.y1() - y1) / h;
        float vBottom = (r.y1() - y0) / h;
        // Live picture textures are stored bottom-up.
        if (flipV) {
            vTop = 1f - vTop;
            vBottom = 1f - vBottom;
        }
        x0 -= c.du();
        x1 -= c.du();
        y0 -= c.dv();
        y1 -= c.dv();
        // Own buffer, not the batch: each picture binds its own texture.
        BufferBuilder b = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        b.addVertex(m, x0, y0, z).setUv(u0, vBottom);
        b.addVertex(m, x1, y0, z).setUv(u1, vBottom);
        b.addVertex(m, x1, y1, z).setUv(u1, vTop);
        b.addVertex(m, x0, y1, z).setUv(u0, vTop);
        BufferUploader.drawWithShader(b.buildOrThrow());
    }

    /** Four border strips, each clipped independently (an edge can exit the cell). */
    private static void border(Matrix4f m, CinemaLayout.Rect r, float z, float t, int argb, Clip c) {
        // Borders never get thinner than the distance-based minimum.
        t = Math.max(t, minBorder);
        // The top and bottom strips span the full width. The side strips stop short of them so the
        // corners aren't covered twice.
        fill(m, new CinemaLayout.Rect(r.x0(), r.y1() - t, r.x1(), r.y1()), z, argb, c);
        fill(m, new CinemaLayout.Rect(r.x0(), r.y0(), r.x1(), r.y0() + t), z, argb, c);
        fill(m, new CinemaLayout.Rect(r.x0(), r.y0() + t, r.x0() + t, r.y1() - t), z, argb, c);
        fill(m, new CinemaLayout.Rect(r.x1() - t, r.y0() + t, r.x1(), r.y1() - t), z, argb, c);
    }

}
