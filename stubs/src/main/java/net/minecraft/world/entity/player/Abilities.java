// Stand-in for Minecraft's Abilities: what a player's game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
}
