// Stand-in for NeoForge 21.1: a registry entry that has a value only once RegisterEvent has fired.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {

    private final String id;
    private T value;

    DeferredHolder(String id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Trying to access unbound value: " + id);
        }

        return value;
    }
}
