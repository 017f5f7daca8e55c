/*
 * Tests a first start and the help command against a fresh Console. The first test checks that the
 * default files exist, that config.json holds its defaults, and that the mod's items and menu are
 * registered. It then shows that a login handler and a command both work, and that a value changed
 * through configure replaces the default. The second test walks /help as a player and as the
 * console, then checks that a disabled feature disappears from the list.
 */
package com.valdaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import com.valdaro.registry.ModItems;
import com.valdaro.registry.ModMenus;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Start-up and help.
 */
class StartupTest {

    @RegisterExtension
    static final Console console = new Console();

    @Test
    void firstStartWritesDefaultsAndRegistersEverythingAndAnEditedValueTakesEffect() throws Exception {
        // data/players is a folder, while the other entries are files. Each must exist before any
        // player has joined.
        for (String file : List.of("config.json", "quest_progress.json", "ignored-players.json", "warps.json",
                "duel.json", "bounties.json", "seen.json", "data/players")) {
            assertTrue(Files.exists(Console.CONFIG.resolve(file)), file);
        }

        // The default homes limit written to config.json is 3, the same limit TeleportTest hits
        // with its fourth home.
        assertEquals(3, JsonParser.parseString(Files.readString(Console.CONFIG.resolve("config.json"))).getAsJsonObject()
                .get("maximumHomes").getAsInt());
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse("valdaro:quest_book")));
        // The registry lookup must return the very object ModItems holds, not merely an item with
        // the same name.
        assertEquals(ModItems.MONEY.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("valdaro:money")));
        assertTrue(ModMenus.TRADE_MENU.get() != null);

        // A login handler (SeenEvents) ran, and a command answers.
        console.expect("join Starter\nStarter /rules", "1. Be respectful to other players.");
        assertTrue(Files.readString(Console.CONFIG.resolve("seen.json")).contains("Starter"));

        // The edited rules list replaces the default entirely. Starter joins again before asking,
        // and the old first rule no longer appears.
        console.configure(Map.of("rules", List.of("No griefing.")));
        console.expect("join Starter\nStarter /rules", "1. No griefing.");
        console.expectNot("Starter /rules", "Be respectful");
    }

    @Test
    void helpListsEnabledCommandsAndExplainsTopics() throws Exception {
        console.expect("join Helper\nHelper /help", "OUTBACK SERVER UTILITIES", "/balance - Check your balance", "/rules - View server rules");
        console.expect("Helper /help pay", "/pay <player> <amount>", "Send money to another player.");
        console.expect("Helper /help bal", "Shows your current money balance.");
        console.expect("Helper /help nothing", "Unknown help topic: nothing");
        // A line with no player name runs as the console, and its replies are expected tagged
        // [console].
        console.expect("/help", "[console] /balance - Check your balance", "/rtp - Random teleport");

        // With enableRtp set to false, /rtp is expected to drop out of the help list.
        console.configure(Map.of("enableRtp", false));
        console.expectNot("join Helper\nHelper /help", "/rtp");
    }
}
