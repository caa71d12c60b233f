// Stand-in for Minecraft's Entity: level, id, position, motion, tags and NeoForge's persistent data.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public float fallDistance;
    protected UUID uuid = UUID.randomUUID();
    private final Level level;
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private final Set<String> tags = new HashSet<>();
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(Level level) { this.level = level; }

    public Level level() { return level; }

    public UUID getUUID() { return uuid; }

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public Set<String> getTags() { return tags; }

    public CompoundTag getPersistentData() { return persistentData; }
}
