/*
 * Wires the AFK feature into the server. The /afk command flips a player's state through
 * AfkManager, and every server tick asks AfkManager to mark idle players. Logins and logouts
 * create and drop a player's entries, and chat counts as activity. All state lives in AfkManager;
 * these handlers only forward to it.
 */
package com.valdaro.social;

import com.valdaro.config.ModConfig;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class AfkCommands {

    private AfkCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("afk")
                        .executes(context -> {
                            // When enableAfk is off the command fails with 0 and changes nothing.
                            // AfkManager.tick checks the same flag, so automatic marking stops as
                            // well.
                            if (!ModConfig.DATA.enableAfk) {
                                context.getSource().sendFailure(Component.literal("§cThe /afk command is disabled."));
                                return 0;
                            }

                            // Throws for sources that are not players, such as the server console,
                            // so the toggle below always has a player.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // toggle returns the new state, so true means the player has just
                            // become AFK.
                            boolean afk = AfkManager.toggle(player);

                            if (afk) {
                                player.sendSystemMessage(Component.literal("§eYou are now AFK."));
                            } else {
                                player.sendSystemMessage(Component.literal("§aYou are no longer AFK."));
                            }

                            return 1;
                        })
        );
    }

    /**
     * Marks players idle past afkTimeoutMinutes as AFK.
     */
    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        AfkManager.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Starts the idle clock at login and stores a false AFK flag, so a returning player
            // begins active.
            AfkManager.initialize(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AfkManager.remove(player);
        }
    }

    /**
     * Chatting is activity and clears AFK. A command is not, or /afk would undo itself.
     */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        AfkManager.activity(event.getPlayer());
    }
}
