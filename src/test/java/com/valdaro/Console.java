package com.valdaro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Boots the mod through the stand-in server, in the test working folder (target/test-run), before
 * a test class's tests, and types console lines into it as a server owner or a player would.
 */
final class Console implements BeforeAllCallback, AfterAllCallback {

    static final Path CONFIG = Path.of("config", "valdaro");

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Map<String, String> files;
    private MinecraftServer server;

    /**
     * A first start: no config/valdaro yet.
     */
    Console() {
        this(Map.of());
    }

    /**
     * A start that finds only these files in config/valdaro, as an earlier run left them.
     */
    Console(Map<String, String> files) {
        this.files = files;
    }

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        if (Files.exists(CONFIG)) {
            try (Stream<Path> existing = Files.walk(CONFIG)) {
                existing.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }

        Files.createDirectories(CONFIG);

        for (Map.Entry<String, String> file : files.entrySet()) {
            Files.createDirectories(CONFIG.resolve(file.getKey()).getParent());
            Files.writeString(CONFIG.resolve(file.getKey()), file.getValue());
        }

        start();
    }

    @Override
    public void afterAll(ExtensionContext context) throws Exception {
        server.stop();
    }

    private void start() throws Exception {
        server = MinecraftServer.start(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /**
     * Runs the lines and returns what the server printed meanwhile.
     */
    String run(String... lines) throws InterruptedException {
        int start = output.size();

        for (String line : lines) {
            server.handleConsoleInput(line);
        }

        byte[] all = output.toByteArray();
        return new String(all, start, all.length - start, StandardCharsets.UTF_8);
    }

    /**
     * Runs the lines and checks that what was printed holds every expected text; returns it.
     */
    String expect(String lines, String... expected) throws InterruptedException {
        String printed = run(lines.split("\n"));

        for (String text : expected) {
            assertTrue(printed.contains(text), "expected \"" + text + "\" in:\n" + printed);
        }

        return printed;
    }

    void expectNot(String lines, String unexpected) throws InterruptedException {
        String printed = run(lines.split("\n"));
        assertFalse(printed.contains(unexpected), "did not expect \"" + unexpected + "\" in:\n" + printed);
    }

    /**
     * Stops the server, as the owner would, and starts it again in the same folder.
     */
    void restart() throws Exception {
        server.stop();
        start();
    }

    /**
     * Edits keys of config.json, as the owner would by hand, and restarts so they take effect.
     */
    void configure(Map<String, Object> values) throws Exception {
        Path file = CONFIG.resolve("config.json");
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        values.forEach((key, value) -> json.add(key, new Gson().toJsonTree(value)));
        Files.writeString(file, json.toString());
        restart();
    }

    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }
}
