// Stand-in for Minecraft 1.21.1: starts the stand-in server in the working folder and feeds it the
// console lines read from standard input, until "stop" or the end of input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = MinecraftServer.start(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        for (String line; (line = console.readLine()) != null; ) {
            if (!server.handleConsoleInput(line)) {
                return;
            }
        }

        server.stop();
    }
}
