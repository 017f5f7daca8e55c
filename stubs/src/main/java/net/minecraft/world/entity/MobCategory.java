// Stand-in for Minecraft 1.21.1: what kind of creature an entity type is.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
