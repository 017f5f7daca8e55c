// Stand-in for Minecraft 1.21.1: the game client of a connected player. When the server opens a
// window, it builds the menu from the bytes the server wrote (the menu type's client factory),
// builds the screen registered for that menu type and renders it; each slot change the server sends
// is copied in and the window rendered again. What a screen draws is printed, at positions relative
// to the window's corner. A menu with no registered screen prints its slots that are not the
// player's own inventory.
package net.minecraft.client.player;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Player {

    private static final int SCREEN_WIDTH = 480;
    private static final int SCREEN_HEIGHT = 320;

    private final ServerPlayer connection;
    private AbstractContainerMenu menu;
    private AbstractContainerScreen<?> screen;
    private List<ItemStack> synced;

    public LocalPlayer(ServerPlayer connection) {
        super(connection.level(), connection.getUUID(), connection.getName().getString());
        this.connection = connection;
    }

    public void openScreen(AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf data) {
        print("window opened: " + title.getString());
        screen = null;

        if (!MenuScreens.hasScreen(serverMenu.getType())) {
            List<Slot> filled = serverMenu.slots.stream()
                    .filter(slot -> !(slot.container instanceof Inventory) && !slot.getItem().isEmpty())
                    .toList();

            filled.forEach(slot -> print("| slot " + slot.index + ": " + describe(slot.getItem())));

            if (filled.isEmpty()) {
                print("| (empty)");
            }

            return;
        }

        menu = serverMenu.getType().create(serverMenu.containerId, getInventory(), data);
        screen = MenuScreens.create(menu, getInventory(), title);
        screen.init(SCREEN_WIDTH, SCREEN_HEIGHT);
        synced = null;
        receiveChanges(serverMenu);
    }

    /**
     * Takes in the server menu's slots when any differ from what was last received, and renders.
     */
    public void receiveChanges(AbstractContainerMenu serverMenu) {
        if (screen == null) {
            return;
        }

        List<ItemStack> items = serverMenu.slots.stream().map(slot -> slot.getItem().copy()).toList();

        if (synced != null && synced.size() == items.size()
                && IntStream.range(0, items.size()).allMatch(i -> ItemStack.matches(items.get(i), synced.get(i)))) {
            return;
        }

        synced = items;

        for (int i = 0; i < items.size() && i < menu.slots.size(); i++) {
            menu.slots.get(i).set(items.get(i).copy());
        }

        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);

        for (GuiGraphics.Drawn drawn : graphics.drawn()) {
            print("| (" + (drawn.x() - screen.getGuiLeft()) + "," + (drawn.y() - screen.getGuiTop()) + ") " + drawn.text());
        }
    }

    public void closeScreen() {
        screen = null;
        print("window closed");
    }

    private static String describe(ItemStack stack) {
        return stack.getCount() + " " + stack.getHoverName().getString();
    }

    private void print(String text) {
        connection.getServer().print(getName().getString(), text);
    }
}
