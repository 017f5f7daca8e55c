/*
 * Sets up kits through config.json, then checks kits, the ender chest and the rules. The Console's
 * beforeAll runs before the @BeforeAll method, so configure finds the config.json from the first
 * start and restarts the server with the kits in it.
 */
package com.valdaro;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Kits, the ender chest and the rules. The config adds a kit that needs a
 * permission.
 */
class ServerTest {

    @RegisterExtension
    static final Console console = new Console();

    @BeforeAll
    static void start() throws Exception {
        // This replaces the whole kits key, so only these two kits exist. Starter has a 60 s
        // cooldown, and its sword has no amount, which is given as one. VIP has no cooldown key
        // but needs a permission.
        console.configure(Map.of("kits", Map.of(
                "starter", Map.of("id", "starter", "name", "Starter", "cooldownSeconds", 60,
                        "items", List.of(Map.of("item", "minecraft:bread", "amount", 16), Map.of("item", "minecraft:stone_sword"))),
                "vip", Map.of("id", "vip", "name", "VIP", "permission", "valdaro.kit.vip",
                        "items", List.of(Map.of("item", "minecraft:diamond", "amount", 3))))));
    }

    @Test
    void kitsAreListedGivenCooledDownAndPermissionKitsKeptForOperators() throws Exception {
        console.run("join Kitted");

        // The permission kit appears in the list even for a player without the permission.
        console.expect("Kitted /kit", "- Starter → /kit starter", "- VIP → /kit vip");
        // "Starter" still finds the kit named "starter", so kit names are matched without regard
        // to case.
        console.expect("Kitted /kit Starter\nKitted inv", "You received the Starter kit!", "slot 1: 16 Bread", "slot 2: 1 Stone Sword");
        // The 60 s cooldown is shown as "1m 0s".
        console.expect("Kitted /kit starter", "You must wait 1m 0s before using this kit again.");
        console.expect("Kitted /kit nothing", "That kit does not exist.");

        console.expect("Kitted /kit vip", "You don't have permission to use this kit.");
        // Being an operator is enough for the permission kit, and its diamonds go into the next
        // free slot, slot 3.
        console.expect("op Kitted\nKitted /kit vip\nKitted inv", "You received the VIP kit!", "slot 3: 3 Diamond");
    }

    @Test
    void enderChestOpensThePlayersOwnChest() throws Exception {
        console.run("join Hoarder");
        console.expect("Hoarder /enderchest", "[Hoarder] window opened: Ender Chest", "[Hoarder] | (empty)", "Opening your Ender Chest...");
        // The stand-in cannot drag stacks into the chest, so one is placed in it directly.
        console.player("Hoarder").getEnderChestInventory().setItem(4, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("diamond")), 2));
        // The /ec alias opens the same chest, and the item shows under the index it was put in.
        console.expect("Hoarder /ec", "[Hoarder] | slot 4: 2 Diamond");
    }

    @Test
    void rulesAreNumbered() throws Exception {
        // The rules are numbered from 1.
        console.expect("join Reader\nReader /rules", "Server Rules", "1. Be respectful to other players.", "5. Have fun!");
    }
}
