/*
 * Implements /seen <player>, answering from two sources in turn: the live player list first, then
 * the stored records in SeenManager. For an offline player with a recorded time, it prints the
 * timestamp in the server's default time zone together with a rough elapsed time from formatAgo.
 * Each outcome sends its own message and returns 1 when information was shown, 0 otherwise.
 */
package com.valdaro.social;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.valdaro.config.ModConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class SeenCommands {

    private SeenCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("seen")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(context -> {
                                    // When enableSeen is off the command fails without reading any
                                    // data.
                                    if (!ModConfig.DATA.enableSeen) {
                                        sendDisabled(context.getSource());
                                        return 0;
                                    }

                                    ServerPlayer sender = context.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(context, "player");

                                    return showSeen(sender, name);
                                })
                        )
        );
    }

    private static int showSeen(ServerPlayer sender, String name) {
        // An online match wins even if a stored record exists, so the stored time is never shown
        // for someone currently connected.
        ServerPlayer onlinePlayer = sender.getServer().getPlayerList().getPlayerByName(name);

        if (onlinePlayer != null) {
            sender.sendSystemMessage(
                    Component.literal("§a§l" + onlinePlayer.getName().getString() + " §ais currently online.")
            );
            return 1;
        }

        // Stored names are matched ignoring case, so /seen steve finds a record named Steve.
        SeenManager.SeenData data = SeenManager.findByName(name);

        if (data == null) {
            sender.sendSystemMessage(
                    Component.literal("§cPlayer §f" + name + " §chas never been seen on this server.")
            );
            return 0;
        }

        long lastSeen = data.getLastSeen();

        // A record can exist with no usable time, for example a lastSeen of zero read from the
        // file. This branch avoids formatting the start of the epoch as if it were a real visit.
        if (lastSeen <= 0) {
            sender.sendSystemMessage(
                    Component.literal("§cNo last-seen information is available for §f" + data.getName() + "§c.")
            );
            return 0;
        }

        String formatted = formatDate(lastSeen);
        // Can be negative if the clock moved back; formatAgo treats that as zero.
        long ago = System.currentTimeMillis() - lastSeen;
        String agoText = formatAgo(ago);

        sender.sendSystemMessage(
                Component.literal("§e§l" + data.getName() + " §7was last seen §f" + formatted + " §7(" + agoText + "§7).")
        );

        return 1;
    }

    private static String formatDate(long timestamp) {
        // Day, month and year, then a 24-hour clock, so a visit at quarter past three in the
        // afternoon shows as 15:15.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(timestamp));
    }

    private static String formatAgo(long milliseconds) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }

        // Each unit is truncated, not rounded: 90000 ms is 90 seconds, which gives 1 minute and "1
        // minute ago". 119 seconds also reads as 1 minute.
        long seconds = milliseconds / 1000L;

        if (seconds < 60) {
            return seconds + (seconds == 1 ? " second ago" : " seconds ago");
        }

        long minutes = seconds / 60;

        if (minutes < 60) {
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        }

        long hours = minutes / 60;

        if (hours < 24) {
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }

        long days = hours / 24;

        if (days < 30) {
            return days + (days == 1 ? " day ago" : " days ago");
        }

        // Months count as 30 days and years as 365. 400 days gives 13 months, and with at least
        // 365 days that becomes years 1 and "1 year ago".
        long months = days / 30;

        // Stay in months until a full year has passed, so 360-364 days never reads as "0 years".
        if (months < 12 || days < 365) {
            return months + (months == 1 ? " month ago" : " months ago");
        }

        long years = days / 365;
        return years + (years == 1 ? " year ago" : " years ago");
    }

    private static void sendDisabled(CommandSourceStack source) {
        source.sendFailure(Component.literal("§cThe /seen command is disabled."));
    }
}
