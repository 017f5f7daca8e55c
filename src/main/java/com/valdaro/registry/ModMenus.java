/*
 * Registers three menu types in the valdaro namespace on a deferred register that register
 * attaches to the mod event bus. Each type is built with the NeoForge factory, which passes the
 * container id, the player inventory and a buffer of extra opening data to the menu constructor.
 */
package com.valdaro.registry;

import com.valdaro.menu.QuestMenu;
import com.valdaro.menu.ShopMenu;
import com.valdaro.menu.TradeMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "valdaro");

    public static final DeferredHolder<MenuType<?>, MenuType<QuestMenu>> QUEST_MENU =
            MENUS.register("quest_menu", () -> IMenuTypeExtension.create(QuestMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ShopMenu>> SHOP_MENU =
            MENUS.register("shop_menu", () -> IMenuTypeExtension.create(ShopMenu::new));

    /**
     * The trade menu uses an explicit lambda instead of a constructor reference, but it passes the
     * same three arguments.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TradeMenu>> TRADE_MENU =
            MENUS.register("trade_menu", () -> IMenuTypeExtension.create((containerId, inventory, buffer) ->
                    new TradeMenu(containerId, inventory, buffer)));

    private ModMenus() {
    }

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
