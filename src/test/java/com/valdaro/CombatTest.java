/*
 * Plays duels and bounties through typed console lines on one server, which the static Console
 * starts once before the class's tests. Each expect passes when the output printed for its lines
 * contains every given text, and a "[Name]" prefix marks a line shown to that player. The two
 * tests share that server, so they use different player names.
 */
package com.valdaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Duels and bounties.
 */
class CombatTest {

    @RegisterExtension
    static final Console console = new Console();

    @Test
    void duelSendsBothToTheSpawnAndEndsOnDeathOrLogout() throws Exception {
        console.run("join Duellist", "join Opponent", "join Bystander");
        console.expect("Duellist /duel Opponent", "The duel spawn has not been set.");
        // Before the op below, /setduelspawn reads as an unknown command, so it is hidden from
        // non-operators.
        console.expect("Duellist /setduelspawn", "Unknown or incomplete command: setduelspawn");

        // The spawn is set at 200 64 200, then Duellist walks back to the origin so the teleport
        // below can be seen.
        console.run("op Duellist", "Duellist move 200 64 200", "Duellist /setduelspawn", "Duellist move 0 64 0");
        // Bystander takes no part, so its copy of the start message shows that the message reaches
        // everyone.
        console.expect("Duellist /duel Opponent\nOpponent /duel accept", "[Bystander] DUEL Duellist vs Opponent has started!");
        // Both fighters were moved to the set spawn: Opponent's x and Duellist's z are 200, within
        // 0.01.
        assertEquals(200, console.player("Opponent").getX(), 0.01);
        assertEquals(200, console.player("Duellist").getZ(), 0.01);
        console.expect("Bystander /duel Opponent", "That player is already in a duel.");

        // The winner is announced to all, and the loser gets a separate message.
        console.expect("Duellist kill Opponent", "[Bystander] DUEL Duellist has defeated Opponent!", "[Opponent] You lost the duel");

        // A new duel with the roles swapped can only start if the kill really ended the first one.
        console.expect("Opponent /duel Duellist\nDuellist /duel accept", "DUEL Opponent vs Duellist has started!");
        // Logging out cancels a running duel, and the remaining fighter is told.
        console.expect("leave Opponent", "[Duellist] The duel has been cancelled.");
        console.expect("join Opponent\nOpponent /duel Duellist\nDuellist /duel deny",
                "[Opponent] Your duel request was denied by Duellist", "[Duellist] Duel request denied.");
        // A denied request is gone, so nothing is left to accept.
        console.expect("Duellist /duel accept", "You don't have a pending duel request.");
        console.expect("Duellist /duel Duellist", "You cannot duel yourself.");
        console.expect("Duellist /duel Nobody", "That player is not online.");
    }

    @Test
    void bountiesAreTakenStackedListedAndPaidToTheKiller() throws Exception {
        // Selling one diamond funds Sponsor: the two bounties below take 60 + 30 of it, which
        // leaves the $10 checked later.
        console.run("join Hunter", "join Target", "join Sponsor", "give Sponsor diamond 1", "Sponsor /sell diamond");

        console.expect("Sponsor /bounty", "There are currently no active bounties.");
        // A second bounty on the same target stacks onto the first rather than replacing it.
        console.expect("Sponsor /bounty Target 60\nSponsor /bounty Target 30", "[Hunter] BOUNTY Sponsor placed a $60 bounty on Target!");
        // $20 is more than the $10 left.
        console.expect("Sponsor /bounty Target 20", "You need $20 to place this bounty.");
        console.expect("Sponsor /bounty Sponsor 1", "You cannot place a bounty on yourself.");
        console.expect("Sponsor /bounty Nobody 1", "Player Nobody is not online.");
        // The list and the lookup both show the stacked total, 60 + 30 = 90.
        console.expect("Sponsor /bal\nHunter /bounty\nHunter /bounty Target", "[Sponsor] Balance » $10", "- Target → $90", "Amount: $90");

        // Players are gone after the restart, so they join again, and the bounty must come back
        // from bounties.json.
        console.restart();
        console.run("join Hunter", "join Target");
        assertTrue(Files.readString(Console.CONFIG.resolve("bounties.json")).contains("\"amount\": 90.0"));

        console.expect("Hunter kill Target", "[Target] BOUNTY Hunter has claimed the $90 bounty on Target!");
        // The claimed $90 goes to the killer, and the bounty is removed.
        console.expect("Hunter /bal\nHunter /bounty Target", "[Hunter] Balance » $90", "Target does not have a bounty.");
    }
}
