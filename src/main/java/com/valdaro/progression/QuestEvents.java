package com.valdaro.progression;

import com.valdaro.config.ModConfig;
import com.valdaro.registry.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * Feeds QuestManager.addProgress for every configured quest whose type and target match what a
 * server player did. QuestManager caps the progress and pays the reward once.
 */
public final class QuestEvents {

    private QuestEvents() {
    }

    /**
     * "mine" counts broken blocks by what they yield, so diamond ore counts toward a diamond target.
     */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) {
            return;
        }

        for (ItemEntity drop : event.getDrops()) {
            addProgress(player, "mine", itemId(drop.getItem()), drop.getItem().getCount());
        }
    }

    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Post event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        // Only what reached the inventory counts; a part left on the ground does not.
        int pickedUp = event.getOriginalStack().getCount() - event.getCurrentStack().getCount();

        addProgress(player, "collect", itemId(event.getOriginalStack()), pickedUp);
    }

    /**
     * As in BountyEvents, credit goes to the last player who hurt the one that died.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().getLastHurtByMob() instanceof ServerPlayer player)) {
            return;
        }

        EntityType<?> type = event.getEntity().getType();

        addProgress(player, "kill", EntityType.getKey(type).toString(), 1);

        // The target "monster" stands for any hostile mob.
        if (type.getCategory() == MobCategory.MONSTER) {
            addProgress(player, "kill", "monster", 1);
        }
    }

    /**
     * While quests are enabled, a player who logs in without a quest book is given one.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!ModConfig.DATA.enableQuests || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(ModItems.QUEST_BOOK.get())) {
                return;
            }
        }

        QuestBook.giveBook(player);
    }

    private static void addProgress(ServerPlayer player, String type, String target, int amount) {
        for (QuestData quest : QuestManager.getQuests().values()) {
            if (type.equals(quest.getType()) && target.equals(quest.getTarget())) {
                QuestManager.addProgress(player, quest.getId(), amount);
            }
        }
    }

    private static String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
