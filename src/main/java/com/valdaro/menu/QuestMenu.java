/*
 * Holds a per-player snapshot of quest progress for a quest screen, and has no item slots. On the
 * server the list is built from QuestManager, joining each quest's fixed data with the player's
 * progress and completion flag. writeQuestData serialises that same list so the client constructor
 * can rebuild it through readQuestData. The two sides only agree while write and read handle the
 * same fields in the same order. Entries are captured once at construction, so later progress
 * changes show only in a newly opened menu.
 */
package com.valdaro.menu;

import com.valdaro.progression.QuestData;
import com.valdaro.progression.QuestManager;
import com.valdaro.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class QuestMenu extends AbstractContainerMenu {

    /**
     * Fixed at construction; getQuests hands out this list itself, so callers share it with the
     * menu.
     */
    private final List<QuestEntry> quests;

    public QuestMenu(int containerId, Inventory inventory, Player player) {
        super(ModMenus.QUEST_MENU.get(), containerId);

        // Only a server player has quest data to query; a client built through this constructor
        // gets an empty list and depends on the buffer constructor instead.
        if (player instanceof ServerPlayer serverPlayer) {
            this.quests = createServerQuestEntries(serverPlayer);
        } else {
            this.quests = new ArrayList<>();
        }
    }

    public QuestMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        super(ModMenus.QUEST_MENU.get(), containerId);
        this.quests = readQuestData(extraData);
    }

    /**
     * Ids that are null or no longer resolve to a quest are skipped, so the list can be shorter
     * than getQuestIds and keeps its iteration order.
     */
    private static List<QuestEntry> createServerQuestEntries(ServerPlayer player) {
        List<QuestEntry> result = new ArrayList<>();

        for (String id : QuestManager.getQuestIds()) {
            if (id == null) {
                continue;
            }

            QuestData quest = QuestManager.getQuest(id);
            if (quest == null) {
                continue;
            }

            // Progress and completion are looked up by the quest's own id rather than the loop
            // key.
            int progress = QuestManager.getProgress(player.getUUID(), quest.getId());
            boolean completed = QuestManager.isCompleted(player.getUUID(), quest.getId());

            result.add(new QuestEntry(
                    quest.getId(),
                    quest.getName(),
                    quest.getDescription(),
                    quest.getType(),
                    quest.getTarget(),
                    progress,
                    quest.getAmount(),
                    quest.getMoneyReward(),
                    completed
            ));
        }

        return result;
    }

    public static void writeQuestData(RegistryFriendlyByteBuf buffer, ServerPlayer player) {
        List<QuestEntry> quests = createServerQuestEntries(player);

        // The count goes first so readQuestData knows how many fixed-layout records follow.
        buffer.writeVarInt(quests.size());

        for (QuestEntry quest : quests) {
            buffer.writeUtf(quest.id());
            buffer.writeUtf(quest.name());
            buffer.writeUtf(quest.description());
            buffer.writeUtf(quest.type());
            buffer.writeUtf(quest.target());
            buffer.writeVarInt(quest.progress());
            buffer.writeVarInt(quest.amount());
            buffer.writeDouble(quest.moneyReward());
            buffer.writeBoolean(quest.completed());
        }
    }

    private static List<QuestEntry> readQuestData(RegistryFriendlyByteBuf buffer) {
        List<QuestEntry> result = new ArrayList<>();

        // A count of zero yields an empty list; each record must be read in exactly the field
        // order writeQuestData used, or every later field is misread.
        int count = buffer.readVarInt();

        for (int i = 0; i < count; i++) {
            String id = buffer.readUtf();
            String name = buffer.readUtf();
            String description = buffer.readUtf();
            String type = buffer.readUtf();
            String target = buffer.readUtf();
            int progress = buffer.readVarInt();
            int amount = buffer.readVarInt();
            double moneyReward = buffer.readDouble();
            boolean completed = buffer.readBoolean();

            result.add(new QuestEntry(
                    id,
                    name,
                    description,
                    type,
                    target,
                    progress,
                    amount,
                    moneyReward,
                    completed
            ));
        }

        return result;
    }

    public List<QuestEntry> getQuests() {
        return quests;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true, so the menu never closes itself because of the player's state.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so a shift-click transfer has nothing to move.
        return ItemStack.EMPTY;
    }

    /**
     * Progress and amount are counts toward target, e.g. progress 3 of amount 10; completed is
     * carried separately rather than derived from them.
     */
    public record QuestEntry(String id,
                            String name,
                            String description,
                            String type,
                            String target,
                            int progress,
                            int amount,
                            double moneyReward,
                            boolean completed) {
    }
}
