// Stand-in for Minecraft 1.21.1: the outcome of using an item, with the stack left in the hand.
package net.minecraft.world;

public record InteractionResultHolder<T>(boolean success, T getObject) {

    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>(true, object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(false, object);
    }
}
