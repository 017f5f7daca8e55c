/*
 * Holds all duel state in memory and persists only the arena spawn. Pending requests live in
 * REQUESTS, keyed by the invited player, so a player can hold at most one incoming request.
 * ACTIVE_DUELS stores each running duel as two mirrored entries, with each player mapped to the
 * other. sendRequest adds a request with a 60-second deadline; acceptRequest or denyRequest
 * removes it, and tick drops expired ones. An accepted request puts both players in ACTIVE_DUELS
 * and teleports them to the spawn, and finishDuel or cancelDuel removes both entries. The spawn is
 * read by load and written by save whenever setDuelSpawn changes it.
 */
package com.valdaro.combat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdaro.ValdaRo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class DuelManager {

    /**
     * Pretty printing writes duel.json on multiple indented lines, so it can be read and edited by
     * hand.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    /**
     * A relative path, resolved against the server process's working directory.
     */
    private static final Path DUEL_FOLDER =
            Path.of("config", "valdaro");

    private static final Path DUEL_FILE =
            DUEL_FOLDER.resolve("duel.json");

    /**
     * Keyed by the target player's UUID. The value records who sent the request and when it
     * expires.
     */
    private static final Map<UUID, DuelRequest> REQUESTS = new HashMap<>();
    /**
     * A symmetric map: a duel between A and B is stored as A to B and B to A. This lets isInDuel
     * and getOpponent work from either side with one lookup, so both entries must always be added
     * and removed together.
     */
    private static final Map<UUID, UUID> ACTIVE_DUELS = new HashMap<>();

    /**
     * Null until a spawn is set or loaded. sendRequest and acceptRequest refuse to start duels
     * while it is null.
     */
    private static DuelSpawn duelSpawn;

    private DuelManager() {
    }

    /**
     * Reads the spawn from duel.json, creating the folder and the file on first run. Any failure,
     * including malformed JSON, is logged and leaves the current spawn unchanged instead of
     * stopping startup.
     */
    public static void load() {

        try {

            if (!Files.exists(DUEL_FOLDER)) {
                Files.createDirectories(DUEL_FOLDER);
            }

            // With no file yet, the spawn is cleared and save writes an object with no spawn in
            // it. The next load then finds the file and reads back no spawn.
            if (!Files.exists(DUEL_FILE)) {
                duelSpawn = null;
                save();

                ValdaRo.LOGGER.info(
                        "Created duel configuration file."
                );
                return;
            }

            String json = Files.readString(DUEL_FILE);

            DuelFileData data = GSON.fromJson(json, DuelFileData.class);

            // Gson returns null for an empty file, so that case keeps the current spawn instead of
            // throwing.
            if (data != null) {
                duelSpawn = data.duelSpawn;
            }

            ValdaRo.LOGGER.info(
                    "Loaded duel configuration."
            );

        } catch (Exception exception) {

            ValdaRo.LOGGER.error(
                    "Could not load duel configuration!",
                    exception
            );
        }
    }

    /**
     * Overwrites the whole file with the current spawn. I/O errors are logged, not thrown, so
     * callers such as setDuelSpawn carry on even when the write fails.
     */
    public static void save() {

        try {

            if (!Files.exists(DUEL_FOLDER)) {
                Files.createDirectories(DUEL_FOLDER);
            }

            DuelFileData data = new DuelFileData();
            data.duelSpawn = duelSpawn;

            Files.writeString(
                    DUEL_FILE,
                    GSON.toJson(data)
            );

        } catch (IOException exception) {

            ValdaRo.LOGGER.error(
                    "Could not save duel configuration!",
                    exception
            );
        }
    }

    /**
     * Captures the player's dimension id as text, plus exact position and facing. The text form is
     * parsed back into a dimension key when players are teleported.
     */
    public static void setDuelSpawn(ServerPlayer player) {

        duelSpawn = new DuelSpawn(

                player.serverLevel()
                        .dimension()
                        .location()
                        .toString(),

                player.getX(),
                player.getY(),
                player.getZ(),

                player.getYRot(),
                player.getXRot()

        );

        save();
    }

    public static boolean hasDuelSpawn() {
        return duelSpawn != null;
    }

    public static DuelSpawn getDuelSpawn() {
        return duelSpawn;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each sending its own message to
     * the sender: missing player, self-duel, sender busy, target busy, no spawn, then an existing
     * request for the target. Because requests are keyed by target, a second request to the same
     * player is refused until the first is answered or expires, even when it comes from a
     * different sender.
     */
    public static boolean sendRequest(
            ServerPlayer sender,
            ServerPlayer target
    ) {

        if (sender == null || target == null) {
            return false;
        }

        if (sender.getUUID().equals(target.getUUID())) {

            sender.sendSystemMessage(
                    Component.literal("§cYou cannot duel yourself.")
            );

            return false;
        }

        if (isInDuel(sender)) {

            sender.sendSystemMessage(
                    Component.literal("§cYou are already in a duel.")
            );

            return false;
        }

        if (isInDuel(target)) {

            sender.sendSystemMessage(
                    Component.literal("§cThat player is already in a duel.")
            );

            return false;
        }

        if (!hasDuelSpawn()) {

            sender.sendSystemMessage(
                    Component.literal("§cThe duel spawn has not been set.")
            );

            return false;
        }

        // Any stored request counts here, including one past its deadline that tick has not
        // removed yet.
        DuelRequest existing =
                REQUESTS.get(target.getUUID());

        if (existing != null) {

            sender.sendSystemMessage(
                    Component.literal(
                            "§cThat player already has a pending duel request."
                    )
            );

            return false;
        }

        // The deadline is in wall-clock milliseconds: a request sent at time T expires at T + 60 *
        // 1000. The long literal keeps the product in long arithmetic.
        int timeoutSeconds = 60;

        REQUESTS.put(

                target.getUUID(),

                new DuelRequest(

                        sender.getUUID(),

                        System.currentTimeMillis()
                                + (timeoutSeconds * 1000L)

                )

        );

        sender.sendSystemMessage(
                Component.literal(
                        "§aDuel request sent to §f"
                                + target.getName().getString() + "§a."
                )
        );

        target.sendSystemMessage(
                Component.literal(
                        "§e"
                                + sender.getName().getString()
                                + " §awants to duel you!"
                )
        );

        target.sendSystemMessage(
                Component.literal(
                        "§7Use §f/duel accept §7or §f/duel deny§7."
                )
        );

        return true;
    }

    /**
     * Removes the request first, so every outcome below, success or failure, uses it up and the
     * target must be invited again. The checks then repeat those of sendRequest against current
     * state, because either player may have entered a duel or logged out, or the spawn may have
     * been cleared, since the request was made.
     */
    public static boolean acceptRequest(ServerPlayer target) {

        DuelRequest request = REQUESTS.remove(target.getUUID());

        if (request == null) {

            target.sendSystemMessage(
                    Component.literal(
                            "§cYou don't have a pending duel request."
                    )
            );

            return false;
        }

        // Only a deadline strictly before now counts as expired. For example, a request with
        // expireTime 1000 that is accepted at time 1000 still goes through.
        if (request.expireTime < System.currentTimeMillis()) {

            target.sendSystemMessage(
                    Component.literal(
                            "§cThat duel request has expired."
                    )
            );

            return false;
        }

        MinecraftServer server = target.getServer();

        if (server == null) {
            return false;
        }

        // The requester is looked up by UUID because only the UUID is stored; null means they are
        // offline.
        ServerPlayer requester =
                server.getPlayerList()
                        .getPlayer(request.requester);

        if (requester == null) {

            target.sendSystemMessage(
                    Component.literal(
                            "§cThat player is no longer online."
                    )
            );

            return false;
        }

        if (isInDuel(target)) {

            target.sendSystemMessage(
                    Component.literal(
                            "§cYou are already in a duel."
                    )
            );

            return false;
        }

        if (isInDuel(requester)) {

            target.sendSystemMessage(
                    Component.literal(
                            "§cThat player is already in a duel."
                    )
            );

            return false;
        }

        if (!hasDuelSpawn()) {

            target.sendSystemMessage(
                    Component.literal(
                            "§cThe duel spawn has not been set."
                    )
            );

            return false;
        }

        // Both directions are written before teleporting, so isInDuel already holds for both
        // players when they arrive at the spawn.
        ACTIVE_DUELS.put(
                target.getUUID(),
                requester.getUUID()
        );

        ACTIVE_DUELS.put(
                requester.getUUID(),
                target.getUUID()
        );

        // Moves the requester first, then the target, both to the same stored spawn position.
        teleportToDuelSpawn(requester);
        teleportToDuelSpawn(target);

        broadcastDuelStart(requester, target);

        return true;
    }

    /**
     * Like acceptRequest, removes the request up front. The requester is told only when the server
     * and requester can be found. The target always gets a confirmation, and the call returns
     * true.
     */
    public static boolean denyRequest(ServerPlayer target) {

        DuelRequest request =
                REQUESTS.remove(target.getUUID());

        if (request == null) {

            target.sendSystemMessage(
                    Component.literal(
                            "§cYou don't have a pending duel request."
                    )
            );

            return false;
        }

        MinecraftServer server = target.getServer();

        if (server != null) {

            ServerPlayer requester =
                    server.getPlayerList()
                            .getPlayer(request.requester);

            if (requester != null) {

                requester.sendSystemMessage(
                        Component.literal(
                                "§cYour duel request was denied by §f"
                                        + target.getName().getString()
                        )
                );
            }
        }

        target.sendSystemMessage(
                Component.literal("§aDuel request denied.")
        );

        return true;
    }

    /**
     * Both overloads only check for a key in ACTIVE_DUELS. Because entries are mirrored, either
     * participant is found.
     */
    public static boolean isInDuel(
            ServerPlayer player
    ) {
        return isInDuel(player.getUUID());
    }

    public static boolean isInDuel(
            UUID uuid
    ) {
        return ACTIVE_DUELS.containsKey(uuid);
    }

    /**
     * Returns null when the player is not in a duel, the server is missing or the opponent is
     * offline, so callers must handle null.
     */
    public static ServerPlayer getOpponent(
            ServerPlayer player
    ) {

        UUID opponentUUID =
                ACTIVE_DUELS.get(player.getUUID());

        if (opponentUUID == null) {
            return null;
        }

        MinecraftServer server = player.getServer();

        if (server == null) {
            return null;
        }

        return server.getPlayerList().getPlayer(opponentUUID);
    }

    /**
     * Finds the winner as the loser's mapped partner and removes both mirrored entries before any
     * message is sent. If the winner is online, both players get personal messages and every
     * online player sees the announcement. Otherwise only the loser is told the duel ended. For a
     * player not in a duel it does nothing.
     */
    public static void finishDuel(ServerPlayer loser) {
        UUID loserUUID = loser.getUUID();
        UUID winnerUUID = ACTIVE_DUELS.get(loserUUID);

        if (winnerUUID == null) return;

        MinecraftServer server = loser.getServer();
        ServerPlayer winner = server == null ? null : server.getPlayerList().getPlayer(winnerUUID);

        ACTIVE_DUELS.remove(loserUUID);
        ACTIVE_DUELS.remove(winnerUUID);

        if (winner != null) {
            winner.sendSystemMessage(Component.literal("§6§lDUEL"));
            winner.sendSystemMessage(Component.literal("§aYou defeated §f" + loser.getName().getString() + "§a!"));
            loser.sendSystemMessage(Component.literal("§cYou lost the duel against §f" + winner.getName().getString() + "§c."));
            broadcast(server, "§6§lDUEL §f" + winner.getName().getString() + " §ahas defeated §f" + loser.getName().getString() + "§6!");
        } else {
            loser.sendSystemMessage(Component.literal("§cThe duel has ended."));
        }
    }

    /**
     * Removes the player's entry, then uses the returned opponent UUID to remove the mirrored one.
     * Only the opponent is messaged, and only if online; the player passed in receives nothing.
     */
    public static void cancelDuel(ServerPlayer player) {

        UUID uuid = player.getUUID();

        UUID opponent = ACTIVE_DUELS.remove(uuid);

        if (opponent != null) {
            ACTIVE_DUELS.remove(opponent);

            MinecraftServer server = player.getServer();

            if (server != null) {
                ServerPlayer opponentPlayer =
                        server.getPlayerList().getPlayer(opponent);

                if (opponentPlayer != null) {
                    opponentPlayer.sendSystemMessage(
                            Component.literal("§cThe duel has been cancelled.")
                    );
                }
            }
        }
    }

    /**
     * Returns false without moving the player when no spawn is set, the server is missing, the
     * stored dimension id does not parse or the server has no level for it. Returns true after the
     * teleport.
     */
    private static boolean teleportToDuelSpawn(
            ServerPlayer player
    ) {

        if (duelSpawn == null) {
            return false;
        }

        MinecraftServer server = player.getServer();

        if (server == null) {
            return false;
        }

        ResourceLocation dimensionId;

        // Parsing throws on a malformed id, for example one edited by hand in duel.json.
        try {
            dimensionId =
                    ResourceLocation.parse(duelSpawn.dimension);
        } catch (Exception exception) {
            return false;
        }

        ResourceKey<Level> dimensionKey =
                ResourceKey.create(
                        Registries.DIMENSION,
                        dimensionId
                );

        ServerLevel level =
                server.getLevel(dimensionKey);

        if (level == null) {
            return false;
        }

        player.teleportTo(

                level,

                duelSpawn.x,
                duelSpawn.y,
                duelSpawn.z,

                duelSpawn.yaw,
                duelSpawn.pitch

        );

        return true;
    }

    /**
     * Announces the duel to all online players through broadcast, then sends each fighter a
     * private cue. Nothing at all is sent when the server is missing.
     */
    private static void broadcastDuelStart(
            ServerPlayer playerOne,
            ServerPlayer playerTwo
    ) {

        MinecraftServer server = playerOne.getServer();

        if (server == null) {
            return;
        }

        broadcast(
                server,
                "§6§lDUEL §f"
                        + playerOne.getName().getString()
                        + " §6vs §f"
                        + playerTwo.getName().getString()
                        + " §6has started!"
        );

        playerOne.sendSystemMessage(
                Component.literal("§cFight!")
        );

        playerTwo.sendSystemMessage(
                Component.literal("§cFight!")
        );
    }

    /**
     * Runs on every server tick, so the early return keeps the usual case of no requests down to
     * one check. Requests whose deadline is at or before now are removed through the iterator,
     * which avoids a ConcurrentModificationException on the HashMap. Both players are told if they
     * are online.
     */
    public static void tick(
            MinecraftServer server
    ) {

        if (REQUESTS.isEmpty()) {
            return;
        }

        long now =
                System.currentTimeMillis();

        Iterator<
                Map.Entry<UUID, DuelRequest>
                > iterator =
                REQUESTS.entrySet().iterator();

        while (iterator.hasNext()) {

            Map.Entry<UUID, DuelRequest> entry =
                    iterator.next();

            DuelRequest request =
                    entry.getValue();

            if (request.expireTime <= now) {

                UUID targetUUID =
                        entry.getKey();

                ServerPlayer target =
                        server.getPlayerList()
                                .getPlayer(targetUUID);

                ServerPlayer requester =
                        server.getPlayerList()
                                .getPlayer(request.requester);

                if (target != null) {

                    target.sendSystemMessage(
                            Component.literal(
                                    "§7Your duel request has expired."
                            )
                    );
                }

                if (requester != null) {

                    requester.sendSystemMessage(
                            Component.literal(
                                    "§7Your duel request has expired."
                            )
                    );
                }

                // Offline players are skipped for messages, but their request is still removed.
                iterator.remove();
            }
        }
    }

    /**
     * Builds a separate Component from the same text for each online player.
     */
    private static void broadcast(
            MinecraftServer server,
            String message
    ) {

        if (server == null) {
            return;
        }

        for (
                ServerPlayer player :
                server.getPlayerList().getPlayers()
        ) {
            player.sendSystemMessage(
                    Component.literal(message)
            );
        }
    }

    /**
     * An immutable pair of the requester's UUID and an absolute expiry time in epoch milliseconds.
     */
    private static class DuelRequest {

        private final UUID requester;
        private final long expireTime;

        private DuelRequest(
                UUID requester,
                long expireTime
        ) {

            this.requester = requester;
            this.expireTime = expireTime;
        }
    }

    /**
     * The public no-argument constructor and plain fields let Gson build this class from
     * duel.json. Outside DuelManager, the fields can only be read through getters, so a spawn
     * cannot be changed in place.
     */
    public static class DuelSpawn {

        private String dimension;

        private double x;
        private double y;
        private double z;

        private float yaw;
        private float pitch;

        public DuelSpawn() {
        }

        public DuelSpawn(
                String dimension,
                double x,
                double y,
                double z,
                float yaw,
                float pitch
        ) {

            this.dimension = dimension;

            this.x = x;
            this.y = y;
            this.z = z;

            this.yaw = yaw;
            this.pitch = pitch;
        }

        public String getDimension() {
            return dimension;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }

        public float getYaw() {
            return yaw;
        }

        public float getPitch() {
            return pitch;
        }
    }

    /**
     * A wrapper that gives duel.json a single top-level duelSpawn key. With no spawn set, Gson by
     * default leaves the key out and writes an empty object.
     */
    private static class DuelFileData {

        private DuelSpawn duelSpawn;
    }
}
