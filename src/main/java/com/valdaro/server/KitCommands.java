/*
 * Registers /kit, which lists the configured kits when called with no argument and claims one when
 * given a name. Both branches first check the enableKits flag and fail with a message if it is
 * off. Claiming goes to KitManager.giveKit, whose boolean result becomes the command's return
 * value of 1 or 0.
 */
package com.valdaro.server;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.valdaro.config.ModConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class KitCommands {

    private KitCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("kit")
                        .executes(context -> {
                            if (!ModConfig.DATA.enableKits) {
                                sendDisabled(context.getSource());
                                return 0;
                            }

                            ServerPlayer player = context.getSource().getPlayerOrException();
                            sendKitList(player);
                            return 1;
                        })
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> {
                                    if (!ModConfig.DATA.enableKits) {
                                        sendDisabled(context.getSource());
                                        return 0;
                                    }

                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    // Lowercasing makes /kit Starter and /kit starter pick the
                                    // same kit, and giveKit lowercases again when it looks the kit
                                    // up.
                                    String name = StringArgumentType.getString(context, "name").toLowerCase();

                                    return KitManager.giveKit(player, name) ? 1 : 0;
                                }))
        );
    }

    private static void sendKitList(ServerPlayer player) {
        // An empty kit map prints one grey line and skips the header and separators.
        if (KitManager.getKits().isEmpty()) {
            player.sendSystemMessage(Component.literal("§7There are currently no kits."));
            return;
        }

        player.sendSystemMessage(Component.literal("§6§lAvailable Kits"));
        player.sendSystemMessage(Component.literal("§7--------------------"));

        for (ModConfig.KitData kit : KitManager.getKits().values()) {
            // Each line shows the kit's display name and the id to type; for example, a kit with
            // name Starter and id starter reads "- Starter → /kit starter".
            player.sendSystemMessage(Component.literal("§7- §f" + kit.name + " §8→ §7/kit " + kit.id));
        }

        player.sendSystemMessage(Component.literal("§7--------------------"));
    }

    private static void sendDisabled(CommandSourceStack source) {
        source.sendFailure(Component.literal("§cThe /kit command is disabled."));
    }
}
