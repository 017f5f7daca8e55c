// Stand-in for Minecraft 1.21.1: the game server, no more of it than lets the mod run. It loads the
// mod as NeoForge does (ModLoader), holds a flat overworld, nether and end, the players online and
// the command dispatcher, ticks 20 times a second on its own thread, and runs console lines between
// ticks, each standing for something the game lets a player or the server owner do (README lists
// them). Player inventories last while the server runs; they are not saved across restarts.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private static final long TICK_NANOS = 50_000_000L;
    /**
     * What a broken block yields when that is not the block itself.
     */
    private static final Map<String, String> YIELDS = Map.of(
            "minecraft:diamond_ore", "minecraft:diamond",
            "minecraft:deepslate_diamond_ore", "minecraft:diamond",
            "minecraft:coal_ore", "minecraft:coal",
            "minecraft:iron_ore", "minecraft:raw_iron",
            "minecraft:emerald_ore", "minecraft:emerald",
            "minecraft:stone", "minecraft:cobblestone",
            "minecraft:grass_block", "minecraft:dirt");

    private final PrintStream out;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Set<String> operators = new HashSet<>();
    private final Map<String, ServerPlayer> knownPlayers = new HashMap<>();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this::runServer, "Server thread");
    private volatile boolean running = true;

    private MinecraftServer(PrintStream out) {
        this.out = out;

        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(dimension));
        }
    }

    /**
     * Loads the mod with a new mod bus and game bus, fires the registry, screen and command events,
     * and starts ticking. Everything the server says goes to out.
     */
    public static MinecraftServer start(PrintStream out) throws Exception {
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        IEventBus modBus = BusBuilder.builder().build();

        ModLoader.loadMods(modBus);
        modBus.post(new RegisterEvent());
        // RegisterMenuScreensEvent belongs to the game's client, never a server; posting it here
        // lets the same process hold the screens LocalPlayer opens.
        modBus.post(new RegisterMenuScreensEvent());

        MinecraftServer server = new MinecraftServer(out);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
        server.thread.start();
        return server;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public int getPermissionLevel(ServerPlayer player) {
        return operators.contains(player.getName().getString().toLowerCase()) ? 4 : 0;
    }

    /**
     * Prints each line of a message without its colour codes: "[name] " before what a player or
     * the console is sent, "* " before what happens in the world.
     */
    public void print(String who, String text) {
        for (String line : text.replaceAll("§.", "").split("\n", -1)) {
            out.println((who == null ? "* " : "[" + who + "] ") + line);
        }
    }

    /**
     * Runs one console line between ticks and returns when it has run. "wait" lets the server run
     * for that many seconds; false means the line was "stop" and the server has stopped.
     */
    public boolean handleConsoleInput(String line) throws InterruptedException {
        String[] words = line.trim().split(" +");

        if (words[0].equals("stop")) {
            stop();
            return false;
        }

        if (words[0].equals("wait") && words.length == 2) {
            Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            return true;
        }

        CompletableFuture<Void> done = new CompletableFuture<>();

        tasks.add(() -> {
            try {
                runLine(line.trim(), words);
            } catch (RuntimeException exception) {
                print(null, "Could not run '" + line.trim() + "': " + exception.getMessage());
            }

            // What the line changed in open windows reaches the clients before the next line.
            broadcastChanges();
            done.complete(null);
        });

        done.join();
        return true;
    }

    /**
     * Logs every player out, as the game does when it stops, and ends the server thread.
     */
    public void stop() throws InterruptedException {
        tasks.add(() -> {
            new ArrayList<>(playerList.getPlayers()).forEach(this::leave);
            running = false;
        });
        thread.join();
    }

    private void runServer() {
        long nextTick = System.nanoTime();

        while (running) {
            try {
                long now = System.nanoTime();

                if (now < nextTick) {
                    Runnable task = tasks.poll(nextTick - now, TimeUnit.NANOSECONDS);

                    if (task != null) {
                        task.run();
                    }

                    continue;
                }

                // A late server runs every missed tick back to back to catch up, where the game
                // warns that it can't keep up and skips them.
                nextTick += TICK_NANOS;
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
                broadcastChanges();
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
            } catch (InterruptedException exception) {
                return;
            } catch (RuntimeException exception) {
                LOGGER.error("Exception while ticking the server", exception);
            }
        }
    }

    /**
     * Sends what changed in each open window to its player's client, as the game does every tick.
     */
    private void broadcastChanges() {
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
        }
    }

    private void runLine(String line, String[] words) {
        if (line.isEmpty()) {
            return;
        }

        if (line.startsWith("/")) {
            performCommand(new CommandSourceStack(this, null), line.substring(1));
            return;
        }

        switch (words[0]) {
            case "join" -> join(words[1]);
            case "leave" -> leave(player(words[1]));
            case "op" -> {
                operators.add(words[1].toLowerCase());
                print("console", "Made " + words[1] + " a server operator");
            }
            case "give" -> give(player(words[1]), new ItemStack(item(words[2]), count(words, 3)));
            default -> act(player(words[0]), line.substring(words[0].length()).trim(), words);
        }
    }

    private void act(ServerPlayer player, String action, String[] words) {
        if (action.startsWith("/")) {
            performCommand(new CommandSourceStack(this, player), action.substring(1));
            return;
        }

        switch (words[1]) {
            case "say" -> chat(player, action.substring(3).trim());
            case "move" -> player.teleportTo(
                    words.length > 5 ? getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(words[5]))) : player.serverLevel(),
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), player.getYRot(), player.getXRot());
            case "click" -> click(player, Integer.parseInt(words[2]), words.length > 3 ? words[3] : "left");
            case "close" -> player.closeContainer();
            case "use" -> {
                player.getInventory().selected = Integer.parseInt(words[2]);
                player.getInventory().getSelected().getItem().use(player.serverLevel(), player, InteractionHand.MAIN_HAND);
            }
            case "break" -> breakBlock(player, words[2]);
            case "pickup" -> pickUp(player, new ItemEntity(new ItemStack(item(words[2]), count(words, 3))));
            case "kill" -> kill(player, words[2]);
            case "inv" -> printInventory(player);
            default -> throw new IllegalArgumentException("unknown action " + words[1]);
        }
    }

    private void performCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        } catch (RuntimeException exception) {
            LOGGER.error("Command /{} failed", command, exception);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /**
     * A player logs in at the overworld spawn, or where they were when they last left.
     */
    private void join(String name) {
        if (playerList.getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }

        ServerPlayer player = knownPlayers.computeIfAbsent(name.toLowerCase(), key -> {
            ServerPlayer created = new ServerPlayer(this, getLevel(Level.OVERWORLD), name);
            created.setPos(0.5, ServerLevel.GROUND_TOP + 1, 0.5);
            return created;
        });

        playerList.getPlayers().add(player);
        print(null, name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave(ServerPlayer player) {
        print(null, player.getName().getString() + " left the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.closeContainer();
        playerList.getPlayers().remove(player);
    }

    private void give(ServerPlayer player, ItemStack stack) {
        String given = stack.getCount() + " " + stack.getHoverName().getString();

        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }

        print("console", "Gave " + given + " to " + player.getName().getString());
    }

    private void chat(ServerPlayer player, String text) {
        // The event's outcome is ignored and the text is always broadcast, whereas NeoForge lets a
        // listener cancel the chat or change the message.
        NeoForge.EVENT_BUS.post(new ServerChatEvent(player));

        for (ServerPlayer other : playerList.getPlayers()) {
            other.sendSystemMessage(Component.literal("<" + player.getName().getString() + "> " + text));
        }
    }

    /**
     * A left click is button 0, a right click button 1, and a shift click a quick move.
     */
    private void click(ServerPlayer player, int slot, String kind) {
        AbstractContainerMenu menu = player.containerMenu;

        if (menu == null) {
            throw new IllegalArgumentException("no window is open");
        }

        menu.clicked(slot, kind.equals("right") ? 1 : 0, kind.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
    }

    private void breakBlock(ServerPlayer player, String block) {
        ResourceLocation id = ResourceLocation.parse(block);
        Item yield = item(YIELDS.getOrDefault(id.toString(), id.toString()));
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(new ItemStack(yield))));

        print(null, player.getName().getString() + " broke " + item(block).getDescription().getString());
        NeoForge.EVENT_BUS.post(new BlockDropsEvent(drops, player));
        // Drops go straight into the breaker's inventory, and what does not fit is lost, where the
        // game leaves items on the ground.
        drops.forEach(drop -> pickUp(player, drop));
    }

    private void pickUp(ServerPlayer player, ItemEntity drop) {
        ItemStack original = drop.getItem().copy();
        // No ItemEntityPickupEvent.Pre is posted first, so no listener can stop the pickup as
        // NeoForge allows.
        player.getInventory().add(drop.getItem());
        int taken = original.getCount() - drop.getItem().getCount();

        if (taken > 0) {
            print(null, player.getName().getString() + " picked up " + taken + " " + original.getHoverName().getString());
            NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, drop, original));
        }
    }

    /**
     * The killer is the last to hurt the victim. A killed player respawns at the overworld spawn.
     */
    private void kill(ServerPlayer killer, String target) {
        ServerPlayer victim = playerList.getPlayerByName(target);
        LivingEntity entity = victim != null ? victim : new LivingEntity(
                EntityType.byString(target).orElseThrow(() -> new IllegalArgumentException("no player or mob named " + target)),
                killer.level(), UUID.randomUUID(), target);

        entity.setLastHurtByMob(killer);
        print(null, entity.getName().getString() + " was slain by " + killer.getName().getString());
        // A cancelled death event is not honoured here, where the game keeps the victim alive when
        // a listener cancels it.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(entity));

        // A killed player keeps their inventory and is only moved to spawn, whereas the game,
        // without keepInventory, drops it where they died.
        if (victim != null) {
            victim.teleportTo(getLevel(Level.OVERWORLD), 0.5, ServerLevel.GROUND_TOP + 1, 0.5, 0.0F, 0.0F);
        }
    }

    private void printInventory(ServerPlayer player) {
        String name = player.getName().getString();
        boolean empty = true;

        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);

            if (!stack.isEmpty()) {
                print(name, "slot " + slot + ": " + stack.getCount() + " " + stack.getHoverName().getString());
                empty = false;
            }
        }

        if (empty) {
            print(name, "inventory is empty");
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = playerList.getPlayerByName(name);

        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " is online");
        }

        return player;
    }

    private static Item item(String id) {
        ResourceLocation location = ResourceLocation.parse(id);

        if (!BuiltInRegistries.ITEM.containsKey(location)) {
            throw new IllegalArgumentException("unknown item " + id);
        }

        return BuiltInRegistries.ITEM.get(location);
    }

    private static int count(String[] words, int index) {
        return words.length > index ? Integer.parseInt(words[index]) : 1;
    }
}
