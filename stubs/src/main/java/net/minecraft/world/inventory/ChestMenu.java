// Stand-in for Minecraft 1.21.1: a chest window over a container, with the player's inventory below.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {

    private ChestMenu(int containerId, Inventory inventory, Container container, int rows) {
        super(MenuType.GENERIC_9x3, containerId);

        for (int slot = 0; slot < rows * 9; slot++) {
            addSlot(new Slot(container, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18));
        }

        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            int row = slot < 9 ? 3 : slot / 9 - 1;
            addSlot(new Slot(inventory, slot, 8 + slot % 9 * 18, 31 + rows * 18 + row * 18 + (slot < 9 ? 4 : 0)));
        }
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(containerId, inventory, container, 3);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing in this stub, while the game's chest menu moves the stack
        // between the chest and the player's inventory.
        return ItemStack.EMPTY;
    }
}
