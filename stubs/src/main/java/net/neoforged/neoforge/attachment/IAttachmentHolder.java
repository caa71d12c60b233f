// Stand-in for NeoForge's IAttachmentHolder: something data attachments hang on (entities, chunks).
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    /** The value of the type, made from its default and kept on first read. */
    <T> T getData(AttachmentType<T> type);

    <T> T setData(AttachmentType<T> type, T data);

    boolean hasData(AttachmentType<?> type);

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    default <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }
}
