package com.valdaro.item;

import com.valdaro.progression.QuestBook;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The quest book registered as valdaro:quest_book. Right-clicking it opens the quest window.
 */
public class QuestBookItem extends Item {

    public QuestBookItem(Properties properties) {
        super(properties);
    }

    /**
     * openGui acts only for server players, so on the client this just reports success. The book
     * is not used up and stays in the hand.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        QuestBook.openGui(player);

        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
