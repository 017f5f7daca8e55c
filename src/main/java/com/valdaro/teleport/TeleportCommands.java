/*
 * Registers player-to-player teleport requests, an auto-accept toggle, named homes and /back, each
 * gated at run time by its own ModConfig switch. Pending requests live in TPA_REQUESTS, keyed by
 * the UUID of the player receiving them: /tpa and /tpahere write an entry, and /tpaccept or
 * /tpdeny later removes it and acts on it. A player holds at most one pending request, so a newer
 * one replaces the older. Moving players, along with saved homes and the stored back location,
 * goes through TeleportManager, while per-player data and balances come from EconomyManager. /back
 * keeps its own in-memory cooldown in BACK_COOLDOWNS and charges only after a successful return.
 */
package com.valdaro.teleport;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.valdaro.config.ModConfig;
import com.valdaro.economy.EconomyManager;
import com.valdaro.economy.PlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class TeleportCommands {
    /**
     * Maps a receiving player's UUID to their single pending request. put replaces any earlier
     * request, and accept or deny removes the entry whatever happens afterwards. Nothing in this
     * class expires an entry.
     */
    private static final Map<UUID, TpaRequest> TPA_REQUESTS = new HashMap<>();
    /**
     * Maps a player UUID to the millisecond time of their last successful /back; it is written
     * only after teleportBack reports success.
     */
    private static final Map<UUID, Long> BACK_COOLDOWNS = new HashMap<>();

    private TeleportCommands() {
    }

    /**
     * Adds all ten commands each time the dispatcher is built. Each one uses its own literal, so
     * the order of these calls doesn't matter.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        registerTpa(event);
        registerTpahere(event);
        registerTpaccept(event);
        registerTpdeny(event);
        registerTpauto(event);
        registerSetHome(event);
        registerHome(event);
        registerHomes(event);
        registerDeleteHome(event);
        registerBack(event);
    }

    private static void registerTpa(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("tpa")
                        .then(
                                Commands.argument("player", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // Read on every run. /tpa, /tpahere, /tpaccept and
                                            // /tpdeny all share enableTpa, so one switch turns the
                                            // whole request flow on or off.
                                            if (!ModConfig.DATA.enableTpa) {
                                                sendDisabled(ctx.getSource());
                                                return 0;
                                            }

                                            // getPlayer gives null for non-player sources such as
                                            // the console, which end quietly with 0.
                                            ServerPlayer sender = ctx.getSource().getPlayer();

                                            if (sender == null) {
                                                return 0;
                                            }

                                            // word() accepts one unquoted token, so a name
                                            // containing spaces can never be matched.
                                            String targetName = StringArgumentType.getString(ctx, "player");
                                            // findPlayer has already told the sender when the name
                                            // isn't online, so a null here just returns 0.
                                            ServerPlayer target = findPlayer(sender, targetName);

                                            if (target == null) {
                                                return 0;
                                            }

                                            // Identity check. Requests to oneself are refused
                                            // before anything is stored, which keeps a player from
                                            // queuing a request against their own UUID.
                                            if (target == sender) {
                                                sender.sendSystemMessage(Component.literal("§cYou cannot send a TPA request to yourself."));
                                                return 0;
                                            }

                                            // Spectators cannot receive a /tpa request; the check
                                            // happens before any request is stored.
                                            if (target.isSpectator()) {
                                                sender.sendSystemMessage(Component.literal("§cThat player cannot receive TPA requests."));
                                                return 0;
                                            }

                                            // The receiving player's PlayerData decides whether a
                                            // request is needed at all.
                                            PlayerData targetData = EconomyManager.getPlayer(target);

                                            // With the target's tpauto on, the sender is moved
                                            // right away through TeleportManager. No request is
                                            // stored and the target is only told afterwards.
                                            if (targetData.isTpAuto()) {
                                                TeleportManager.teleportToPlayer(sender, target);

                                                sender.sendSystemMessage(Component.literal(
                                                        "§aTeleporting to §f" + target.getName().getString() + "§a."
                                                ));

                                                target.sendSystemMessage(Component.literal(
                                                        "§e" + sender.getName().getString() + " §ateleported to you."
                                                ));

                                                return 1;
                                            }

                                            // Keyed by the target, so a second request to the same
                                            // player overwrites the first even if it came from
                                            // someone else. The false flag marks that the sender
                                            // will travel to the target.
                                            TPA_REQUESTS.put(
                                                    target.getUUID(),
                                                    new TpaRequest(sender.getUUID(), false)
                                            );

                                            sender.sendSystemMessage(Component.literal(
                                                    "§aTPA request sent to §f" + target.getName().getString()
                                            ));

                                            target.sendSystemMessage(Component.literal(
                                                    "§e" + sender.getName().getString()
                                                            + " §awants to teleport to you.\n"
                                                            + "§7Use §f/tpaccept §7or §f/tpdeny§7."
                                            ));

                                            return 1;
                                        })
                        )
        );
    }

    /**
     * Same flow as /tpa, but the stored direction is reversed so that on acceptance the receiving
     * player is the one who moves.
     */
    private static void registerTpahere(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("tpahere")
                        .then(
                                Commands.argument("player", StringArgumentType.word())
                                        .executes(ctx -> {
                                            if (!ModConfig.DATA.enableTpa) {
                                                sendDisabled(ctx.getSource());
                                                return 0;
                                            }

                                            ServerPlayer sender = ctx.getSource().getPlayer();

                                            if (sender == null) {
                                                return 0;
                                            }

                                            String targetName = StringArgumentType.getString(ctx, "player");
                                            ServerPlayer target = findPlayer(sender, targetName);

                                            if (target == null) {
                                                return 0;
                                            }

                                            if (target == sender) {
                                                sender.sendSystemMessage(Component.literal("§cYou cannot send a request to yourself."));
                                                return 0;
                                            }

                                            PlayerData targetData = EconomyManager.getPlayer(target);

                                            // Under tpauto the target is moved to the sender at
                                            // once. The arguments are swapped compared with /tpa,
                                            // matching the messages that say the target went to
                                            // the sender.
                                            if (targetData.isTpAuto()) {
                                                TeleportManager.teleportToPlayer(target, sender);

                                                sender.sendSystemMessage(Component.literal(
                                                        "§a" + target.getName().getString()
                                                                + " §ahas been teleported to you."
                                                ));

                                                target.sendSystemMessage(Component.literal(
                                                        "§aYou have been teleported to §f"
                                                                + sender.getName().getString()
                                                ));

                                                return 1;
                                            }

                                            // true marks a tpahere request: on accept, the player
                                            // receiving it travels to the requester.
                                            TPA_REQUESTS.put(
                                                    target.getUUID(),
                                                    new TpaRequest(sender.getUUID(), true)
                                            );

                                            sender.sendSystemMessage(Component.literal(
                                                    "§aTPAHere request sent to §f" + target.getName().getString()
                                            ));

                                            target.sendSystemMessage(Component.literal(
                                                    "§e" + sender.getName().getString()
                                                            + " §awants you to teleport to them.\n"
                                                            + "§7Use §f/tpaccept §7or §f/tpdeny§7."
                                            ));

                                            return 1;
                                        })
                        )
        );
    }

    /**
     * Only the player holding the request runs this; it looks up their own entry, so no argument
     * is needed.
     */
    private static void registerTpaccept(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("tpaccept")
                        .executes(ctx -> {
                            if (!ModConfig.DATA.enableTpa) {
                                sendDisabled(ctx.getSource());
                                return 0;
                            }

                            ServerPlayer target = ctx.getSource().getPlayer();

                            if (target == null) {
                                return 0;
                            }

                            // The entry is removed before the requester is looked up. A request
                            // whose sender has gone offline is therefore used up, and the sender
                            // must ask again.
                            TpaRequest request = TPA_REQUESTS.remove(target.getUUID());

                            if (request == null) {
                                target.sendSystemMessage(Component.literal("§cYou don't have any pending TPA requests."));
                                return 0;
                            }

                            // Without a server the online player list can't be reached; the
                            // request is already removed at this point.
                            if (target.getServer() == null) {
                                return 0;
                            }

                            // The stored UUID is matched against players online now, so the
                            // ServerPlayer used is the current one even if the requester rejoined
                            // since sending.
                            ServerPlayer requester = target.getServer()
                                    .getPlayerList()
                                    .getPlayer(request.requester);

                            if (requester == null) {
                                target.sendSystemMessage(Component.literal("§cThe player who sent the request is no longer online."));
                                return 0;
                            }

                            // A tpahere request moves the accepting player to the requester; a
                            // plain tpa brings the requester to the accepting player.
                            if (request.tpHere) {
                                TeleportManager.teleportToPlayer(target, requester);

                                requester.sendSystemMessage(Component.literal(
                                        "§a" + target.getName().getString()
                                                + " §aaccepted your TPAHere request."
                                ));

                                target.sendSystemMessage(Component.literal(
                                        "§aYou have been teleported to §f"
                                                + requester.getName().getString()
                                                + "§a."
                                ));
                            } else {
                                TeleportManager.teleportToPlayer(requester, target);

                                requester.sendSystemMessage(Component.literal("§aYour TPA request was accepted."));

                                target.sendSystemMessage(Component.literal(
                                        "§aYou accepted §f"
                                                + requester.getName().getString()
                                                + "§a's TPA request."
                                ));
                            }

                            return 1;
                        })
        );
    }

    private static void registerTpdeny(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("tpdeny")
                        .executes(ctx -> {
                            if (!ModConfig.DATA.enableTpa) {
                                sendDisabled(ctx.getSource());
                                return 0;
                            }

                            ServerPlayer player = ctx.getSource().getPlayer();

                            if (player == null) {
                                return 0;
                            }

                            // Removing the entry is the whole denial; nobody is moved.
                            TpaRequest request = TPA_REQUESTS.remove(player.getUUID());

                            if (request == null) {
                                player.sendSystemMessage(Component.literal("§cYou don't have any pending TPA requests."));
                                return 0;
                            }

                            if (player.getServer() == null) {
                                return 0;
                            }

                            ServerPlayer requester = player.getServer()
                                    .getPlayerList()
                                    .getPlayer(request.requester);

                            // The denying player gets confirmation in every case, and the
                            // requester is told only if still online.
                            player.sendSystemMessage(Component.literal("§cTPA request denied."));

                            if (requester != null) {
                                requester.sendSystemMessage(Component.literal(
                                        "§cYour TPA request was denied by §f"
                                                + player.getName().getString()
                                ));
                            }

                            return 1;
                        })
        );
    }

    /**
     * Has its own switch, enableTpauto, separate from enableTpa. The flag it sets is read by /tpa
     * and /tpahere on the receiving player.
     */
    private static void registerTpauto(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("tpauto")
                        .executes(ctx -> {
                            if (!ModConfig.DATA.enableTpauto) {
                                sendDisabled(ctx.getSource());
                                return 0;
                            }

                            ServerPlayer player = ctx.getSource().getPlayer();

                            if (player == null) {
                                return 0;
                            }

                            // Flips the stored flag and saves right away through EconomyManager,
                            // so the new value doesn't depend on a later save.
                            PlayerData data = EconomyManager.getPlayer(player);
                            boolean newValue = !data.isTpAuto();

                            data.setTpAuto(newValue);
                            EconomyManager.save(player);

                            if (newValue) {
                                player.sendSystemMessage(Component.literal("§aTPAuto is now §2enabled§a."));
                            } else {
                                player.sendSystemMessage(Component.literal("§cTPAuto is now §4disabled§c."));
                            }

                            return 1;
                        })
        );
    }

    /**
     * With no argument the home is named "home", the same default /home uses, so the two bare
     * commands pair up.
     */
    private static void registerSetHome(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("sethome")
                        .executes(ctx -> setHome(ctx.getSource(), "home"))
                        .then(
                                Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> setHome(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")
                                        ))
                        )
        );
    }

    /**
     * Shared by both forms of /sethome. It checks the switch, that the source is a player, that
     * the name is valid and that the home limit isn't exceeded, in that order, before anything is
     * stored.
     */
    private static int setHome(CommandSourceStack source, String name) {
        if (!ModConfig.DATA.enableHome) {
            sendDisabled(source);
            return 0;
        }

        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("§cThis command can only be used by a player."));
            return 0;
        }

        // Names are lowercased before checking and storing, so "Base" and "base" refer to the same
        // saved home. The default locale is used.
        name = name.toLowerCase();

        // Needs one or more characters from the allowed set; dots, spaces or other symbols are
        // refused.
        if (!name.matches("[a-zA-Z0-9_-]+")) {
            player.sendSystemMessage(Component.literal("§cHome names can only contain letters, numbers, _ and -."));
            return 0;
        }

        PlayerData data = EconomyManager.getPlayer(player);

        // The limit applies only to new names, so overwriting an existing home works even at the
        // cap. With maximumHomes 3 and three homes saved, /sethome on an existing name succeeds
        // while a fourth new name is refused.
        if (!data.hasHome(name) && TeleportManager.getHomeCount(player) >= ModConfig.DATA.maximumHomes) {
            player.sendSystemMessage(Component.literal(
                    "§cYou have reached your maximum of §f"
                            + ModConfig.DATA.maximumHomes
                            + " §chomes."
            ));
            return 0;
        }

        // Storage is left to TeleportManager.setHome; the success message below follows without a
        // returned result being checked.
        TeleportManager.setHome(player, name);

        player.sendSystemMessage(Component.literal("§aHome §f" + name + " §ahas been set."));

        return 1;
    }

    private static void registerHome(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("home")
                        .executes(ctx -> teleportHome(ctx.getSource(), "home"))
                        .then(
                                Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> teleportHome(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")
                                        ))
                        )
        );
    }

    /**
     * Shared by both forms of /home. It checks that the home exists and then asks TeleportManager
     * to move the player.
     */
    private static int teleportHome(CommandSourceStack source, String name) {
        if (!ModConfig.DATA.enableHome) {
            sendDisabled(source);
            return 0;
        }

        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("§cThis command can only be used by a player."));
            return 0;
        }

        // Existence is checked first so a missing name gets its own message, separate from a
        // teleport that TeleportManager reports as failed.
        if (!TeleportManager.hasHome(player, name)) {
            player.sendSystemMessage(Component.literal("§cYou don't have a home named §f" + name + "§c."));
            return 0;
        }

        // A false result here means the home exists but the move did not happen.
        boolean success = TeleportManager.teleportHome(player, name);

        if (!success) {
            player.sendSystemMessage(Component.literal("§cCould not teleport to that home."));
            return 0;
        }

        player.sendSystemMessage(Component.literal("§aTeleported to home §f" + name + "§a."));

        return 1;
    }

    /**
     * Lists home names only, read straight from the player's PlayerData.
     */
    private static void registerHomes(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("homes")
                        .executes(ctx -> {
                            if (!ModConfig.DATA.enableHome) {
                                sendDisabled(ctx.getSource());
                                return 0;
                            }

                            ServerPlayer player = ctx.getSource().getPlayer();

                            if (player == null) {
                                return 0;
                            }

                            PlayerData data = EconomyManager.getPlayer(player);

                            // No homes still returns 1, since an empty list is reported as a
                            // normal result rather than an error.
                            if (data.getHomes().isEmpty()) {
                                player.sendSystemMessage(Component.literal("§7You don't have any homes."));
                                return 1;
                            }

                            player.sendSystemMessage(Component.literal("§6§lYour Homes"));

                            // Names appear in the iteration order of the map that getHomes
                            // returns.
                            for (String home : data.getHomes().keySet()) {
                                player.sendSystemMessage(Component.literal("§7- §f" + home));
                            }

                            player.sendSystemMessage(Component.literal("§7Use §f/home <name> §7to teleport."));

                            return 1;
                        })
        );
    }

    /**
     * Requires a name; unlike /sethome and /home, there is no bare form defaulting to "home".
     */
    private static void registerDeleteHome(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("delhome")
                        .then(
                                Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            if (!ModConfig.DATA.enableHome) {
                                                sendDisabled(ctx.getSource());
                                                return 0;
                                            }

                                            ServerPlayer player = ctx.getSource().getPlayer();

                                            if (player == null) {
                                                return 0;
                                            }

                                            String name = StringArgumentType.getString(ctx, "name");

                                            // Existence is checked before deleting, so the player
                                            // gets a clear message and deleteHome is only called
                                            // for a name that is present.
                                            if (!TeleportManager.hasHome(player, name)) {
                                                player.sendSystemMessage(Component.literal(
                                                        "§cYou don't have a home named §f" + name + "§c."
                                                ));
                                                return 0;
                                            }

                                            TeleportManager.deleteHome(player, name);

                                            player.sendSystemMessage(Component.literal(
                                                    "§aHome §f" + name + " §ahas been deleted."
                                            ));

                                            return 1;
                                        })
                        )
        );
    }

    /**
     * Order of checks: switch, player, cooldown, balance, then the teleport. Money is taken and
     * the cooldown started only when teleportBack succeeds.
     */
    private static void registerBack(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("back")
                        .executes(ctx -> {
                            if (!ModConfig.DATA.enableBack) {
                                sendDisabled(ctx.getSource());
                                return 0;
                            }

                            ServerPlayer player = ctx.getSource().getPlayer();

                            if (player == null) {
                                return 0;
                            }

                            long now = System.currentTimeMillis();
                            // Config seconds become milliseconds; 60 seconds gives 60000 ms.
                            long cooldown = ModConfig.DATA.backCooldownSeconds * 1000L;

                            Long lastUse = BACK_COOLDOWNS.get(player.getUUID());

                            if (lastUse != null) {
                                // Milliseconds left; a 60000 ms cooldown with the last use 45000
                                // ms ago leaves 15000.
                                long remaining = cooldown - (now - lastUse);

                                if (remaining > 0L) {
                                    // Rounds up so a short remainder never reads as 0: 1500 ms
                                    // becomes (1500 + 999) / 1000 = 2 seconds.
                                    long seconds = (remaining + 999L) / 1000L;

                                    player.sendSystemMessage(Component.literal(
                                            "§cYou must wait §f"
                                                    + formatTime(seconds)
                                                    + " §cbefore using /back again."
                                    ));

                                    return 0;
                                }
                            }

                            // Checked before moving but withdrawn only after a successful
                            // teleportBack, so a player with no stored location is neither charged
                            // nor put on cooldown.
                            if (!EconomyManager.hasMoney(player, ModConfig.DATA.backCost)) {
                                player.sendSystemMessage(Component.literal(
                                        "§cYou need §f$"
                                                + formatMoney(ModConfig.DATA.backCost)
                                                + " §cto use /back."
                                ));

                                return 0;
                            }

                            // The false result is reported to the player as having no previous
                            // location.
                            boolean success = TeleportManager.teleportBack(player);

                            if (!success) {
                                player.sendSystemMessage(Component.literal("§cYou don't have a previous location to return to."));
                                return 0;
                            }

                            EconomyManager.removeMoney(player, ModConfig.DATA.backCost);
                            // now was taken before the teleport, so the cooldown is measured from
                            // the start of the command.
                            BACK_COOLDOWNS.put(player.getUUID(), now);

                            player.sendSystemMessage(Component.literal(
                                    "§aYou used /back for §f$"
                                            + formatMoney(ModConfig.DATA.backCost)
                                            + "§a."
                            ));

                            return 1;
                        })
        );
    }

    /**
     * Gives null without a message when the sender has no server, and tells the sender when the
     * name isn't online. Callers therefore only need to return on null.
     */
    private static ServerPlayer findPlayer(ServerPlayer sender, String name) {
        if (sender.getServer() == null) {
            return null;
        }

        ServerPlayer target = sender.getServer().getPlayerList().getPlayerByName(name);

        if (target == null) {
            sender.sendSystemMessage(Component.literal(
                    "§cPlayer §f" + name + " §cis not online."
            ));
        }

        return target;
    }

    /**
     * Failure text shared by every disabled command in this class.
     */
    private static void sendDisabled(CommandSourceStack source) {
        source.sendFailure(Component.literal("§cThat command is disabled in the ValdaRo config."));
    }

    /**
     * Whole amounts print without decimals and others with two, grouped by the default locale: 250
     * gives "250", 1500 gives "1,500", and 12.5 gives "12.50".
     */
    private static String formatMoney(double amount) {
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }

    /**
     * Has no hour unit and drops a zero seconds part: 3725 gives "62m 5s", 120 gives "2m", and 45
     * gives "45s".
     */
    private static String formatTime(long seconds) {
        if (seconds >= 60L) {
            long minutes = seconds / 60L;
            long remaining = seconds % 60L;

            if (remaining == 0L) {
                return minutes + "m";
            }

            return minutes + "m " + remaining + "s";
        }

        return seconds + "s";
    }

    /**
     * Fixed pair recording who asked and which way the move goes; the private fields are still
     * readable by the enclosing class, which reads them directly.
     */
    private static class TpaRequest {
        private final UUID requester;
        private final boolean tpHere;

        private TpaRequest(UUID requester, boolean tpHere) {
            this.requester = requester;
            this.tpHere = tpHere;
        }
    }
}
