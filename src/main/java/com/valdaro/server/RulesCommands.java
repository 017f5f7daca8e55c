/*
 * Registers /rules, which sends the calling player the configured rule list between a header and
 * two separators while enableRules is on. With the flag off, it fails with a message and returns
 * 0.
 */
package com.valdaro.server;

import com.valdaro.config.ModConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class RulesCommands {

    private RulesCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("rules")
                        .executes(context -> {
                            if (!ModConfig.DATA.enableRules) {
                                sendDisabled(context.getSource());
                                return 0;
                            }

                            // This throws when the command runs from a source that is not a
                            // player, such as the console.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            sendRules(player);
                            return 1;
                        })
        );
    }

    private static void sendRules(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("§6§lServer Rules"));
        player.sendSystemMessage(Component.literal("§7--------------------"));

        // A null or empty list still prints the header and separators around a placeholder line.
        if (ModConfig.DATA.rules == null || ModConfig.DATA.rules.isEmpty()) {
            player.sendSystemMessage(Component.literal("§7There are currently no rules configured."));
        } else {
            // Numbers count only the rules that are printed: for the list a, blank, b, the player
            // sees 1. a and 2. b.
            int number = 1;

            for (String rule : ModConfig.DATA.rules) {
                if (rule == null || rule.isBlank()) {
                    continue;
                }

                player.sendSystemMessage(Component.literal("§f" + number + ". " + rule));
                number++;
            }
        }

        player.sendSystemMessage(Component.literal("§7--------------------"));
    }

    private static void sendDisabled(CommandSourceStack source) {
        source.sendFailure(Component.literal("§cThe /rules command is disabled."));
    }
}
