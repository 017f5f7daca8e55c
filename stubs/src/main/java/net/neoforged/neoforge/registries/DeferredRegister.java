// Stand-in for NeoForge 21.1: collects entries and creates them when RegisterEvent fires on the bus
// it was given; items also go into the item registry under this namespace.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<String, Supplier<? extends T>> suppliers = new LinkedHashMap<>();
    private final Map<String, DeferredHolder<T, ? extends T>> holders = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    /**
     * A repeated name overwrites the earlier entry here; NeoForge throws on a duplicate
     * registration.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(namespace + ":" + name);
        suppliers.put(name, supplier);
        holders.put(name, holder);
        return holder;
    }

    public void register(IEventBus bus) {
        // Every RegisterEvent builds all entries anew, and only items reach a registry. NeoForge
        // fires one event per registry and registers this register's entries only in its own.
        bus.addListener(RegisterEvent.class, event -> suppliers.forEach(this::create));
    }

    @SuppressWarnings("unchecked")
    private void create(String name, Supplier<? extends T> supplier) {
        T value = supplier.get();
        ((DeferredHolder<T, T>) holders.get(name)).bind(value);

        if (registryKey.equals(Registries.ITEM)) {
            BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath(namespace, name), (Item) value);
        }
    }

    public static class Items extends DeferredRegister<Item> {

        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }
    }
}
