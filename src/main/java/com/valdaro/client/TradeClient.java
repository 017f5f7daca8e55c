package com.valdaro.client;

import com.valdaro.ValdaRo;
import com.valdaro.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Picked up through the annotation on the mod bus, on the client only, since a dedicated server has
 * no screen classes. It binds TRADE_MENU to TradeScreen, so the client knows which screen to open
 * for that menu.
 */
@EventBusSubscriber(modid = ValdaRo.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TradeClient {

    private TradeClient() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(
                ModMenus.TRADE_MENU.get(),
                TradeScreen::new
        );
    }
}
