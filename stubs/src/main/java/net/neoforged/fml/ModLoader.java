// Stand-in for NeoForge's loader (FML): finds the mods on the classpath the way the loader does:
// each classpath root holding META-INF/neoforge.mods.toml is scanned for the class annotated @Mod,
// constructed with the mod event bus, and for classes annotated @EventBusSubscriber, registered on
// the bus the annotation names. The stand-in runs its players' clients in the server's process, as
// the game client runs its own server, so subscribers for either side (Dist) are registered.
package net.neoforged.fml;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

public final class ModLoader {

    private ModLoader() {
    }

    public static void loadMods(IEventBus modBus) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            URI uri = url.toURI();

            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // Opened by an earlier start.
                }
            }

            Path root = Path.of(uri).getParent().getParent();
            List<Class<?>> classes;

            try (Stream<Path> files = Files.walk(root)) {
                classes = files.map(file -> root.relativize(file).toString())
                        .filter(name -> name.endsWith(".class") && !name.contains("-info"))
                        .<Class<?>>map(name -> load(loader, name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.')))
                        .toList();
            }

            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(Mod.class)) {
                    type.getConstructor(IEventBus.class).newInstance(modBus);
                }
            }

            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);

                if (subscriber != null) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                }
            }
        }
    }

    private static Class<?> load(ClassLoader loader, String name) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
