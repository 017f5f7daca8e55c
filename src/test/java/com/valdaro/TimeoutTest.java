/*
 * Tests timeouts with a one-minute AFK limit. A trade request and a duel request are sent, and
 * wait lines then move time forward. Nothing turns AFK at 31 seconds, but at 62 seconds both
 * requests have expired on both sides and Trader is marked AFK. The test then checks that neither
 * request can still be accepted, and that chatting clears AFK.
 */
package com.valdaro;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * What happens after a minute: trade and duel requests expire, and idle players turn AFK. One
 * minute's wait covers all three.
 */
class TimeoutTest {

    @RegisterExtension
    static final Console console = new Console();

    @Test
    void requestsExpireAndIdlePlayersAreMarkedAfk() throws Exception {
        // Lowered to 1 minute so that a single long wait covers both the request expiry and the
        // AFK timeout.
        console.configure(Map.of("afkTimeoutMinutes", 1));
        console.run("join Trader", "join Partner", "join Challenger", "join Rival", "op Challenger", "Challenger /setduelspawn");

        console.run("Trader /trade Partner", "Challenger /duel Rival", "wait 30");
        // 30 + 1 = 31 seconds in, which is still under the one-minute AFK limit.
        console.expectNot("wait 1", "is now AFK");

        // 30 + 1 + 31 = 62 seconds after the requests were sent. Only Partner's view of Trader's
        // AFK notice is asserted.
        console.expect("wait 31",
                "[Trader] Your trade request expired.", "[Partner] Trade request expired.",
                "[Challenger] Your duel request has expired.", "[Rival] Your duel request has expired.",
                "[Partner] Trader is now AFK.");
        console.expect("Partner /trade accept\nRival /duel accept",
                "You don't have a pending trade request.", "You don't have a pending duel request.");
        console.expect("Trader say hello", "[Partner] Trader is no longer AFK.");
    }
}
