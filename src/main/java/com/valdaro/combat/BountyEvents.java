/*
 * Pays out a bounty when a player who has one dies and the entity that last hurt them is a
 * different player. The flag, the player checks and hasBounty all run before
 * BountyManager.claimBounty, which repeats the self and lookup checks.
 */
package com.valdaro.combat;

import com.valdaro.config.ModConfig;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class BountyEvents {

    private BountyEvents() {
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!ModConfig.DATA.enableBounty) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }

        if (!(victim.getLastHurtByMob() instanceof ServerPlayer killer)) {
            return;
        }

        if (killer.getUUID().equals(victim.getUUID())) {
            return;
        }

        if (!BountyManager.hasBounty(victim.getUUID())) {
            return;
        }

        BountyManager.claimBounty(killer, victim);
    }
}
