// Stand-in for Minecraft 1.21.1: a player's 36 main slots (0-8 the hotbar), 4 armour slots and the
// offhand, numbered in that order.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {

    public static final int INVENTORY_SIZE = 36;

    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    /**
     * A selected value outside the hotbar, such as 9 to 35, gives that main slot here or throws
     * past 35, while the game's inventory gives an empty stack.
     */
    public ItemStack getSelected() {
        return items.get(selected);
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    private List<ItemStack> compartment(int slot) {
        return slot < items.size() ? items : slot < items.size() + armor.size() ? armor : offhand;
    }

    private int offset(int slot) {
        return slot < items.size() ? 0 : slot < items.size() + armor.size() ? items.size() : items.size() + armor.size();
    }

    /**
     * A slot number outside the inventory holds nothing.
     */
    @Override
    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : compartment(slot).get(slot - offset(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // A slot past the offhand throws here, while the game's inventory ignores it.
        compartment(slot).set(slot - offset(slot), stack);
    }

    public int getMaxStackSize() {
        return 64;
    }

    /**
     * Tops up matching stacks first, then fills empty main slots. The given stack shrinks by what
     * was placed, and false means some of it is left.
     */
    public boolean add(ItemStack stack) {
        // Unlike the game's inventory, this stub gives the selected slot and the offhand no
        // priority, and it returns false when only part of the stack was placed, where the game
        // returns true.
        if (stack.isEmpty()) {
            return false;
        }

        for (ItemStack existing : items) {
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), Math.min(existing.getMaxStackSize(), getMaxStackSize()) - existing.getCount());

                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        }

        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                ItemStack placed = stack.copy();
                placed.setCount(Math.min(stack.getCount(), Math.min(stack.getMaxStackSize(), getMaxStackSize())));
                items.set(slot, placed);
                stack.shrink(placed.getCount());
            }
        }

        return stack.isEmpty();
    }
}
