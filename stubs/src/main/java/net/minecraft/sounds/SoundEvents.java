// Stand-in for Minecraft's SoundEvents: the vanilla sounds this project plays, registered under their ids.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Every field here is a plain SoundEvent; in the game some, such as UI_BUTTON_CLICK, are
     * Holder references.
     */
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime"),
            AMETHYST_BLOCK_RESONATE = register("block.amethyst_block.resonate"),
            ANVIL_LAND = register("block.anvil.land"), BEACON_ACTIVATE = register("block.beacon.activate"),
            BELL_RESONATE = register("block.bell.resonate"), CHAIN_PLACE = register("block.chain.place"),
            ENDER_EYE_LAUNCH = register("entity.ender_eye.launch"), FIRE_AMBIENT = register("block.fire.ambient"),
            FIRECHARGE_USE = register("item.firecharge.use"), IRON_DOOR_CLOSE = register("block.iron_door.close"),
            IRON_DOOR_OPEN = register("block.iron_door.open"),
            PLAYER_SPLASH_HIGH_SPEED = register("entity.player.splash.high_speed"),
            SCULK_CATALYST_BLOOM = register("block.sculk_catalyst.bloom"),
            SCULK_CLICKING = register("block.sculk_sensor.clicking"),
            SLIME_BLOCK_PLACE = register("block.slime_block.place"), UI_BUTTON_CLICK = register("ui.button.click"),
            WARDEN_HEARTBEAT = register("entity.warden.heartbeat");

    private SoundEvents() {}

    private static SoundEvent register(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }
}
