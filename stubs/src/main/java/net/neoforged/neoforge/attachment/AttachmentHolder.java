// Stand-in for NeoForge's AttachmentHolder: keeps attachments in memory (entities and chunks extend it).
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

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
        return (T) attachments.put(type, data);
    }
}
