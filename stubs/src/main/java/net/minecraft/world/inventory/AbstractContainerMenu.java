// Stand-in for Minecraft 1.21.1: the slots of an open window. The game's own dragging of stacks
// with the cursor is not stood in: a click the menu does not handle itself does nothing.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {

    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private Consumer<AbstractContainerMenu> synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
    }

    /**
     * Sends what changed in the slots to the player's client.
     */
    public void broadcastChanges() {
        if (synchronizer != null) {
            synchronizer.accept(this);
        }
    }

    public void setSynchronizer(Consumer<AbstractContainerMenu> synchronizer) {
        this.synchronizer = synchronizer;
    }

    public void removed(Player player) {
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);
}
