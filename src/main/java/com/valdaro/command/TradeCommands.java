/*
 * Registers the /trade command tree and passes each subcommand to TradeManager, which holds all
 * trade state. The handlers here only parse arguments, resolve the target player and send a few
 * error messages themselves. A tick listener drives TradeManager's periodic work. A logout
 * listener hands the leaving player to TradeManager so an open trade is wound up. Each executor
 * returns 1 on success and 0 on failure, which Brigadier reports as the command's result count.
 */
package com.valdaro.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.valdaro.trade.TradeManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class TradeCommands {
    private TradeCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The subcommand literals sit beside the player argument, and Brigadier prefers a matching
        // literal child over an argument node. So "/trade accept" always runs the accept
        // subcommand and is never read as a player named accept.
        event.getDispatcher().register(Commands.literal("trade")
                .then(Commands.argument("player", StringArgumentType.word())
                        .executes(context -> {
                            // getPlayerOrException throws a command syntax exception when the
                            // source is not a player, such as the console, so every subcommand
                            // here works for players only.
                            ServerPlayer sender = context.getSource().getPlayerOrException();
                            String targetName = StringArgumentType.getString(context, "player");
                            // findPlayer returns null both when no online player matches and when
                            // the source has no server, and both cases get the same message.
                            ServerPlayer target = findPlayer(context.getSource(), targetName);
                            if (target == null) {
                                sender.sendSystemMessage(Component.literal("§cPlayer not found or not online."));
                                return 0;
                            }
                            // TradeManager decides whether the request can be sent and reports the
                            // outcome through its boolean, which becomes the command result.
                            return TradeManager.sendRequest(sender, target) ? 1 : 0;
                        })
                )
                .then(Commands.literal("accept")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            return TradeManager.acceptRequest(player) ? 1 : 0;
                        })
                )
                .then(Commands.literal("deny")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            return TradeManager.denyRequest(player) ? 1 : 0;
                        })
                )
                .then(Commands.literal("cancel")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // An open trade takes precedence, so it is cancelled before any
                            // pending request is withdrawn. The "no active trade" message is sent
                            // here only when neither case applies.
                            if (TradeManager.isInTrade(player)) {
                                TradeManager.cancelTrade(player, "§cTrade cancelled.");
                                return 1;
                            }
                            if (TradeManager.cancelRequest(player)) {
                                return 1;
                            }
                            player.sendSystemMessage(Component.literal("§cYou have no active trade or pending trade request."));
                            return 0;
                        })
                )
                .then(Commands.literal("money")
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    double amount = DoubleArgumentType.getDouble(context, "amount");
                                    // The trade check comes first so that the "not trading"
                                    // message comes from this handler. When setMoneyOffer itself
                                    // returns false, nothing more is sent here.
                                    if (!TradeManager.isInTrade(player)) {
                                        player.sendSystemMessage(Component.literal("§cYou are not currently trading."));
                                        return 0;
                                    }
                                    if (!TradeManager.setMoneyOffer(player, amount)) {
                                        return 0;
                                    }
                                    // The amount is echoed through formatMoney, so 25.0 is shown
                                    // as $25 and 2.5 as $2.50.
                                    player.sendSystemMessage(Component.literal("§aYour trade money offer is now §f$" + formatMoney(amount) + "§a."));
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("confirm")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            if (!TradeManager.isInTrade(player)) {
                                player.sendSystemMessage(Component.literal("§cYou are not currently trading."));
                                return 0;
                            }
                            // confirm and unconfirm share setConfirmed, passing true or false,
                            // behind the same not-trading guard.
                            return TradeManager.setConfirmed(player, true) ? 1 : 0;
                        })
                )
                .then(Commands.literal("unconfirm")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            if (!TradeManager.isInTrade(player)) {
                                player.sendSystemMessage(Component.literal("§cYou are not currently trading."));
                                return 0;
                            }
                            return TradeManager.setConfirmed(player, false) ? 1 : 0;
                        })
                )
        );
    }

    /**
     * Expires trade requests that were not answered within 60 seconds.
     */
    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        // The Post phase fires after each server tick has been processed, so TradeManager.tick
        // runs once per tick on the server thread.
        TradeManager.tick(event.getServer());
    }

    /**
     * A player who leaves gets their offer back, and the other player theirs.
     */
    @SubscribeEvent
    public static void playerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The event's entity is typed as a general player, and the pattern match narrows it to the
        // server-side player type that TradeManager takes.
        if (event.getEntity() instanceof ServerPlayer player) {
            TradeManager.playerDisconnected(player);
        }
    }

    /**
     * Scans the online players in list order, comparing names case-insensitively, and returns the
     * first match, so "steve" finds "Steve".
     */
    private static ServerPlayer findPlayer(CommandSourceStack source, String name) {
        if (source.getServer() == null) {
            return null;
        }
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            if (player.getName().getString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    private static String formatMoney(double amount) {
        // Math.rint gives the nearest whole double, so the equality holds only for whole amounts.
        // For example, 40.0 becomes "40", 40.25 stays "40.25", and 3.456 is rounded to "3.46".
        if (amount == Math.rint(amount)) {
            return String.format("%.0f", amount);
        }
        return String.format("%.2f", amount);
    }
}
