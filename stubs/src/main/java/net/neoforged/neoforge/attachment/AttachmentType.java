// Stand-in for NeoForge's AttachmentType: how to make, save and copy one kind of data attached to a holder.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import net.minecraft.nbt.Tag;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    final IAttachmentSerializer<?, T> serializer;
    final IAttachmentCopyHandler<T> copyHandler;
    final boolean copyOnDeath;

    private AttachmentType(Builder<T> b) {
        this.defaultValue = b.defaultValue;
        this.serializer = b.serializer;
        // An unset copy handler stays null here; NeoForge's constructor falls back to one that
        // copies through the serializer.
        this.copyHandler = b.copyHandler;
        this.copyOnDeath = b.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A fresh default value, made when a holder first reads this type. */
    T create() {
        return defaultValue.get();
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private IAttachmentSerializer<?, T> serializer;
        private IAttachmentCopyHandler<T> copyHandler;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            this.serializer = serializer;
            return this;
        }

        public Builder<T> copyHandler(IAttachmentCopyHandler<T> handler) {
            this.copyHandler = handler;
            return this;
        }

        public Builder<T> copyOnDeath() {
            if (serializer == null) throw new IllegalStateException("copyOnDeath needs a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
