// Stand-in for NeoForge's AttachmentHolder: keeps attachments in memory (entities and chunks extend it).
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.create());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        // Takes null, after which the next getData stores a fresh default. NeoForge's setData
        // throws on null data.
        return (T) attachments.put(type, data);
    }

    /**
     * Stand-in for NeoForge's copy of an entity's attachments to its replacement: only serializable types are
     * copied, on death only those marked copyOnDeath; each through its copy handler, else written and read back.
     */
    @SuppressWarnings("unchecked")
    public void copyAttachmentsFrom(AttachmentHolder from, boolean isDeath, HolderLookup.Provider provider) {
        from.attachments.forEach((type, value) -> {
            if (type.serializer == null || isDeath && !type.copyOnDeath) return;
            AttachmentType<Object> t = (AttachmentType<Object>) type;
            Object copy = t.copyHandler != null ? t.copyHandler.copy(value, this, provider) : copyBySerializer(t, value, provider);
            if (copy != null) attachments.put(type, copy);
        });
    }

    @SuppressWarnings("unchecked")
    private <S extends Tag> Object copyBySerializer(AttachmentType<Object> type, Object value, HolderLookup.Provider provider) {
        IAttachmentSerializer<S, Object> serializer = (IAttachmentSerializer<S, Object>) type.serializer;
        S tag = serializer.write(value, provider);
        return tag == null ? null : serializer.read(this, tag, provider);
    }
}
