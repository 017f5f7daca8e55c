/*
 * Sets every enable flag in config.json to false through configure, which also restarts the
 * server. After that, each command only answers with its own refusal. Commands that share a flag
 * or a message are typed together in one expect.
 */
package com.valdaro;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Every command checks its enable flag in config.json when it runs.
 */
class DisabledFeaturesTest {

    @RegisterExtension
    static final Console console = new Console();

    @Test
    void aDisabledFeatureAnswersThatItIsDisabled() throws Exception {
        // This map must be mutable because the loop fills it. configure writes each entry under
        // its key, replacing what is there.
        Map<String, Object> flags = new HashMap<>();

        for (String flag : ("enableHelp enableBalance enablePay enableWithdraw enableDeposit enableSell enableShop enableTpa"
                + " enableTpauto enableHome enableBack enableRtp enableWarp enableIgnore enableAfk enableSeen enableDuel"
                + " enableBounty enableKits enableEnderchest enableRules enableQuests").split(" ")) {
            flags.put(flag, false);
        }

        // configure restarts the server, so the players have to join afterwards.
        console.configure(flags);
        console.run("join Off", "join Other");

        console.expect("Off /help", "The help command is disabled.");
        // A subcommand is refused with the same message, so the flag is checked before any
        // argument is looked at.
        console.expect("Off /help pay", "The help command is disabled.");
        // The short alias and the full name are both refused.
        console.expect("Off /balance\nOff /bal", "The balance command is disabled.");
        console.expect("Off /pay Other 1", "The pay command is disabled.");
        console.expect("Off /withdraw 1", "The withdraw command is disabled.");
        console.expect("Off /deposit", "The deposit command is disabled.");
        // /sell, /sell all and /sellitem all give one shared message.
        console.expect("Off /sell\nOff /sell all\nOff /sellitem dirt", "The /sell command is disabled.");
        // The shop is hidden while disabled, so it reads as an unknown command.
        console.expect("Off /shop", "Unknown or incomplete command: shop");
        // These five commands give one generic message, not a message for each command.
        console.expect("Off /tpa Other\nOff /tpauto\nOff /sethome\nOff /home\nOff /back",
                "That command is disabled in the ValdaRo config.");
        console.expect("Off /rtp", "The /rtp command is disabled.");
        console.expect("Off /warps", "Warps are disabled in the ValdaRo config.");
        console.expect("Off /ignore Other", "The /ignore command is disabled.");
        console.expect("Off /afk", "The /afk command is disabled.");
        console.expect("Off /seen Other", "The /seen command is disabled.");
        console.expect("Off /duel Other", "The /duel command is disabled in the ValdaRo config.");
        console.expect("Off /bounty", "The /bounty command is disabled.");
        console.expect("Off /kit", "The /kit command is disabled.");
        console.expect("Off /ec", "The /enderchest command is disabled.");
        console.expect("Off /rules", "The /rules command is disabled.");
        // Even a quests subcommand with an id is refused before the quest is looked up.
        console.expect("Off /quests info first_diamond", "The /quests command is disabled.");
    }
}
