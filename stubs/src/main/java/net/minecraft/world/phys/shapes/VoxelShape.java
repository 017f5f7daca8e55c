// Stand-in for Minecraft 1.21.1: a block's collision shape, either a full block or nothing.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean isEmpty) {
}
