// Stand-in for Minecraft 1.21.1: a block in the world, either solid ground or air.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(boolean isAir) {

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return new VoxelShape(isAir);
    }

    public FluidState getFluidState() {
        return new FluidState(true);
    }
}
