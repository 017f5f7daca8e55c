// Stand-in for NeoForge's side marker: the physical side, the game client or a dedicated server,
// that a class is meant for.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
