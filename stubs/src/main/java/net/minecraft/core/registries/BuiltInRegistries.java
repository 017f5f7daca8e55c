// Stand-in for Minecraft 1.21.1: the item registry, holding air, the items the mod's default config
// names, the blocks the quests and /rtp need, and the mod's own items once registered.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {

    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.withDefaultNamespace("air"));

    static {
        register(64, "air diamond emerald gold_ingot iron_ingot copper_ingot coal raw_iron wheat carrot potato beetroot"
                + " rotten_flesh bone string spider_eye gunpowder oak_log spruce_log birch_log jungle_log acacia_log"
                + " dark_oak_log mangrove_log cherry_log dirt grass_block cobblestone stone bread apple cooked_beef"
                + " cooked_porkchop cooked_chicken cooked_mutton wheat_seeds beetroot_seeds torch diamond_ore"
                + " deepslate_diamond_ore coal_ore iron_ore emerald_ore");
        register(16, "bucket egg snowball ender_pearl");
        register(1, "water_bucket lava_bucket stone_sword stone_pickaxe");
    }

    private BuiltInRegistries() {
    }

    private static void register(int maxStackSize, String ids) {
        for (String id : ids.split(" ")) {
            ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item(new Item.Properties().stacksTo(maxStackSize)));
        }
    }
}
