/*
 * Checks selling, buying by command and the shop window click by click. Every check traces the
 * balance, with prices taken from the defaults.
 */
package com.valdaro;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Selling, buying by command and the shop window, at the default prices.
 */
class ShopTest {

    @RegisterExtension
    static final Console console = new Console();

    @Test
    void sellListsPricesAndCreditsWhatLeavesTheInventory() throws Exception {
        console.run("join Seller", "give Seller oak_log 10", "give Seller wheat 5", "give Seller diamond 2", "give Seller dirt 3");

        console.expect("Seller /sell", "Sell Prices", "- Diamond → $100 each", "- Cherry Log → $2 each");
        // 4 × $2 = $8.
        console.expect("Seller /sell oak_log 4", "Sold 4x Oak Log for $8.");
        // With no amount, /sellitem sells all five: 5 × $2 = $10.
        console.expect("Seller /sellitem wheat", "Sold 5x Wheat for $10.");
        console.expect("Seller /sell dirt", "That item cannot be sold.");
        // Only 10 - 4 = 6 oak logs are left.
        console.expect("Seller /sell oak_log 7", "You only have 6 of that item.");
        console.expect("Seller /sell wheat", "You don't have any of that item.");
        // The 6 oak logs ($12) and 2 diamonds ($200) make 8 items and $212. Dirt is skipped.
        console.expect("Seller /sell all", "Sold 8 items for $212.");
        console.expect("Seller /sell all", "You don't have any sellable items.");
        // 8 + 10 + 212 = 230, and the dirt nobody could sell is still in its slot.
        console.expect("Seller /bal\nSeller inv", "Balance » $230", "slot 4: 3 Dirt");
        // An id with its namespace is accepted as well.
        console.expect("give Seller diamond 1\nSeller /sellitem minecraft:diamond", "Sold 1x Diamond for $100.");
    }

    @Test
    void shopCommandChargesAndGivesItems() throws Exception {
        // Four diamonds give $400 to spend.
        console.run("join Buyer", "give Buyer diamond 4", "Buyer /sell diamond");

        // Bread costs $8 each: 5 × 8 = 40.
        console.expect("Buyer /shop bread 5", "Purchased 5x Bread for $40.");
        // Lava buckets stack to 1, so two take two slots.
        console.expect("Buyer /shop lava_bucket 2\nBuyer inv", "Purchased 2x Lava Bucket for $200.", "slot 2: 1 Lava Bucket", "slot 3: 1 Lava Bucket");
        console.expect("Buyer /shop diamond_ore", "That item is not available in the shop.");
        // One diamond costs $500, more than the $160 left.
        console.expect("Buyer /shop diamond", "You need $500 to buy 1x Diamond.");
        // 400 - 40 - 200 = 160.
        console.expect("Buyer /bal\nBuyer inv", "Balance » $160", "slot 1: 5 Bread");

        // 32 full stacks fill every slot that is still free.
        for (int i = 0; i < 32; i++) {
            console.run("give Buyer stone 64");
        }

        // With a full inventory the purchase is refused before any money is taken.
        console.expect("Buyer /shop dirt", "You don't have enough inventory space.");
        console.expect("Buyer /shop minecraft:dirt", "You don't have enough inventory space.");
        // Both refused purchases left the balance as it was.
        console.expect("Buyer /bal", "Balance » $160");
    }

    @Test
    void shopWindowShowsPricedItemsAndClicksBuyOneSixteenOrSixtyFour() throws Exception {
        console.run("join Clicker", "give Clicker diamond 3", "Clicker /sell diamond");

        // The 27 slots form a 3 × 9 grid from (8,18). The last one is at 8 + 8×18 = 152 and 18 +
        // 2×18 = 54, and the title is drawn at (8,5).
        console.expect("Clicker /shop", "[Clicker] window opened: Outback Shop", "| (8,18) [1 Dirt]", "| (152,54) [1 Iron Ingot]",
                "| (8,5) Outback Shop");
        // A left click buys one item.
        console.expect("Clicker click 0", "Purchased 1x Dirt for $2.");
        // A right click buys 16: 16 × $3 = $48.
        console.expect("Clicker click 1 right", "Purchased 16x Cobblestone for $48.");
        // A shift-click buys 64: 64 × $2 = $128.
        console.expect("Clicker click 0 shift", "Purchased 64x Dirt for $128.");
        // 300 - 2 - 48 - 128 = 122. The 64 dirt first tops up the single dirt in slot 1 to 64, and
        // the leftover one goes to slot 3, since cobblestone fills slot 2.
        console.expect("Clicker inv\nClicker /bal", "slot 1: 64 Dirt", "slot 2: 16 Cobblestone", "slot 3: 1 Dirt", "Balance » $122");
    }
}
