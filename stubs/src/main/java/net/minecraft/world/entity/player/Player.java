// Stand-in for Minecraft 1.21.1: a player, on the server or on the client, with an inventory.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {

    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level, uuid, name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }
}
