// Stand-in for Minecraft 1.21.1: a server dimension as a flat world: solid ground up to y 63 and air
// above, every chunk loaded.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {

    public static final int GROUND_TOP = 63;

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    /**
     * The first air block above the ground.
     */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), GROUND_TOP + 1, pos.getZ());
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public BlockState getBlockState(BlockPos pos) {
        return new BlockState(pos.getY() > GROUND_TOP);
    }
}
