/*
 * Checks balances, payments, withdrawals as note items and deposits on one shared server. Every
 * player starts at $0 and gets money only through earn.
 */
package com.valdaro;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Balance, pay, withdraw and deposit. Players earn their money by selling diamonds
 * ($100 each).
 */
class EconomyTest {

    @RegisterExtension
    static final Console console = new Console();

    /**
     * Gives the diamonds and sells them all. For example, 13 diamonds give $1,300.
     */
    private static void earn(String player, int diamonds) throws InterruptedException {
        console.run("give " + player + " diamond " + diamonds, player + " /sell diamond");
    }

    @Test
    void balanceShowsTheBalance() throws Exception {
        // A player who has just joined has a balance of $0.
        console.expect("join Saver\nSaver /balance", "[Saver] Balance » $0");
        earn("Saver", 2);
        console.expect("Saver /bal", "[Saver] Balance » $200");
    }

    @Test
    void payMovesMoneyAndRefusesBadPayments() throws Exception {
        console.run("join Payer", "join Payee");
        earn("Payer", 1);

        // The lowercase "payee" still finds Payee, so player names are matched without regard to
        // case.
        console.expect("Payer /pay payee 40", "[Payer] You paid Payee $40", "[Payee] You received $40 from Payer");
        // 100 - 40 leaves Payer $60.
        console.expect("Payer /bal\nPayee /bal", "[Payer] Balance » $60", "[Payee] Balance » $40");

        console.expect("Payer /pay Nobody 1", "That player is not online.");
        console.expect("Payer /pay Payer 1", "You cannot pay yourself.");
        // 61 is one dollar more than the 60 Payer has.
        console.expect("Payer /pay Payee 61", "You don't have enough money.");
        // Zero fails the argument's 0.01 minimum, so the command never runs.
        console.expect("Payer /pay Payee 0", "Double must not be less than 0.01");
        // None of the refused payments moved any money.
        console.expect("Payer /bal\nPayee /bal", "[Payer] Balance » $60", "[Payee] Balance » $40");
    }

    @Test
    void withdrawHandsOutTheLargestNotesAndDropsWhatDoesNotFit() throws Exception {
        console.run("join Withdrawer");
        earn("Withdrawer", 13);

        // The notes are taken largest first: 1234 → 1×1000 leaves 234 → 2×100 leaves 34 → 1×20
        // leaves 14 → 1×10 leaves 4 → 4×1.
        console.expect("Withdrawer /withdraw 1234\nWithdrawer inv", "You withdrew $1,234.",
                "slot 1: 1 $1000", "slot 2: 2 $100", "slot 3: 1 $20", "slot 4: 1 $10", "slot 5: 4 $1");
        // 1300 - 1234 = 66.
        console.expect("Withdrawer /bal", "Balance » $66");

        console.expect("Withdrawer /withdraw 1.5", "Withdraw amounts must be whole dollars.");
        // 67 is one dollar more than the 66 left.
        console.expect("Withdrawer /withdraw 67", "You don't have enough money.");

        // 30 more full stacks leave no slot free, so the next note lands on the ground.
        for (int i = 0; i < 30; i++) {
            console.run("give Withdrawer stone 64");
        }

        // The note that does not fit is dropped on the ground, yet the withdrawal still goes
        // through.
        console.expect("Withdrawer /withdraw 5", "* Withdrawer dropped 1 $5", "Withdrawer] You withdrew $5.");
        // 66 - 5 = 61, so the dropped note still counts as withdrawn.
        console.expect("Withdrawer /bal", "Balance » $61");
    }

    @Test
    void depositTurnsEveryNoteBackIntoMoney() throws Exception {
        console.run("join Depositor");
        earn("Depositor", 13);
        // This leaves $66 in the account and the $1,234 as notes.
        console.run("Depositor /withdraw 1234");
        // Renamed at an anvil: the name is the player's to choose, the value is not.
        console.player("Depositor").getInventory().getItem(1).set(DataComponents.CUSTOM_NAME, Component.literal("$100000"));

        // Only the face values are added up: the renamed $100 note still counts as 100, not as the
        // value its name shows.
        console.expect("Depositor /deposit", "You deposited $1,234.");
        // 66 + 1234 = 1300.
        console.expect("Depositor /bal", "Balance » $1,300");
        // Slot 1 had the $1000 note, and it is taken away.
        console.expectNot("Depositor inv", "slot 1:");

        // When no notes are left, deposit changes nothing and says so.
        console.expect("Depositor /deposit", "You don't have any Outback Money.");
        console.expect("Depositor /bal", "Balance » $1,300");
    }
}
