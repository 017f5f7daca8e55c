// Stand-in for Minecraft 1.21.1: the fluid in a block; the flat world has none.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
