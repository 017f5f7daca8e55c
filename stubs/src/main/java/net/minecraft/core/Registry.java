// Stand-in for Minecraft 1.21.1: ids mapped to values; an unknown id gives the default value (air
// for items), as the game's defaulted registries do.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {

    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        keys.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        return byId.containsKey(id) ? byId.get(id) : byId.get(defaultId);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public ResourceLocation getKey(T value) {
        return keys.getOrDefault(value, defaultId);
    }
}
