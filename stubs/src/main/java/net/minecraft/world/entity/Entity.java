// Stand-in for Minecraft's Entity: level, id, position, rotation, motion, tags and NeoForge's persistent data.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public class Entity extends AttachmentHolder {
    public float fallDistance;
    /** Set when the motion changed on the server, so clients are sent it. */
    public boolean hurtMarked;
    public int tickCount;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean removed;
    protected float bbWidth = 0.6f, bbHeight = 1.8f;
    private final Set<String> tags = new HashSet<>();
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(Level level) { this.level = level; }

    public Level level() { return level; }

    /** Moves the entity to another level (a dimension change). */
    protected void setLevel(Level level) { this.level = level; }

    /** Stand-in: the host moves the client's player into the client's copy of a level. */
    public void moveToLevel(Level level) { setLevel(level); }

    public MinecraftServer getServer() { return level instanceof ServerLevel s ? s.getServer() : null; }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public UUID getUUID() { return uuid; }

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public int getBlockX() { return (int) Math.floor(position.x); }

    public int getBlockY() { return (int) Math.floor(position.y); }

    public int getBlockZ() { return (int) Math.floor(position.z); }

    public ChunkPos chunkPosition() { return new ChunkPos(getBlockX() >> 4, getBlockZ() >> 4); }

    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    /**
     * Only the stored position changes here; the game's setPos also updates the entity's bounding
     * box and tells the level when the entity moves to another chunk section.
     */
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public void setPos(Vec3 pos) { position = pos; }

    /**
     * Here this just sets the position; the game's teleport also moves the entity's passengers
     * with it.
     */
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Eye height is 85% of the box height, as most entities have. */
    public Vec3 getEyePosition() { return position.add(0, bbHeight * 0.85, 0); }

    /** The unit vector the entity looks along. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(-yRot) - Math.PI, pitch = Math.toRadians(-xRot);
        double c = -Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * c, Math.sin(pitch), Math.cos(yaw) * c);
    }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    /** Nothing moves entities here, so nothing has landed. */
    public boolean onGround() { return false; }

    /** Nothing rides anything here. */
    public boolean isPassenger() { return false; }

    public boolean isSpectator() { return false; }

    public float getBbHeight() { return bbHeight; }

    /** The box around the entity's feet position. */
    public AABB getBoundingBox() {
        double w = bbWidth / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + bbHeight, getZ() + w);
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isRemoved() { return removed; }

    public Set<String> getTags() { return tags; }

    public CompoundTag getPersistentData() { return persistentData; }
}
