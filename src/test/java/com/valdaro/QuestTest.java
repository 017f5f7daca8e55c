/*
 * Plays the three default quests through the quest window, the info command, breaking, picking up
 * and killing. The three tests share one server and so use different players, since quest progress
 * is kept per player and saved across a restart.
 */
package com.valdaro;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The quest window and info, progress from play, and the quest book, with the three
 * default quests.
 */
class QuestTest {

    @RegisterExtension
    static final Console console = new Console();

    @Test
    void questWindowShowsEachQuestAndInfoPrintsOne() throws Exception {
        console.run("join Viewer");

        // Each line of the opened window shows text with its (x,y) position. "◆" marks a quest
        // that is still open, and each quest shows its progress and reward.
        console.expect("Viewer /quests", "[Viewer] window opened: Quests", "| (20,52) ◆ First Diamond", "| (25,79) Progress: 0/1",
                "| (25,92) Reward: $100", "◆ Wood Collector", "Progress: 0/32", "◆ Monster Hunter", "Reward: $150");
        console.expect("Viewer /quests list", "[Viewer] window opened: Quests");
        // The upper-case id still finds the quest, so quest ids are matched without regard to
        // case.
        console.expect("Viewer /quests info WOOD_COLLECTOR", "[Viewer] Wood Collector", "Target: minecraft:oak_log", "Progress: 0/32",
                "IN PROGRESS");
        console.expect("Viewer /quests info nothing", "That quest does not exist.");
    }

    @Test
    void progressIsCountedPerQuestTypeAndCompletionPaysOnce() throws Exception {
        console.run("join Worker");

        console.expectNot("Worker break stone", "QUEST COMPLETE");
        // Diamond ore drops a diamond, and that counts toward the First Diamond target.
        console.expect("Worker break diamond_ore", "First Diamond has been completed!", "Reward: $100");
        // A finished quest does not finish again, so its reward is paid once.
        console.expectNot("Worker break deepslate_diamond_ore", "QUEST COMPLETE");

        console.run("Worker pickup oak_log 20");
        console.expect("Worker /quests info wood_collector", "Progress: 20/32");
        // 20 + 11 is only 31, so the log from the broken block has to supply the missing one to
        // reach 32.
        console.expect("Worker break oak_log\nWorker pickup oak_log 11", "Wood Collector has been completed!", "Reward: $50");

        // A cow is not a hostile mob, so Monster Hunter stays where it was.
        console.run("Worker kill cow");
        for (int i = 0; i < 9; i++) {
            console.run("Worker kill zombie");
        }

        console.expect("Worker /quests info monster_hunter", "Progress: 9/10");
        // A skeleton counts toward the "any hostile mob" target as well, which makes 10/10.
        console.expect("Worker kill skeleton", "Monster Hunter has been completed!", "Reward: $150");
        // 100 + 50 + 150, each reward paid once.
        console.expect("Worker /bal", "Balance » $300");

        console.restart();
        // Progress and completion are read back after the restart.
        console.expect("join Worker\nWorker /quests info monster_hunter", "Progress: 10/10", "✓ COMPLETED");
    }

    @Test
    void questBookIsGivenOnceOpensTheQuestWindowAndStaysInTheHand() throws Exception {
        // The book is given at the first join.
        console.expect("join Bookworm", "[Bookworm] QUESTS » You received your Quest Book!", "Right-click the book to open your quests.");
        // Slot 1 stays empty after the rejoin, so no second book is handed out.
        console.expectNot("leave Bookworm\njoin Bookworm\nBookworm inv", "slot 1:");
        console.run("Bookworm break diamond_ore");

        // Using slot 0, where the book is, opens the same window. "✓" marks the finished quest,
        // and the other quests show this player's own progress.
        console.expect("Bookworm use 0", "[Bookworm] window opened: Quests", "✓ First Diamond", "✓ COMPLETED", "◆ Wood Collector",
                "◆ Monster Hunter", "Progress: 0/10");
        // The book is not used up.
        console.expect("Bookworm inv", "slot 0: 1 Quest Book");
    }
}
