/*
 * Holds a deferred item register for the money and quest book items, which the mod attaches to its
 * event bus through register. It also has factory methods that return one-item stacks with a
 * custom name and two lore lines set as data components, using § formatting codes for colour and
 * bold.
 */
package com.valdaro.registry;

import com.valdaro.item.QuestBookItem;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the money and quest book items under the "valdaro" namespace. The stack
 * helpers below only work after registration, because the holders resolve only then.
 */
public final class ModItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("valdaro");

    /**
     * Money items stack up to 64 per slot, but the amount from createMoney lives only in the
     * stack's name and lore.
     */
    public static final DeferredHolder<Item, Item> MONEY =
            ITEMS.register("money", () -> new Item(new Item.Properties().stacksTo(64)));

    public static final DeferredHolder<Item, Item> QUEST_BOOK =
            ITEMS.register("quest_book", () -> new QuestBookItem(new Item.Properties().stacksTo(1)));

    private ModItems() {
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }

    /**
     * The amount is neither checked nor stored as a number: createMoney(250) returns a single item
     * named $250 with a lore line reading Value: $250, and zero or negative values are printed as
     * given.
     */
    public static ItemStack createMoney(int amount) {
        ItemStack stack = new ItemStack(MONEY.get());

        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§a$" + amount));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§7Physical Outback Money"),
                Component.literal("§7Value: §a$" + amount)
        )));

        return stack;
    }

    public static ItemStack createQuestBook() {
        ItemStack stack = new ItemStack(QUEST_BOOK.get());

        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§6§lQuest Book"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§7Right-click to view your quests"),
                Component.literal("§8Outback Server Utilities")
        )));

        return stack;
    }
}
