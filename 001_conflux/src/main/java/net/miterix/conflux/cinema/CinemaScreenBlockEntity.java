/*
 * Holds a screen's pages and display settings and keeps clients in step. Each mutator edits its
 * fields and then calls changed(), which marks the entity dirty and, on the server, sends a block
 * update whose packet carries the full saved tag. The current line is stored unreduced and wrapped
 * with floorMod wherever it is used as an index, so any stored value still works. Save writes
 * every field; load falls back to defaults for a missing colour or scale and for ordinals out of
 * range.
 */
package net.miterix.conflux.cinema;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One cinema screen block: its lines (one page each), the current line for server-paged
 * screens, text colour, scale and alignment, the background and an optional click action.
 * Lines are kept as plain text, which is all the page parser reads.
 */
public class CinemaScreenBlockEntity extends BlockEntity {

    /** The animated background behind the page; stored by ordinal. */
    public enum Background { NEBULA, SUNFLARE, SCULK_ABYSS, VOID_GALAXY, SEALED_INDUSTRIAL, SEALED_CHAOS }

    /** Text alignment; stored by ordinal. */
    public enum TextAlign { LEFT, CENTER, RIGHT }

    /** The colours Alt + right click steps through. */
    private static final int[] PALETTE = {
            0xFFFFFFFF, 0xFFFFB05A, 0xFF6EE8E0, 0xFFC8A0FF, 0xFF7CFF7C, 0xFFFF6B6B, 0xFFFFE066, 0xFFD8D8E8 };

    /**
     * getLines hands out this same list, and edits made through it do not call changed().
     */
    private final List<Component> lines = new ArrayList<>();
    /**
     * This can hold any int after a load, because every reader wraps it with floorMod.
     */
    private int currentLine;
    private int textColor = 0xFFFFFFFF;
    private float textScale = 0.015f;
    private TextAlign textAlign = TextAlign.CENTER;
    private Background background = Background.NEBULA;
    private String action = "";
    private boolean localPages;

    public CinemaScreenBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public List<Component> getLines() {
        return lines;
    }

    public boolean isLocalPages() {
        return localPages;
    }

    public void setLocalPages(boolean localPages) {
        this.localPages = localPages;
        changed();
    }

    public int getCurrentLineIndex() {
        return currentLine;
    }

    /** The line the server shows, or empty when there are none. */
    public Component getCurrentLine() {
        // With 3 lines, both 5 and -1 map to index 2.
        return lines.isEmpty() ? Component.empty() : lines.get(Math.floorMod(currentLine, lines.size()));
    }

    public float getTextScale() {
        return textScale;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action == null ? "" : action;
        changed();
    }

    public Background getBackground() {
        return background;
    }

    /** Replace the whole configuration; the current line goes back to the first. */
    public void applyConfig(List<Component> lines, int argbColor, float textScale, int textAlignOrdinal, int backgroundOrdinal) {
        this.lines.clear();
        this.lines.addAll(lines);
        this.currentLine = 0;
        this.textColor = argbColor;
        this.textScale = textScale;
        // An ordinal outside the enum falls back to the default, so an alignment of 7 gives
        // CENTER.
        this.textAlign = byOrdinal(TextAlign.values(), textAlignOrdinal, TextAlign.CENTER);
        this.background = byOrdinal(Background.values(), backgroundOrdinal, Background.NEBULA);
        changed();
    }

    /** Step the current line by {@code by}, wrapping at both ends. */
    public void stepLine(int by) {
        if (lines.isEmpty()) return;
        currentLine = Math.floorMod(currentLine + by, lines.size());
        changed();
    }

    /** Next colour of {@link #PALETTE}; an unknown colour goes to the first. */
    public void cycleColor() {
        // OR-ing in the top alpha byte lets a colour saved without alpha still match its palette
        // entry.
        int i = 0;
        while (i < PALETTE.length && PALETTE[i] != (textColor | 0xFF000000)) i++;
        // From the last entry, at index 7, (7 + 1) % 8 wraps back to the first.
        textColor = PALETTE[(i + 1) % PALETTE.length];
        changed();
    }

    public void removeCurrentLine() {
        if (lines.isEmpty()) return;
        lines.remove(Math.floorMod(currentLine, lines.size()));
        currentLine = lines.isEmpty() ? 0 : Math.floorMod(currentLine, lines.size());
        changed();
    }

    /** Set line {@code index}; an index past the end appends, empty text removes the line. */
    public void setLine(int index, String text) {
        // A negative index is ignored outright.
        if (index < 0) return;
        if (index >= lines.size()) {
            // Empty text at or past the end adds nothing.
            if (text.isEmpty()) return;
            lines.add(Component.literal(text));
            // The new line becomes the current one.
            currentLine = lines.size() - 1;
        } else if (text.isEmpty()) {
            lines.remove(index);
            // Wraps the current line back into range after the list shrinks.
            currentLine = lines.isEmpty() ? 0 : Math.floorMod(currentLine, lines.size());
        } else {
            lines.set(index, Component.literal(text));
        }
        changed();
    }

    private static <E> E byOrdinal(E[] values, int ordinal, E fallback) {
        // applyConfig and loadAdditional both use this to turn an ordinal from a packet or a tag
        // into an enum constant.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }

    /** Save and send the new state to clients watching the chunk. */
    private void changed() {
        setChanged();
        // On the client, or while the entity has no level, only the dirty mark is applied.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        // Only each line's plain string is kept, so any styling on a Component is lost through
        // save and sync.
        for (Component line : lines) list.add(StringTag.valueOf(line.getString()));
        tag.put("Lines", list);
        tag.putInt("Current", currentLine);
        tag.putInt("Color", textColor);
        tag.putFloat("Scale", textScale);
        tag.putInt("Align", textAlign.ordinal());
        tag.putInt("Background", background.ordinal());
        tag.putString("Action", action);
        tag.putBoolean("LocalPages", localPages);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        lines.clear();
        ListTag list = tag.getList("Lines", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) lines.add(Component.literal(list.getString(i)));
        currentLine = tag.getInt("Current");
        // getInt and getFloat return 0 for a missing key, which would mean a transparent colour
        // and zero scale; the contains checks avoid that.
        textColor = tag.contains("Color") ? tag.getInt("Color") : 0xFFFFFFFF;
        textScale = tag.contains("Scale") ? tag.getFloat("Scale") : 0.015f;
        textAlign = byOrdinal(TextAlign.values(), tag.getInt("Align"), TextAlign.CENTER);
        background = byOrdinal(Background.values(), tag.getInt("Background"), Background.NEBULA);
        action = tag.getString("Action");
        localPages = tag.getBoolean("LocalPages");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full tag, so chunk loads and update packets give the client every field.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, and the client reads it back through
        // loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
