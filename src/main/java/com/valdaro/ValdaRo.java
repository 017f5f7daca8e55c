/*
 * Entry point of the mod. Its constructor loads the configuration and every saved data store,
 * hands the mod event bus to the item and menu registers, then puts each command and event handler
 * class on the game event bus, logging before and after. It also offers keepUnreadable, which data
 * loaders call when a file fails to parse, so the broken file survives the next save. The order
 * matters because the handlers read ModConfig.DATA and the managers' in-memory data, and all of
 * that is filled before any handler is registered.
 */
package com.valdaro;

import com.mojang.logging.LogUtils;
import com.valdaro.combat.BountyCommands;
import com.valdaro.combat.BountyEvents;
import com.valdaro.combat.BountyManager;
import com.valdaro.combat.DuelCommands;
import com.valdaro.combat.DuelEvents;
import com.valdaro.combat.DuelManager;
import com.valdaro.command.EconomyCommands;
import com.valdaro.command.HelpCommand;
import com.valdaro.command.TradeCommands;
import com.valdaro.config.ModConfig;
import com.valdaro.economy.EconomyManager;
import com.valdaro.economy.SellCommands;
import com.valdaro.economy.ShopCommands;
import com.valdaro.progression.QuestCommands;
import com.valdaro.progression.QuestEvents;
import com.valdaro.progression.QuestManager;
import com.valdaro.registry.ModItems;
import com.valdaro.registry.ModMenus;
import com.valdaro.server.EnderchestCommands;
import com.valdaro.server.KitCommands;
import com.valdaro.server.RulesCommands;
import com.valdaro.social.AfkCommands;
import com.valdaro.social.IgnoreCommands;
import com.valdaro.social.IgnoreManager;
import com.valdaro.social.SeenCommands;
import com.valdaro.social.SeenEvents;
import com.valdaro.social.SeenManager;
import com.valdaro.teleport.RtpCommands;
import com.valdaro.teleport.TeleportCommands;
import com.valdaro.warp.WarpCommands;
import com.valdaro.warp.WarpManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(ValdaRo.MOD_ID)
public class ValdaRo {

    public static final String MOD_ID = "valdaro";
    public static final String MOD_NAME = "Outback Server Utilities";

    public static final Logger LOGGER = LogUtils.getLogger();

    public ValdaRo(IEventBus modEventBus) {

        LOGGER.info("{} is starting...", MOD_NAME);

        // Config is loaded first; handlers registered below check its flags, such as enableBounty,
        // each time they run.
        ModConfig.load();
        QuestManager.load();

        EconomyManager.init();
        IgnoreManager.load();
        WarpManager.load();
        DuelManager.load();
        BountyManager.load();
        SeenManager.load();


        // These two take the mod bus, which carries registration, while the handler classes below
        // go on NeoForge.EVENT_BUS, the game bus that fires command registration, deaths and other
        // in-game events.
        ModItems.register(modEventBus);
        ModMenus.register(modEventBus);

        // Registering a Class rather than an instance subscribes only its static @SubscribeEvent
        // methods, which is why the shown handler classes declare their handlers static.
        NeoForge.EVENT_BUS.register(HelpCommand.class);
        NeoForge.EVENT_BUS.register(EconomyCommands.class);
        NeoForge.EVENT_BUS.register(SellCommands.class);
        NeoForge.EVENT_BUS.register(ShopCommands.class);
        NeoForge.EVENT_BUS.register(TeleportCommands.class);
        NeoForge.EVENT_BUS.register(RtpCommands.class);
        NeoForge.EVENT_BUS.register(WarpCommands.class);
        NeoForge.EVENT_BUS.register(IgnoreCommands.class);
        NeoForge.EVENT_BUS.register(AfkCommands.class);
        NeoForge.EVENT_BUS.register(SeenCommands.class);
        NeoForge.EVENT_BUS.register(SeenEvents.class);
        NeoForge.EVENT_BUS.register(DuelCommands.class);
        NeoForge.EVENT_BUS.register(TradeCommands.class);
        NeoForge.EVENT_BUS.register(BountyCommands.class);
        NeoForge.EVENT_BUS.register(BountyEvents.class);
        NeoForge.EVENT_BUS.register(DuelEvents.class);
        NeoForge.EVENT_BUS.register(KitCommands.class);
        NeoForge.EVENT_BUS.register(EnderchestCommands.class);
        NeoForge.EVENT_BUS.register(RulesCommands.class);
        NeoForge.EVENT_BUS.register(QuestCommands.class);
        NeoForge.EVENT_BUS.register(QuestEvents.class);

        LOGGER.info("{} has loaded successfully!", MOD_NAME);
    }

    /**
     * Called when a data file could not be read or parsed: copies it beside itself, so the next
     * save, which writes only what is in memory, does not destroy what the file held.
     */
    public static void keepUnreadable(Path file) {
        // The copy stays in the same folder with the current millisecond time added, so
        // bounties.json becomes bounties.json.<millis>.corrupted and repeated failures leave
        // separate copies; Files.copy without options refuses an existing target, and that
        // IOException is only logged.
        Path copy = file.resolveSibling(file.getFileName() + "." + System.currentTimeMillis() + ".corrupted");

        try {
            Files.copy(file, copy);
            LOGGER.error("Kept the unreadable {} as {}", file, copy.getFileName());
        } catch (IOException exception) {
            LOGGER.error("Could not keep a copy of {}", file, exception);
        }
    }
}
