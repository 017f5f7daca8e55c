// Stand-in for NeoForge 21.1: the game event bus. The stand-in server builds a new one each time it
// starts, so a restart within one JVM starts without the handlers of the last run.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {

    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
