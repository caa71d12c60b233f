// Stand-in for GregTech CEu's MachineDefinition: what the builder declared for one machine, and its registered block.
package com.gregtechceu.gtceu.api.machine;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.recipe.modifier.ModifierFunction;
import com.gregtechceu.gtceu.api.recipe.modifier.RecipeModifier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class MachineDefinition {
    private final ResourceLocation id;
    private final Function<BlockEntityCreationInfo, ? extends MetaMachine> factory;
    public int tier;
    public Set<PartAbility> abilities = Set.of();
    public GTRecipeType recipeType;
    public RotationState rotationState = RotationState.NON_Y_AXIS;
    public List<Component> tooltips = List.of();
    /** How the machine changes a recipe before running it (GT's overclocking and the like); none by default. */
    private RecipeModifier recipeModifier = (machine, recipe) -> ModifierFunction.IDENTITY;
    private Supplier<? extends Block> block;
    private Supplier<? extends BlockEntityType<?>> blockEntityType;

    public MachineDefinition(ResourceLocation id, Function<BlockEntityCreationInfo, ? extends MetaMachine> factory) {
        this.id = id;
        this.factory = factory;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** Binds the registered block and block entity type (the builder does this). */
    public void setRegistered(Supplier<? extends Block> block, Supplier<? extends BlockEntityType<?>> blockEntityType) {
        this.block = block;
        this.blockEntityType = blockEntityType;
    }

    public RecipeModifier getRecipeModifier() {
        return recipeModifier;
    }

    public void setRecipeModifier(RecipeModifier recipeModifier) {
        this.recipeModifier = recipeModifier;
    }

    public Block getBlock() {
        return block.get();
    }

    public BlockEntityType<?> getBlockEntityType() {
        return blockEntityType.get();
    }

    public MetaMachine createMetaMachine(BlockEntityCreationInfo info) {
        return factory.apply(info);
    }

    /** One of the machine's item; empty while it has no registered block. */
    public ItemStack asStack() {
        return block == null ? ItemStack.EMPTY : new ItemStack(getBlock());
    }

    @Override
    public String toString() {
        return "[Definition: " + id + "]";
    }
}
