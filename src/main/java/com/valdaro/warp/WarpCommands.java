/*
 * Registers the player-facing warp commands and forwards each post-tick server event to
 * WarpManager so delayed teleports can count down. Every command checks the enableWarp config flag
 * at execution time, before it resolves the player, so toggling the flag takes effect without
 * re-registering. Listing, lookup, creation and deletion all delegate storage to WarpManager; this
 * class only parses arguments, validates names and formats chat feedback. Command results follow
 * the Brigadier convention of 1 for success and 0 for a handled failure.
 */
package com.valdaro.warp;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.valdaro.config.ModConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class WarpCommands {

    private WarpCommands() {
    }

    /**
     * Adds four separate literal roots to the dispatcher. /warp with no argument and /warps both
     * print the same list.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        registerWarp(event);
        registerWarps(event);
        registerSetWarp(event);
        registerDelWarp(event);
    }

    /**
     * WarpManager.tick is the only place a delayed teleport is advanced or completed, so without
     * this handler a non-zero warpTeleportDelaySeconds would leave teleports pending forever.
     */
    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        WarpManager.tick(event.getServer());
    }

    private static void registerWarp(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("warp")
                        .executes(context -> {
                            if (!ModConfig.DATA.enableWarp) {
                                sendDisabled(context.getSource());
                                return 0;
                            }

                            // getPlayerOrException throws for non-player sources such as the
                            // console, which Brigadier reports as a command error.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            sendWarpList(player);
                            return 1;
                        })
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> {
                                    if (!ModConfig.DATA.enableWarp) {
                                        sendDisabled(context.getSource());
                                        return 0;
                                    }

                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(context, "name");
                                    // getWarp lowercases the name, so "/warp Spawn" finds the warp
                                    // stored as "spawn", while the error message echoes the name
                                    // exactly as typed.
                                    WarpManager.WarpData warp = WarpManager.getWarp(name);

                                    if (warp == null) {
                                        player.sendSystemMessage(Component.literal("§cWarp §f" + name + " §cdoes not exist."));
                                        return 0;
                                    }

                                    // startTeleport returns true both for an immediate teleport
                                    // and for a queued delayed one, so 1 here does not mean the
                                    // player has already moved.
                                    return WarpManager.startTeleport(player, warp) ? 1 : 0;
                                })
                        )
        );
    }

    private static void registerWarps(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("warps")
                        .executes(context -> {
                            if (!ModConfig.DATA.enableWarp) {
                                sendDisabled(context.getSource());
                                return 0;
                            }

                            ServerPlayer player = context.getSource().getPlayerOrException();
                            sendWarpList(player);
                            return 1;
                        })
        );
    }

    private static void registerSetWarp(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("setwarp")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> {
                                    if (!ModConfig.DATA.enableWarp) {
                                        sendDisabled(context.getSource());
                                        return 0;
                                    }

                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    // Lowercasing happens before validation, so names differing
                                    // only in case overwrite the same warp.
                                    String name = StringArgumentType.getString(context, "name").toLowerCase();

                                    // With no cost argument the configured default is used.
                                    // setWarp clamps it to at least 0, but the confirmation
                                    // message shows the value passed in here.
                                    return createWarp(player, name, ModConfig.DATA.defaultWarpCost);
                                })
                                .then(Commands.argument("cost", DoubleArgumentType.doubleArg(0.0))
                                        .executes(context -> {
                                            if (!ModConfig.DATA.enableWarp) {
                                                sendDisabled(context.getSource());
                                                return 0;
                                            }

                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            String name = StringArgumentType.getString(context, "name").toLowerCase();
                                            double cost = DoubleArgumentType.getDouble(context, "cost");

                                            return createWarp(player, name, cost);
                                        })
                                )
                        )
        );
    }

    private static int createWarp(ServerPlayer player, String name, double cost) {
        // StringArgumentType.word() also accepts '.' and '+', so a name such as "shop.2" gets past
        // the parser but is rejected here.
        if (!name.matches("[a-zA-Z0-9_-]+")) {
            player.sendSystemMessage(Component.literal("§cWarp names can only contain letters, numbers, _ and -."));
            return 0;
        }

        // This must be read before setWarp, which overwrites any existing entry; afterwards
        // hasWarp would be true in both cases.
        boolean existed = WarpManager.hasWarp(name);

        WarpManager.setWarp(player, name, cost);

        if (existed) {
            player.sendSystemMessage(Component.literal("§eWarp §f" + name + " §ehas been updated."));
        } else {
            player.sendSystemMessage(Component.literal("§aWarp §f" + name + " §ahas been created."));
        }

        // For example, cost 1500 prints "$1,500" and 2.5 prints "$2.50".
        player.sendSystemMessage(Component.literal("§7Cost: §a$" + formatMoney(cost)));
        return 1;
    }

    private static void registerDelWarp(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("delwarp")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> {
                                    if (!ModConfig.DATA.enableWarp) {
                                        sendDisabled(context.getSource());
                                        return 0;
                                    }

                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(context, "name");

                                    // hasWarp and deleteWarp both lowercase the name, so "/delwarp
                                    // Spawn" removes "spawn".
                                    if (!WarpManager.hasWarp(name)) {
                                        player.sendSystemMessage(Component.literal("§cWarp §f" + name + " §cdoes not exist."));
                                        return 0;
                                    }

                                    WarpManager.deleteWarp(name);
                                    player.sendSystemMessage(Component.literal("§aWarp §f" + name + " §ahas been deleted."));
                                    return 1;
                                })
                        )
        );
    }

    private static void sendWarpList(ServerPlayer player) {
        // getWarps returns the live insertion-ordered map, so warps are listed in file order
        // followed by newly created ones; redefining an existing warp keeps its original position.
        if (WarpManager.getWarps().isEmpty()) {
            player.sendSystemMessage(Component.literal("§7There are currently no warps."));
            return;
        }

        player.sendSystemMessage(Component.literal("§6§lServer Warps"));

        for (WarpManager.WarpData warp : WarpManager.getWarps().values()) {
            // Zero and any negative cost are shown as FREE.
            String cost = warp.getCost() <= 0.0
                    ? "FREE"
                    : "$" + formatMoney(warp.getCost());

            player.sendSystemMessage(Component.literal(
                    "§7- §f" + warp.getName()
                            + " §8→ §7/warp " + warp.getName()
                            + " §8(" + cost + "§8)"
            ));
        }
    }

    /**
     * sendFailure goes to the command source rather than a player, so the console also receives
     * this message. It is sent before getPlayerOrException runs.
     */
    private static void sendDisabled(CommandSourceStack source) {
        source.sendFailure(Component.literal("§cWarps are disabled in the ValdaRo config."));
    }

    /**
     * Whole amounts drop the decimals and others keep two, both with grouping separators from the
     * default locale, e.g. 2500 gives "2,500" and 2500.5 gives "2,500.50".
     */
    private static String formatMoney(double amount) {
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }
}
