// Stand-in for Minecraft 1.21.1: the kinds of living thing a player can meet, by id: hostile
// monsters, peaceful creatures and the player.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class EntityType<T extends Entity> {

    private static final Map<ResourceLocation, EntityType<?>> TYPES = new LinkedHashMap<>();

    public static final EntityType<LivingEntity> PLAYER = register("player", MobCategory.MISC);

    static {
        for (String id : "zombie husk drowned skeleton stray creeper spider cave_spider enderman witch slime blaze".split(" ")) {
            register(id, MobCategory.MONSTER);
        }

        for (String id : "cow pig sheep chicken horse rabbit".split(" ")) {
            register(id, MobCategory.CREATURE);
        }
    }

    private final ResourceLocation id;
    private final MobCategory category;

    private EntityType(ResourceLocation id, MobCategory category) {
        this.id = id;
        this.category = category;
    }

    private static EntityType<LivingEntity> register(String id, MobCategory category) {
        EntityType<LivingEntity> type = new EntityType<>(ResourceLocation.withDefaultNamespace(id), category);
        TYPES.put(type.id, type);
        return type;
    }

    /**
     * Only the types registered above are found, while the game looks the id up in its full entity
     * registry.
     */
    public static Optional<EntityType<?>> byString(String id) {
        return Optional.ofNullable(TYPES.get(ResourceLocation.parse(id)));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return type.id;
    }

    public MobCategory getCategory() {
        return category;
    }
}
