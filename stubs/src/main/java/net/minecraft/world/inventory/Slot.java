// Stand-in for Minecraft 1.21.1: one slot of a menu, showing a container slot at a position.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {

    public final Container container;
    public final int x;
    public final int y;
    public int index;
    private final int slot;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    /**
     * This stub never calls the container's setChanged, which the game's slot calls after setting.
     */
    public void set(ItemStack stack) {
        container.setItem(slot, stack);
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }
}
