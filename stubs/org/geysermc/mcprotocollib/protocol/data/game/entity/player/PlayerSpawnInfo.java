// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.data.game.entity.player;

import net.kyori.adventure.key.Key;

/** The world a player is in, and its hashed seed. */
public final class PlayerSpawnInfo {
    /**
     * The real class carries much more, such as the game mode.
     */
    private final Key worldName;
    private final long hashedSeed;

    public PlayerSpawnInfo(Key worldName, long hashedSeed) {
        this.worldName = worldName;
        this.hashedSeed = hashedSeed;
    }

    public Key getWorldName() {
        return worldName;
    }

    public long getHashedSeed() {
        return hashedSeed;
    }
}
