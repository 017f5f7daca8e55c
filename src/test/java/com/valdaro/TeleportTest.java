/*
 * Tests teleport requests, auto-accept, homes, /back, random teleport and warps by moving named
 * players and asserting where they end up. The move lines place players at fixed coordinates, and
 * assertAt then checks x and z after each teleport. Costs are paid from balances raised by selling
 * diamonds, and cooldowns are shown by a second use that is refused while the balance stays the
 * same. The warp test restarts the Console to show that warps are kept on disk.
 */
package com.valdaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Teleport requests, auto-accept, homes, back, random teleport and warps.
 */
class TeleportTest {

    @RegisterExtension
    static final Console console = new Console();

    /**
     * Compares only x and z, within 0.01 blocks, so the height a teleport lands at is not checked
     * here.
     */
    private static void assertAt(String name, double x, double z) {
        ServerPlayer player = console.player(name);
        assertEquals(x, player.getX(), 0.01, name + " x");
        assertEquals(z, player.getZ(), 0.01, name + " z");
    }

    @Test
    void acceptedRequestsMoveTheRightPlayerAndDenyTellsTheRequester() throws Exception {
        console.run("join Asker", "join Host", "Asker move 10 64 10", "Host move 50 64 50");

        // A denied request tells both sides and leaves Asker where it was, at 10, 10.
        console.expect("Asker /tpa Host\nHost /tpdeny", "[Host] TPA request denied.", "[Asker] Your TPA request was denied by Host");
        assertAt("Asker", 10, 10);

        // /tpa moves the requester to the target, so Asker lands on Host at 50, 50.
        console.expect("Asker /tpa Host\nHost /tpaccept", "[Asker] Your TPA request was accepted.");
        assertAt("Asker", 50, 50);

        console.run("Asker move 10 64 10");
        // /tpahere works the other way round: Host is moved to Asker, who was first put back at
        // 10, 10.
        console.expect("Asker /tpahere Host\nHost /tpaccept", "[Asker] Host accepted your TPAHere request.");
        assertAt("Host", 10, 10);

        // Accepting used up the only pending request, so there is nothing left to accept.
        console.expect("Host /tpaccept", "You don't have any pending TPA requests.");
        console.expect("Asker /tpa Asker", "You cannot send a TPA request to yourself.");
        console.expect("Asker /tpa Nobody", "Player Nobody is not online.");
    }

    @Test
    void autoAcceptIsSavedAndMovesTheSenderAtOnce() throws Exception {
        console.run("join Traveller", "join Welcomer", "Welcomer move -30 64 20");

        console.expect("Welcomer /tpauto", "TPAuto is now enabled.");
        // The setting is stored in Welcomer's own file, data/players/<uuid>.json, not in
        // config.json.
        assertTrue(Files.readString(Console.CONFIG.resolve("data/players/" + console.player("Welcomer").getUUID() + ".json"))
                .contains("\"tpAuto\": true"));

        // With auto-accept on, the sender is moved at once without any /tpaccept, and both players
        // are told.
        console.expect("Traveller /tpa Welcomer", "[Traveller] Teleporting to Welcomer.", "[Welcomer] Traveller teleported to you.");
        assertAt("Traveller", -30, 20);

        console.expect("Welcomer /tpauto", "TPAuto is now disabled.");
        // Once auto-accept is off again, /tpa falls back to sending a normal request.
        console.expect("Traveller /tpa Welcomer", "TPA request sent to Welcomer");
    }

    @Test
    void homesAreSetListedUsedAndDeletedWithinTheLimit() throws Exception {
        console.run("join Homer", "Homer move 7 64 8");

        // A bare /sethome is named home, and "Base" is stored as "base". These three fill the
        // limit of 3.
        console.expect("Homer /sethome\nHomer /sethome Base\nHomer /sethome barn", "Home home has been set.", "Home base has been set.");
        console.expect("Homer /sethome fourth", "You have reached your maximum of 3 homes.");
        // The dot is refused; only letters, digits, _ and - are allowed.
        console.expect("Homer /sethome bad.name", "Home names can only contain letters, numbers, _ and -.");
        console.expect("Homer /homes", "- home", "- base", "- barn");

        console.run("Homer move 100 64 100");
        console.expect("Homer /home base", "Teleported to home base.");
        // /home base returns Homer to where it was set, 7, 8, not to 100, 100.
        assertAt("Homer", 7, 8);
        console.expect("Homer /home nowhere", "You don't have a home named nowhere.");

        console.expect("Homer /delhome base\nHomer /homes", "Home base has been deleted.");
        console.expectNot("Homer /homes", "- base");
        // Deleting base freed a slot, so a fourth name now fits under the limit of 3.
        console.expect("Homer /sethome fourth", "Home fourth has been set.");
    }

    @Test
    void backReturnsBeforeTheLastTeleportChargesAndCoolsDown() throws Exception {
        // The home is at 3, 4 and the player stands at 90, -90. /home then teleports to 3, 4, so
        // /back should lead to 90, -90.
        console.run("join Returner", "Returner move 3 64 4", "Returner /sethome", "Returner move 90 64 -90");

        console.run("Returner /home");
        // The first /back is refused for lack of money, before any diamonds are sold.
        console.expect("Returner /back", "You need $100 to use /back.");

        console.run("give Returner diamond 2", "Returner /sell diamond");
        console.expect("Returner /back", "You used /back for $100.");
        assertAt("Returner", 90, -90);
        // The second /back is refused on cooldown and costs nothing. The balance stays at $100,
        // which means the sale left $200 before the first paid /back.
        console.expect("Returner /back\nReturner /bal", "You must wait 5m before using /back again.", "Balance » $100");
    }

    @Test
    void randomTeleportFindsASpotInRangeChargesAndCoolsDown() throws Exception {
        console.run("join Roamer");
        console.expect("Roamer /rtp", "You need $100 to use RTP.");

        console.run("give Roamer diamond 2", "Roamer /sell diamond", "Roamer move 0 64 0 minecraft:the_nether");
        // RTP is refused in the Nether even though the player can pay.
        console.expect("Roamer /rtp", "RTP can only be used in the Overworld.");

        console.run("Roamer move 0 64 0 minecraft:overworld");
        console.expect("Roamer /rtp", "Randomly teleported!", "RTP cost: $100");

        ServerPlayer roamer = console.player("Roamer");
        double distance = Math.hypot(roamer.getX(), roamer.getZ());
        // The landing spot must lie between 499 and 5001 blocks from 0, 0 measured across x and z,
        // and at exactly y 64.
        assertTrue(distance >= 499 && distance <= 5001, "distance " + distance);
        assertEquals(64, roamer.getY());

        // The RTP cooldown message shows seconds ("5m 0s"), unlike the /back message ("5m"). The
        // refused attempt is not charged.
        console.expect("Roamer /rtp\nRoamer /bal", "You must wait 5m 0s before using RTP again.", "Balance » $100");
    }

    @Test
    void warpsAreCreatedByOperatorsUsedAfterTheDelayChargedAndDeleted() throws Exception {
        console.run("join Warden", "join Walker", "op Warden", "Warden move 40 64 40");

        // The price follows the warp name, and "Market" is stored as "market".
        console.expect("Warden /setwarp Market 25", "Warp market has been created.", "Cost: $25");
        // Walker is not an operator, so setwarp is reported as an unknown command rather than a
        // denied one.
        console.expect("Walker /setwarp mine", "Unknown or incomplete command: setwarp mine");
        console.expect("Walker /warps\nWalker /warp", "- market → /warp market ($25)");

        console.expect("Walker /warp market", "You need $25 to use this warp.");
        console.run("give Walker diamond 1", "Walker /sell diamond");

        // A paid warp waits 3 seconds. Moving during that wait cancels it, so after 0.2 s Walker
        // is still at 1, 1.
        console.expect("Walker /warp Market\nWalker move 1 64 1\nwait 0.2", "Teleporting to market in 3 seconds.",
                "Teleport cancelled because you moved.");
        assertAt("Walker", 1, 1);

        // A wait of 3.5 s outlasts the 3-second delay, and only then is the $25 taken.
        console.expect("Walker /warp market\nwait 3.5", "Teleported to warp market for $25.");
        assertAt("Walker", 40, 40);
        // $25 was taken, leaving $75, and a 30-second warp cooldown now starts.
        console.expect("Walker /bal\nWalker /warp market", "Balance » $75", "You must wait 30s before using a warp again.");

        console.restart();
        // Operator status is granted again after the restart before Warden deletes the warp.
        console.run("join Warden", "join Walker", "op Warden");
        console.expect("Walker /warps", "- market");
        console.expect("Warden /delwarp market\nWalker /warps", "Warp market has been deleted.", "There are currently no warps.");
        console.expect("Walker /warp nowhere", "Warp nowhere does not exist.");
    }
}
