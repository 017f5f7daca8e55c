/*
 * Registers /help, which prints either a grouped list of server commands or the usage text for one
 * topic, as chat lines sent back to whoever ran it. With no argument the handler calls
 * showMainHelp, and with one word it calls showCommandHelp. Both check ModConfig.DATA.enableHelp
 * when they run, then emit their lines through send. The listing shows most commands only when
 * their own config flag is on. Topic pages are chosen by a case-insensitive switch and read none
 * of those per-command flags.
 */
package com.valdaro.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.valdaro.config.ModConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class HelpCommand {

    /**
     * Runs when RegisterCommandsEvent is posted. Both branches return 1 whatever the helper
     * printed, so Brigadier counts the disabled-help reply and the unknown-topic reply as
     * successes too.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // One root literal serves both forms: executes on the literal handles a bare /help, and
        // the nested argument handles /help <topic>.
        dispatcher.register(
                Commands.literal("help")
                        .executes(context -> {
                            showMainHelp(context.getSource());
                            return 1;
                        })
                        .then(Commands.argument("command", StringArgumentType.word())
                                .executes(context -> {
                                    String command = StringArgumentType.getString(context, "command");
                                    showCommandHelp(context.getSource(), command);
                                    return 1;
                                }))
        );
    }

    /**
     * Prints the whole listing top to bottom in a fixed order. Flags are read on every call, so a
     * changed config shows up at the next /help.
     */
    private static void showMainHelp(CommandSourceStack source) {
        // Refusal goes through sendFailure, while every listing line goes through send as success
        // output.
        if (!ModConfig.DATA.enableHelp) {
            source.sendFailure(Component.literal("The help command is disabled."));
            return;
        }

        // The same escaped line is sent here, after the title and as the very last line.
        send(source, "\u00a76\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        send(source, "§e§l      OUTBACK SERVER UTILITIES");
        send(source, "\u00a76\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        send(source, "§7Commands and features:");
        // An empty string sends a blank chat line, which separates the sections.
        send(source, "");

        // Economy is the only section with a master switch. When enableEconomy is off, its header
        // and all six entries are skipped, whatever their own flags say.
        if (ModConfig.DATA.enableEconomy) {
            send(source, "§a§l💰 ECONOMY");
            if (ModConfig.DATA.enableBalance) send(source, "§f/balance §7- Check your balance");
            if (ModConfig.DATA.enablePay) send(source, "§f/pay §7- Pay another player");
            if (ModConfig.DATA.enableWithdraw) send(source, "§f/withdraw §7- Withdraw physical money");
            if (ModConfig.DATA.enableDeposit) send(source, "§f/deposit §7- Deposit physical money");
            if (ModConfig.DATA.enableSell) send(source, "§f/sell §7- Sell items");
            if (ModConfig.DATA.enableShop) send(source, "§f/shop §7- Open the shop");
            send(source, "");
        }

        // This header and the ones after it are sent unconditionally, so a header still appears
        // with nothing under it when every flag in its group is off.
        send(source, "§b§l🏠 TELEPORTATION");
        if (ModConfig.DATA.enableTpa) send(source, "§f/tpa §7- Request a teleport");
        if (ModConfig.DATA.enableTpauto) send(source, "§f/tpauto §7- Toggle automatic TPA");
        if (ModConfig.DATA.enableHome) send(source, "§f/home §7- Teleport home");
        // enableHome gates both /home and /sethome, so the two appear or vanish together.
        if (ModConfig.DATA.enableHome) send(source, "§f/sethome §7- Set a home");
        if (ModConfig.DATA.enableBack) send(source, "§f/back §7- Return to your previous location");
        if (ModConfig.DATA.enableWarp) send(source, "§f/warp §7- Teleport to a warp");
        if (ModConfig.DATA.enableRtp) send(source, "§f/rtp §7- Random teleport");
        if (ModConfig.DATA.enableTop) send(source, "§f/top §7- Teleport to the highest block");
        send(source, "");

        send(source, "§d§l👥 SOCIAL");
        if (ModConfig.DATA.enableTrade) send(source, "§f/trade §7- Trade with another player");
        if (ModConfig.DATA.enableAfk) send(source, "§f/afk §7- Toggle AFK mode");
        if (ModConfig.DATA.enableSeen) send(source, "§f/seen §7- See when a player was last online");
        if (ModConfig.DATA.enableMsg) send(source, "§f/msg §7- Send a private message");
        if (ModConfig.DATA.enableIgnore) send(source, "§f/ignore §7- Ignore a player");
        send(source, "");

        send(source, "§c§l⚔ COMBAT");
        if (ModConfig.DATA.enableDuel) send(source, "§f/duel §7- Challenge another player");
        if (ModConfig.DATA.enableBounty) send(source, "§f/bounty §7- Manage player bounties");
        send(source, "");

        send(source, "§e§l🏆 PROGRESSION");
        if (ModConfig.DATA.enableQuests) send(source, "§f/quests §7- View quests");
        if (ModConfig.DATA.enableAchievements) send(source, "§f/achievements §7- View achievements");
        if (ModConfig.DATA.enableStats) send(source, "§f/stats §7- View statistics");
        if (ModConfig.DATA.enablePlaytime) send(source, "§f/playtime §7- View playtime");
        // /topdeaths has no flag check, so it is always listed while help is enabled.
        send(source, "§f/topdeaths §7- Death leaderboard");
        send(source, "");

        send(source, "§2§l🛡 LAND");
        if (ModConfig.DATA.enableClaims) send(source, "§f/claim §7- Manage your land claim");
        if (ModConfig.DATA.enableTrust) send(source, "§f/trust §7- Trust a player");
        send(source, "");

        send(source, "§6§l🎁 SERVER");
        if (ModConfig.DATA.enableKits) send(source, "§f/kit §7- View available kits");
        if (ModConfig.DATA.enableEnderchest) send(source, "§f/enderchest §7- Open your ender chest");
        if (ModConfig.DATA.enableEvents) send(source, "§f/events §7- View server events");
        if (ModConfig.DATA.enableRules) send(source, "§f/rules §7- View server rules");
        send(source, "");

        // Admin entries are shown to every caller. The listing checks only config flags, never the
        // caller's permission level.
        send(source, "§4§l👮 ADMIN");
        if (ModConfig.DATA.enableVanish) send(source, "§f/vanish §7- Toggle vanish");
        if (ModConfig.DATA.enableFreeze) send(source, "§f/freeze §7- Freeze a player");
        if (ModConfig.DATA.enableWarn) send(source, "§f/warn §7- Warn a player");
        if (ModConfig.DATA.enableInvsee) send(source, "§f/invsee §7- View a player's inventory");
        if (ModConfig.DATA.enableEndersee) send(source, "§f/endersee §7- View a player's ender chest");
        // /reload is likewise listed with no flag check.
        send(source, "§f/reload §7- Reload the mod configuration");
        send(source, "");

        // Points players to the topic form handled by showCommandHelp.
        send(source, "§7Use §f/help <command> §7for more information.");
        send(source, "\u00a76\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    }

    /**
     * The topic is lower-cased with the JVM default locale before the switch, so /help PAY and
     * /help pay print the same page.
     */
    private static void showCommandHelp(CommandSourceStack source, String command) {
        if (!ModConfig.DATA.enableHelp) {
            source.sendFailure(Component.literal("The help command is disabled."));
            return;
        }

        // Arrow cases run only their own block with no fall-through, so adding a case cannot leak
        // lines into its neighbours.
        switch (command.toLowerCase()) {
            // Aliases share one page: bal and balance both print the /balance entry, and home and
            // sethome below do the same for homes.
            case "balance", "bal" -> {
                send(source, "§6§lBalance");
                send(source, "§f/balance");
                send(source, "§7Shows your current money balance.");
            }
            case "pay" -> {
                send(source, "§6§lPay");
                send(source, "§f/pay <player> <amount>");
                send(source, "§7Send money to another player.");
            }
            case "withdraw" -> {
                send(source, "§6§lWithdraw");
                send(source, "§f/withdraw <amount>");
                send(source, "§7Converts your digital money into physical money.");
            }
            case "deposit" -> {
                send(source, "§6§lDeposit");
                send(source, "§f/deposit");
                send(source, "§7Converts physical money into digital money.");
            }
            case "sell" -> {
                send(source, "§6§lSell");
                send(source, "§f/sell");
                send(source, "§7Sell the item you are holding.");
                send(source, "§f/sell all");
                send(source, "§7Sell all sellable items in your inventory.");
            }
            case "tpa" -> {
                send(source, "§6§lTPA");
                send(source, "§f/tpa <player>");
                send(source, "§7Request to teleport to another player.");
            }
            case "tpauto" -> {
                send(source, "§6§lTPAuto");
                send(source, "§f/tpauto");
                send(source, "§7Automatically accept incoming TPA requests.");
            }
            // Also documents /homes, which has no entry in the main listing and no case of its
            // own, so /help homes reaches the default.
            case "home", "sethome" -> {
                send(source, "§6§lHomes");
                send(source, "§f/sethome [name]");
                send(source, "§7Set a home.");
                send(source, "§f/home [name]");
                send(source, "§7Teleport to a home.");
                send(source, "§f/homes");
                send(source, "§7List your homes.");
            }
            case "back" -> {
                send(source, "§6§lBack");
                send(source, "§f/back");
                send(source, "§7Return to your previous location.");
                // This is the only page that reads live config values. Cost and cooldown are
                // concatenated as stored, so the text follows the current settings each time it is
                // shown.
                send(source, "§7Cost: $" + ModConfig.DATA.backCost);
                send(source, "§7Cooldown: " + ModConfig.DATA.backCooldownSeconds + " seconds.");
            }
            case "afk" -> {
                send(source, "§6§lAFK");
                send(source, "§f/afk");
                send(source, "§7Toggle AFK mode.");
                send(source, "§7Players cannot damage you while AFK.");
            }
            case "seen" -> {
                send(source, "§6§lSeen");
                send(source, "§f/seen <player>");
                send(source, "§7Shows when a player was last online.");
            }
            case "trade" -> {
                send(source, "§6§lTrade");
                send(source, "§f/trade <player>");
                send(source, "§7Open a secure player-to-player trade.");
            }
            case "duel" -> {
                send(source, "§6§lDuel");
                send(source, "§f/duel <player>");
                send(source, "§7Challenge another player to a duel.");
            }
            case "bounty" -> {
                send(source, "§6§lBounty");
                send(source, "§f/bounty <player>");
                send(source, "§7View a player's bounty.");
                send(source, "§f/bounty create <player> <amount>");
                send(source, "§7Place a bounty on another player.");
            }
            case "quests" -> {
                send(source, "§6§lQuests");
                send(source, "§f/quests");
                send(source, "§7Open your quest menu.");
                send(source, "§7Players can create their own quests.");
            }
            case "achievements" -> {
                send(source, "§6§lAchievements");
                send(source, "§f/achievements");
                send(source, "§7View your unlocked achievements.");
            }
            case "stats" -> {
                send(source, "§6§lStatistics");
                send(source, "§f/stats");
                send(source, "§7View your server statistics.");
            }
            case "playtime" -> {
                send(source, "§6§lPlaytime");
                send(source, "§f/playtime");
                send(source, "§7View your total server playtime.");
            }
            case "topdeaths" -> {
                send(source, "§6§lTop Deaths");
                send(source, "§f/topdeaths");
                send(source, "§7Shows the players with the most deaths.");
            }
            case "claim" -> {
                send(source, "§6§lClaims");
                send(source, "§f/claim");
                send(source, "§7Create and manage protected land.");
                send(source, "§7Claims have configurable daily maintenance costs.");
            }
            case "events" -> {
                send(source, "§6§lEvents");
                send(source, "§f/events");
                send(source, "§7View active and upcoming server events.");
            }
            // Any topic without a case lands here, including listed commands such as warp, rtp,
            // kit or vanish. The reply echoes the input as typed, before lower-casing.
            default -> {
                send(source, "§cUnknown help topic: §f" + command);
                send(source, "§7Use §f/help §7to see all available commands.");
            }
        }
    }

    /**
     * Wraps each line in sendSuccess. The supplier builds the Component only when it is sent, and
     * false keeps the line from being echoed to other operators.
     */
    private static void send(CommandSourceStack source, String message) {
        source.sendSuccess(() -> Component.literal(message), false);
    }
}
