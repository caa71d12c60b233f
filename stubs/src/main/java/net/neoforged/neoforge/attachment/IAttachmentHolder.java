// Stand-in for NeoForge's IAttachmentHolder: something data attachments hang on (entities, chunks).
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    /** The value of the type, made from its default and kept on first read. */
    <T> T getData(AttachmentType<T> type);

    <T> T setData(AttachmentType<T> type, T data);

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }
}
