// Stand-in for Minecraft 1.21.1: a chat text. Only plain literal text is stood in.
package net.minecraft.network.chat;

import java.util.Objects;

public final class Component {

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Component component && component.text.equals(text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }
}
