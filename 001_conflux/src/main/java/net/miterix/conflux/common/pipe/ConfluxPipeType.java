/*
 * Ties each pipe type one-to-one to the ConfluxDataType of the same name and supplies GregTech's
 * pipe-type properties. These properties are identical for every constant apart from the data type
 * and the serialized name.
 */
package net.miterix.conflux.common.pipe;

import com.gregtechceu.gtceu.api.pipenet.IPipeType;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.miterix.conflux.ConfluxDataType;
import net.miterix.conflux.PhoenixConflux;

/**
 * One pipe type per data type: a pipe only ever carries its own kind of data.
 */
public enum ConfluxPipeType implements IPipeType<ConfluxPipeData> {
    MATERIAL(ConfluxDataType.MATERIAL),
    BIOLOGICAL(ConfluxDataType.BIOLOGICAL),
    ENERGETIC(ConfluxDataType.ENERGETIC),
    COMPUTATIONAL(ConfluxDataType.COMPUTATIONAL),
    ARCANE(ConfluxDataType.ARCANE);

    /**
     * All five types report this one id from type().
     */
    private static final ResourceLocation TYPE = PhoenixConflux.id("conflux_pipe");

    private final ConfluxDataType dataType;

    ConfluxPipeType(ConfluxDataType dataType) {
        this.dataType = dataType;
    }

    public ConfluxDataType dataType() {
        return dataType;
    }

    public static ConfluxPipeType of(ConfluxDataType type) {
        // The lookup goes by name, so each ConfluxDataType needs a constant here with the same
        // name. Otherwise valueOf throws IllegalArgumentException.
        return valueOf(type.name());
    }

    @Override
    public float getThickness() {
        return 0.25F;
    }

    /** Pipe nodes carry no data, so there is nothing to modify. */
    @Override
    public ConfluxPipeData modifyProperties(ConfluxPipeData baseProperties) {
        return baseProperties;
    }

    @Override
    public boolean isPaintable() {
        return true;
    }

    @Override
    public ResourceLocation type() {
        return TYPE;
    }

    @Override
    public String getSerializedName() {
        // For example, ARCANE serializes as "arcane". Locale.ROOT keeps the result the same under
        // any system locale.
        return name().toLowerCase(Locale.ROOT);
    }
}
