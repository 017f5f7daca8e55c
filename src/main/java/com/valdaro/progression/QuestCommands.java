/*
 * Registers the /quests command tree with Brigadier when NeoForge fires RegisterCommandsEvent.
 * Bare /quests and /quests list both hand the player to QuestBook.showQuests. /quests info <id>
 * prints one quest's details in chat, taking the definition, the player's progress and the
 * completion flag from QuestManager. Every branch first checks ModConfig's quest switch and
 * returns 0 with a failure message when it is off, and 1 otherwise.
 */
package com.valdaro.progression;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.valdaro.config.ModConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class QuestCommands {

    private QuestCommands() {}

    /**
     * The dispatcher from the event receives the whole literal tree in one register call, so every
     * subcommand lives under the single quests root.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {

        event.getDispatcher().register(
                Commands.literal("quests")

                        .executes(ctx -> {

                            if (!ModConfig.DATA.enableQuests) {
                                sendDisabled(ctx.getSource());
                                return 0;
                            }

                            // getPlayerOrException throws a CommandSyntaxException for a
                            // non-player source such as the console, and Brigadier reports that as
                            // a command error.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            QuestBook.showQuests(player);

                            return 1;
                        })

                        .then(Commands.literal("list")
                                .executes(ctx -> {

                                    if (!ModConfig.DATA.enableQuests) {
                                        sendDisabled(ctx.getSource());
                                        return 0;
                                    }

                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    QuestBook.showQuests(player);

                                    return 1;
                                })
                        )

                        .then(Commands.literal("info")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(ctx -> {

                                            if (!ModConfig.DATA.enableQuests) {
                                                sendDisabled(ctx.getSource());
                                                return 0;
                                            }

                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // word() reads one unquoted token, so an id containing
                                            // spaces cannot be given here.
                                            String id = StringArgumentType.getString(ctx, "id");

                                            showQuestInfo(player, id);
                                            return 1;
                                        })
                                )
                        )
        );
    }

    private static void showQuestInfo(ServerPlayer player, String id) {

        // The lookup lower-cases the id, so /quests info Mine finds a quest stored under mine. A
        // null result sends the not-found message and stops.
        QuestData quest = QuestManager.getQuest(id);

        if (quest == null) {
            player.sendSystemMessage(
                    Component.literal("§cThat quest does not exist.")
            );
            return;
        }

        // Progress and completion are read under quest.getId(), the id stored in the quest, not
        // the text the player typed.
        int progress = QuestManager.getProgress(player.getUUID(), quest.getId());
        boolean completed = QuestManager.isCompleted(player.getUUID(), quest.getId());

        player.sendSystemMessage(
                Component.literal("§6§l========== QUEST ==========")
        );

        player.sendSystemMessage(
                Component.literal("§e§l" + quest.getName())
        );

        player.sendSystemMessage(
                Component.literal("§7ID: §f" + quest.getId())
        );

        player.sendSystemMessage(
                Component.literal("§7Description: §f" + quest.getDescription())
        );

        player.sendSystemMessage(
                Component.literal("§7Type: §f" + quest.getType())
        );

        player.sendSystemMessage(
                Component.literal("§7Target: §f" + quest.getTarget())
        );

        // Shows the raw count against the quest's amount, so 3 of 10 prints as Progress: 3/10.
        player.sendSystemMessage(
                Component.literal(
                        "§7Progress: §f" +
                                progress +
                                "§7/" +
                                quest.getAmount()
                )
        );

        player.sendSystemMessage(
                Component.literal(
                        "§7Reward: §a$" +
                                formatMoney(quest.getMoneyReward())
                )
        );

        // The status comes from the stored completion flag, not from comparing progress with the
        // amount.
        if (completed) {
            player.sendSystemMessage(
                    Component.literal("§a§l✓ COMPLETED")
            );
        } else {
            player.sendSystemMessage(
                    Component.literal("§e§lIN PROGRESS")
            );
        }

        player.sendSystemMessage(
                Component.literal("§6§l============================")
        );
    }

    /**
     * Used by every branch when quests are off. The 0 returned alongside it tells Brigadier the
     * command did nothing.
     */
    private static void sendDisabled(
            CommandSourceStack source
    ) {
        source.sendFailure(
                Component.literal(
                        "§cThe /quests command is disabled."
                )
        );
    }

    /**
     * Whole amounts print without decimals and others with two, both with grouping separators.
     * With an English default locale, 1500.0 gives 1,500 and 1500.5 gives 1,500.50.
     */
    private static String formatMoney(double amount) {

        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }
}
