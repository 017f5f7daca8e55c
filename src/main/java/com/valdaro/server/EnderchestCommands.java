/*
 * Adds /enderchest and its alias /ec, which run the same steps. Each run checks the
 * enableEnderchest flag, resolves the calling player and opens a three-row chest screen backed by
 * that player's own ender chest inventory. When the flag is off, the command reports a failure and
 * returns 0 instead of 1.
 */
package com.valdaro.server;

import com.valdaro.config.ModConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class EnderchestCommands {

    private EnderchestCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("enderchest")
                        .executes(context -> {
                            // The flag is read each time the command runs, not when it is
                            // registered, so the command stays registered while disabled.
                            if (!ModConfig.DATA.enableEnderchest) {
                                sendDisabled(context.getSource());
                                return 0;
                            }

                            // getPlayerOrException throws when the source is not a player, such as
                            // the server console, so the command fails before any menu opens.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            openEnderChest(player);
                            return 1;
                        })
        );

        event.getDispatcher().register(
                Commands.literal("ec")
                        .executes(context -> {
                            if (!ModConfig.DATA.enableEnderchest) {
                                sendDisabled(context.getSource());
                                return 0;
                            }

                            ServerPlayer player = context.getSource().getPlayerOrException();
                            openEnderChest(player);
                            return 1;
                        })
        );
    }

    private static void openEnderChest(ServerPlayer player) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("Ender Chest");
            }

            @Override
            public AbstractContainerMenu createMenu(
                    int containerId,
                    Inventory playerInventory,
                    Player playerEntity
            ) {
                // Three rows give 27 slots, the size of an ender chest. The slots are backed by
                // the captured player's ender chest inventory, not by the playerEntity argument.
                return ChestMenu.threeRows(
                        containerId,
                        playerInventory,
                        player.getEnderChestInventory()
                );
            }
        });

        player.sendSystemMessage(Component.literal("§aOpening your Ender Chest..."));
    }

    private static void sendDisabled(CommandSourceStack source) {
        source.sendFailure(Component.literal("§cThe /enderchest command is disabled."));
    }
}
