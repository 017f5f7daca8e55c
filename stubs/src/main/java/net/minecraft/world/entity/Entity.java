// Stand-in for Minecraft 1.21.1: something in a level, with a position, a name and a unique id.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {

    private final EntityType<?> type;
    private final UUID uuid;
    private final Component name;
    protected Level level;
    protected double x;
    protected double y;
    protected double z;
    protected float yRot;
    protected float xRot;

    protected Entity(EntityType<?> type, Level level, UUID uuid, String name) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
        this.name = Component.literal(name);
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return name;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /**
     * This stub only stores the coordinates, while the game's setPos also moves the entity's
     * bounding box.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
