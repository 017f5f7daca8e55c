/*
 * Implements /ignore <player>. It checks the feature switch, resolves the named player among those
 * online, refuses self-ignore and flips the ignore entry through IgnoreManager, then reports the
 * new state to the caller. Only online players can be named, because the lookup goes through the
 * live player list.
 */
package com.valdaro.social;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.valdaro.config.ModConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class IgnoreCommands {

    private IgnoreCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("ignore")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(context -> {
                                    if (!ModConfig.DATA.enableIgnore) {
                                        sendDisabled(context.getSource());
                                        return 0;
                                    }

                                    // Non-player sources such as the console throw here and never
                                    // reach the lookup.
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(context, "player");

                                    ServerPlayer target = findPlayer(player, name);

                                    // findPlayer has already told the sender that the name is not
                                    // online, so only the failure result is returned.
                                    if (target == null) {
                                        return 0;
                                    }

                                    // Compares object identity: when players name themselves, the
                                    // sender and the looked-up player are the same object.
                                    if (target == player) {
                                        player.sendSystemMessage(Component.literal("§cYou cannot ignore yourself."));
                                        return 0;
                                    }

                                    // Returns true when the target was just added and false when
                                    // it was removed, so running the same command twice undoes it.
                                    boolean nowIgnoring = IgnoreManager.toggleIgnore(player, target);

                                    if (nowIgnoring) {
                                        player.sendSystemMessage(
                                                Component.literal("§aYou are now ignoring §f" + target.getName().getString() + "§a.")
                                        );
                                    } else {
                                        player.sendSystemMessage(
                                                Component.literal("§eYou are no longer ignoring §f" + target.getName().getString() + "§e.")
                                        );
                                    }

                                    return 1;
                                })
                        )
        );
    }

    /**
     * Returns null after messaging the sender when no online player has that name, so callers only
     * need to stop.
     */
    private static ServerPlayer findPlayer(ServerPlayer sender, String name) {
        ServerPlayer target = sender.getServer().getPlayerList().getPlayerByName(name);

        if (target == null) {
            sender.sendSystemMessage(Component.literal("§cPlayer §f" + name + " §cis not online."));
            return null;
        }

        return target;
    }

    private static void sendDisabled(CommandSourceStack source) {
        source.sendFailure(Component.literal("§cThe /ignore command is disabled."));
    }
}
