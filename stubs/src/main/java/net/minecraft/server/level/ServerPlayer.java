// Stand-in for Minecraft 1.21.1: a player connected to the server, with the game client it plays on
// (LocalPlayer). Offline mode: the id comes from the name, so a player keeps their data across
// restarts. What the player is sent is printed with the player's name.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {

    public final MinecraftServer server;
    public final LocalPlayer client;
    /**
     * The open window's menu, or null when none is open.
     */
    public AbstractContainerMenu containerMenu;
    private final SimpleContainer enderChest = new SimpleContainer(27);
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
        this.client = new LocalPlayer(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public void sendSystemMessage(Component message) {
        server.print(getName().getString(), message.getString());
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        server.print(null, String.format("%s is now at %.1f %.1f %.1f in %s", getName().getString(), x, y, z, level.dimension().location()));
    }

    /**
     * The stack lands on the ground at the player's feet; an empty stack drops nothing.
     */
    public void drop(ItemStack stack, boolean traceItem) {
        if (stack.isEmpty()) {
            return;
        }

        server.print(null, getName().getString() + " dropped " + stack.getCount() + " " + stack.getHoverName().getString());
    }

    public void openMenu(MenuProvider provider) {
        openMenu(provider, buffer -> {
        });
    }

    /**
     * Creates the menu on the server, writes the extra data for the client, and has the client open
     * its window.
     */
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) {
            closeContainer();
        }

        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(data);

        containerMenu = menu;
        menu.setSynchronizer(client::receiveChanges);
        client.openScreen(menu, provider.getDisplayName(), data);
    }

    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;

        if (menu == null) {
            return;
        }

        containerMenu = null;
        client.closeScreen();
        menu.removed(this);
    }

    public boolean hasPermissions(int level) {
        return server.getPermissionLevel(this) >= level;
    }

    public boolean isSpectator() {
        return false;
    }

    public SimpleContainer getEnderChestInventory() {
        return enderChest;
    }
}
