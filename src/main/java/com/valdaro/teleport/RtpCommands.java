/*
 * Registers a /rtp command that moves an Overworld player to a random safe surface spot inside a
 * configured ring around where they stand. The command handler checks only the config switch and
 * that the source is a player, then hands off to teleportRandomly. That method enforces the
 * per-player cooldown kept in COOLDOWNS, checks the configured cost, and samples up to
 * MAX_ATTEMPTS candidate columns, testing each one with isSafe. Money is taken and the cooldown
 * stamped only after a teleport succeeds, so a failed search costs nothing and starts no cooldown.
 */
package com.valdaro.teleport;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.valdaro.config.ModConfig;
import com.valdaro.economy.EconomyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class RtpCommands {
    /**
     * Single generator shared by every run, drawing both the angle and the distance of each
     * candidate point.
     */
    private static final Random RANDOM = new Random();
    /**
     * Maps a player UUID to the wall-clock millisecond time of their last successful RTP; it is
     * written only after a teleport and is held in memory by this class alone.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    /**
     * Upper bound on candidate points tried per command; unloaded or unsafe columns each use up
     * one attempt.
     */
    private static final int MAX_ATTEMPTS = 50;

    private RtpCommands() {
    }

    /**
     * Subscribed on the event bus, so the command is added each time the server builds its command
     * dispatcher.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("rtp")
                        .executes(ctx -> {
                            // The switch is read on each run rather than at registration, so
                            // changing enableRtp takes effect without registering again.
                            if (!ModConfig.DATA.enableRtp) {
                                sendDisabled(ctx.getSource());
                                return 0;
                            }

                            ServerPlayer player;

                            // getPlayerOrException throws for non-player sources such as the
                            // console; that case gets a failure message and result 0.
                            try {
                                player = ctx.getSource().getPlayerOrException();
                            } catch (CommandSyntaxException exception) {
                                ctx.getSource().sendFailure(Component.literal("§cOnly players can use /rtp."));
                                return 0;
                            }

                            // Brigadier takes the returned int as the result: 1 after a completed
                            // teleport, 0 otherwise.
                            return teleportRandomly(player) ? 1 : 0;
                        })
        );
    }

    private static boolean teleportRandomly(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        if (!level.dimension().equals(Level.OVERWORLD)) {
            player.sendSystemMessage(Component.literal("§cRTP can only be used in the Overworld."));
            return false;
        }

        long now = System.currentTimeMillis();
        // Negative config values clamp to zero, which turns the cooldown off; 30 seconds becomes
        // 30000 ms.
        long cooldownMillis = Math.max(0L, ModConfig.DATA.rtpCooldownSeconds) * 1000L;
        Long lastUse = COOLDOWNS.get(player.getUUID());

        if (lastUse != null) {
            // Milliseconds still to wait; with a 30000 ms cooldown and a last use 12500 ms ago
            // this is 17500.
            long remaining = cooldownMillis - (now - lastUse);

            if (remaining > 0L) {
                // Rounds up to whole seconds so a short remainder never shows as 0: 17500 gives
                // (17500 + 999) / 1000 = 18.
                long seconds = (remaining + 999L) / 1000L;
                player.sendSystemMessage(Component.literal(
                        "§cYou must wait §f" + formatTime(seconds) + " §cbefore using RTP again."
                ));
                return false;
            }
        }

        // Cost is clamped at zero, and only a positive cost triggers the balance check and the
        // later charge. The balance is checked here but withdrawn only after a successful
        // teleport.
        double cost = Math.max(0.0D, ModConfig.DATA.rtpCost);

        if (cost > 0.0D && !EconomyManager.hasMoney(player, cost)) {
            player.sendSystemMessage(Component.literal(
                    "§cYou need §f$" + formatMoney(cost) + " §cto use RTP."
            ));
            return false;
        }

        // The minimum is at least 1 block and the maximum never falls below it; min 500 with max
        // 200 collapses to a fixed distance of 500.
        int minDistance = Math.max(1, ModConfig.DATA.rtpMinDistance);
        int maxDistance = Math.max(minDistance, ModConfig.DATA.rtpMaxDistance);

        double playerX = player.getX();
        double playerZ = player.getZ();

        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0D;

            double distance = minDistance;

            if (maxDistance > minDistance) {
                // Uniform between the bounds: min 100, max 500 and a draw of 0.25 gives 100 + 0.25
                // * 400 = 200 blocks.
                distance = minDistance + RANDOM.nextDouble() * (maxDistance - minDistance);
            }

            // Math.floor keeps negative coordinates on the correct block: -3.2 becomes -4, where a
            // plain cast would give -3.
            int x = (int) Math.floor(playerX + Math.cos(angle) * distance);
            int z = (int) Math.floor(playerZ + Math.sin(angle) * distance);

            // The Y given here is not used for the result; the heightmap returns the first
            // position above the highest motion-blocking block, ignoring leaves, so its Y is where
            // the feet would stand.
            BlockPos heightPos = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z)
            );

            int y = heightPos.getY();
            BlockPos feet = new BlockPos(x, y, z);

            // Columns in chunks that aren't loaded are skipped, not loaded, and count as a spent
            // attempt.
            if (!level.hasChunkAt(feet)) {
                continue;
            }

            if (!isSafe(level, feet, feet.above(), feet.below())) {
                continue;
            }

            try {
                // Lands on the centre of the block (+0.5 on X and Z) and keeps the player's
                // current facing.
                player.teleportTo(
                        level,
                        x + 0.5D,
                        y,
                        z + 0.5D,
                        player.getYRot(),
                        player.getXRot()
                );
            } catch (Exception exception) {
                // Any exception ends the whole command without trying another spot, charging money
                // or starting the cooldown.
                player.sendSystemMessage(Component.literal("§cRTP failed while teleporting."));
                return false;
            }

            if (cost > 0.0D) {
                EconomyManager.removeMoney(player, cost);
            }

            // The cooldown is stamped with the time read at the start of the command.
            COOLDOWNS.put(player.getUUID(), now);

            player.sendSystemMessage(Component.literal("§aRandomly teleported!"));
            player.sendSystemMessage(Component.literal("§7Location: §f" + x + ", " + y + ", " + z));

            if (cost > 0.0D) {
                player.sendSystemMessage(Component.literal("§7RTP cost: §f$" + formatMoney(cost)));
            }

            return true;
        }

        player.sendSystemMessage(Component.literal("§cCould not find a safe RTP location. Try again."));
        return false;
    }

    /**
     * True only when the feet and head blocks have no collision shape and no fluid, and the block
     * below is neither air nor holding fluid. Grass below with air above passes, while water at
     * any of the three positions fails, as does a waterlogged block underneath.
     */
    private static boolean isSafe(
            ServerLevel level,
            BlockPos feet,
            BlockPos head,
            BlockPos below
    ) {
        BlockState feetState = level.getBlockState(feet);
        BlockState headState = level.getBlockState(head);
        BlockState belowState = level.getBlockState(below);

        if (!feetState.getCollisionShape(level, feet).isEmpty()) {
            return false;
        }

        if (!headState.getCollisionShape(level, head).isEmpty()) {
            return false;
        }

        if (!feetState.getFluidState().isEmpty()) {
            return false;
        }

        if (!headState.getFluidState().isEmpty()) {
            return false;
        }

        if (belowState.isAir()) {
            return false;
        }

        return belowState.getFluidState().isEmpty();
    }

    private static void sendDisabled(CommandSourceStack source) {
        source.sendFailure(Component.literal("§cThe /rtp command is disabled."));
    }

    private static String formatMoney(double amount) {
        // Whole amounts print with no decimals and others with two, both grouped using the default
        // locale: 1500 gives "1,500" and 2.5 gives "2.50".
        if (amount == Math.floor(amount)) {
            return String.format("%,.0f", amount);
        }

        return String.format("%,.2f", amount);
    }

    private static String formatTime(long seconds) {
        // An hour or more shows hours and minutes and drops the seconds: 3725 gives "1h 2m", 125
        // gives "2m 5s", and 45 gives "45s".
        if (seconds >= 3600L) {
            long hours = seconds / 3600L;
            long minutes = (seconds % 3600L) / 60L;

            return hours + "h " + minutes + "m";
        }

        if (seconds >= 60L) {
            long minutes = seconds / 60L;
            long remaining = seconds % 60L;

            return minutes + "m " + remaining + "s";
        }

        return seconds + "s";
    }
}
