// Stand-in for Minecraft 1.21.1: the kind of a piece of data an item stack carries.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
