/*
 * Registers two server commands for the duel system: /setduelspawn, limited to operators, stores
 * the caller's position as the arena spawn, and /duel has accept, deny and player-name branches.
 * Every executor first checks the duel flag in ModConfig.DATA. A change to that flag takes effect
 * without registering the commands again. Each executor then resolves the calling player and hands
 * the work to DuelManager, whose boolean result becomes the Brigadier return value of 1 or 0.
 */
package com.valdaro.combat;

import com.valdaro.config.ModConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public final class DuelCommands {

    private DuelCommands() {
    }

    /**
     * Handles the command registration event. Both commands go into the same dispatcher, and their
     * order has no effect because their root literals differ.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        registerSetDuelSpawn(event);
        registerDuel(event);
    }

    /**
     * Only sources with permission level 2 or higher can see or run this command.
     * getPlayerOrException throws when the source is not a player, such as the server console, and
     * Brigadier reports that as a failed command.
     */
    private static void registerSetDuelSpawn(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("setduelspawn")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {

                            // Checked on every run rather than at registration, so the flag is
                            // read live. Returning 0 marks the command as unsuccessful.
                            if (!ModConfig.DATA.enableDuel) {
                                sendDisabled(context.getSource());
                                return 0;
                            }

                            ServerPlayer player =
                                    context.getSource().getPlayerOrException();

                            // Overwrites any previous spawn and writes it to disk straight away
                            // through DuelManager.save.
                            DuelManager.setDuelSpawn(player);

                            player.sendSystemMessage(
                                    Component.literal("§aDuel spawn has been set.")
                            );

                            return 1;
                        })
        );
    }

    /**
     * The accept and deny literals sit beside the player argument under the same root. When the
     * typed word matches a literal, Brigadier picks that literal over the argument, so /duel
     * accept is not read as a player name.
     */
    private static void registerDuel(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("duel")

                        .then(
                                Commands.literal("accept")
                                        .executes(context -> {

                                            if (!ModConfig.DATA.enableDuel) {
                                                sendDisabled(context.getSource());
                                                return 0;
                                            }

                                            ServerPlayer player =
                                                    context.getSource().getPlayerOrException();

                                            // Requests are keyed by their target, so the caller's
                                            // own UUID finds the request. DuelManager sends all
                                            // feedback itself, and this line only turns its
                                            // boolean into 1 or 0.
                                            return DuelManager.acceptRequest(player) ? 1 : 0;
                                        })
                        )

                        .then(
                                Commands.literal("deny")
                                        .executes(context -> {

                                            if (!ModConfig.DATA.enableDuel) {
                                                sendDisabled(context.getSource());
                                                return 0;
                                            }

                                            ServerPlayer player =
                                                    context.getSource().getPlayerOrException();

                                            return DuelManager.denyRequest(player) ? 1 : 0;
                                        })
                        )

                        .then(
                                Commands.argument("player", EntityArgument.player())
                                        .executes(context -> {

                                            if (!ModConfig.DATA.enableDuel) {
                                                sendDisabled(context.getSource());
                                                return 0;
                                            }

                                            ServerPlayer sender =
                                                    context.getSource().getPlayerOrException();

                                            ServerPlayer target;

                                            try {
                                                // Any exception while resolving the argument, such
                                                // as no matching online player, is reported to the
                                                // sender with the same not-online message.
                                                target = EntityArgument.getPlayer(context, "player");
                                            } catch (Exception exception) {

                                                sender.sendSystemMessage(
                                                        Component.literal("§cThat player is not online.")
                                                );

                                                return 0;
                                            }

                                            // Rejected here before DuelManager.sendRequest is
                                            // reached. sendRequest repeats the same check and
                                            // message for any other caller.
                                            if (target.getUUID().equals(sender.getUUID())) {

                                                sender.sendSystemMessage(
                                                        Component.literal("§cYou cannot duel yourself.")
                                                );

                                                return 0;
                                            }

                                            return DuelManager.sendRequest(sender, target) ? 1 : 0;
                                        })
                        )
        );
    }

    /**
     * Reports through the command source rather than a player, so the message also reaches the
     * console or other non-player sources. On /setduelspawn this check runs before the player is
     * resolved.
     */
    private static void sendDisabled(CommandSourceStack source) {
        source.sendFailure(Component.literal(
                "§cThe /duel command is disabled in the ValdaRo config."
        ));
    }
}
