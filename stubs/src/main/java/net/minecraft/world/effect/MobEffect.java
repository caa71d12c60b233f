// Stand-in for Minecraft's MobEffect: a kind of effect, named only.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;

    protected MobEffect(String id) { this.id = id; }

    @Override
    public String toString() { return id; }
}
