/*
 * Tests trading through the trade window and the /trade subcommands. Items enter an offer by
 * clicking menu slots, and the offer is shown to both players. Both players accept with slot 24,
 * then each confirms, either by command or by clicking slot 25. After that, items and money change
 * hands and both windows close. The second test shows that closing the window, cancelling, or
 * leaving returns every offered item, and that a receiver with a full inventory cancels the trade.
 */
package com.valdaro;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Trade by command and window. Menu slot 55 is the second hotbar slot, where a given stack
 * lands beside the quest book; 0 is the first own offer slot; 24 accepts.
 */
class TradeTest {

    @RegisterExtension
    static final Console console = new Console();

    @Test
    void offersShowOnBothSidesAndChangeHandsWhenBothAcceptAndConfirm() throws Exception {
        // Bob sells his only diamond so he has money to offer, which also leaves his inventory
        // with nothing but the quest book.
        console.run("join Alice", "join Bob", "give Alice diamond 5", "give Bob diamond 1", "Bob /sell diamond");

        console.expect("Alice /trade Bob\nBob /trade accept", "[Alice] window opened: Trade", "[Bob] window opened: Trade");
        // Alice's 5 diamonds appear at (8,18) in her own window and at (98,18) in Bob's, as the
        // other side's offer.
        console.expect("Alice click 55", "[Alice] | (8,18) [5 Diamond]", "[Bob] | (98,18) [5 Diamond]");
        console.expect("Bob /trade money 50", "Your trade money offer is now $50.");

        console.expect("Alice /trade confirm", "Both players must accept the trade first.");
        // Alice confirms by command, while Bob confirms by clicking slot 25.
        console.expect("Alice click 24\nBob click 24\nAlice /trade confirm\nBob click 25",
                "[Alice] Trade completed successfully!", "[Alice] window closed", "[Bob] window closed");
        // Each ends at $50: Alice received $50, and Bob paid $50 out of the $100 left after the
        // sale. The diamonds land in Bob's slot 1.
        console.expect("Alice /bal\nBob /bal\nBob inv", "[Alice] Balance » $50", "[Bob] Balance » $50", "[Bob] slot 1: 5 Diamond");

        // A full main inventory has no room, however empty the armour and offhand slots are.
        for (int i = 0; i < 34; i++) {
            // 1 quest book + 1 diamond stack + 34 stone stacks = 36 stacks, enough to fill all 36
            // main slots.
            console.run("give Bob stone 64");
        }

        console.run("give Alice emerald 2", "Alice /trade Bob", "Bob /trade accept", "Alice click 55", "Alice click 24", "Bob click 24");
        // Bob has no room for the emeralds, so the trade is cancelled, and Alice still has her 2
        // emeralds afterwards.
        console.expect("Alice /trade confirm\nBob /trade confirm", "[Bob] Trade cancelled: your inventory is too full.");
        console.expect("Alice inv", "[Alice] slot 1: 2 Emerald");
    }

    @Test
    void cancelledClosedOrAbandonedTradesReturnEveryOffer() throws Exception {
        console.run("join Carol", "join Dave", "give Carol emerald 3", "give Dave gold_ingot 4");

        console.run("Carol /trade Dave", "Dave /trade accept", "Carol click 55", "Dave click 55");
        console.expect("Carol close", "[Dave] Trade cancelled because the trade window was closed.", "[Dave] window closed");
        console.expect("Carol inv\nDave inv", "[Carol] slot 1: 3 Emerald", "[Dave] slot 1: 4 Gold Ingot");

        // Whatever Dave's right click put into the offer, his full 4 ingots are back after the
        // cancel.
        console.run("Carol /trade Dave", "Dave /trade accept", "Carol click 55", "Dave click 55 right");
        console.expect("Dave /trade cancel", "[Carol] Trade cancelled.");
        console.expect("Carol inv\nDave inv", "[Carol] slot 1: 3 Emerald", "[Dave] slot 1: 4 Gold Ingot");

        console.run("Carol /trade Dave", "Dave /trade accept", "Carol click 55", "Dave click 55");
        console.expect("leave Dave", "[Carol] Trade cancelled because the other player left.");
        // Dave's offer is back in his inventory once he rejoins.
        console.expect("join Dave\nCarol inv\nDave inv", "[Carol] slot 1: 3 Emerald", "[Dave] slot 1: 4 Gold Ingot");

        console.expect("Carol /trade Dave\nDave /trade deny", "[Carol] Dave declined your trade request.");
        console.expect("Carol /trade Carol", "You cannot trade with yourself.");
        console.expect("Carol /trade Nobody", "Player not found or not online.");
        // Money can only be offered during an open trade.
        console.expect("Carol /trade money 5", "You are not currently trading.");
    }
}
