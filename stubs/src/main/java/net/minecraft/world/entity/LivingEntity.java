// Stand-in for Minecraft 1.21.1: a living thing (a player or a mob) that remembers who last hurt it.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {

    private LivingEntity lastHurtByMob;

    public LivingEntity(EntityType<?> type, Level level, UUID uuid, String name) {
        super(type, level, uuid, name);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
    }
}
