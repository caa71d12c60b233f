// Stand-in for Minecraft's InteractionResult: the outcome of using a block or item.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_NO_ITEM_USED, CONSUME, CONSUME_PARTIAL, PASS, FAIL;

    /** The client swings the arm (SUCCESS); the server only consumes. */
    public static InteractionResult sidedSuccess(boolean isClientSide) { return isClientSide ? SUCCESS : CONSUME; }

    public boolean consumesAction() { return this != PASS && this != FAIL; }
}
