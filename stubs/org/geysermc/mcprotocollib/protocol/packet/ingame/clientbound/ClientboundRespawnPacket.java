// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound;

import org.geysermc.mcprotocollib.network.packet.Packet;
import org.geysermc.mcprotocollib.protocol.data.game.entity.player.PlayerSpawnInfo;

/**
 * Lacks the keep-metadata and keep-attribute flags of the MCProtocolLib packet.
 */
public final class ClientboundRespawnPacket implements Packet {
    private final PlayerSpawnInfo commonPlayerSpawnInfo;

    public ClientboundRespawnPacket(PlayerSpawnInfo commonPlayerSpawnInfo) {
        this.commonPlayerSpawnInfo = commonPlayerSpawnInfo;
    }

    public PlayerSpawnInfo getCommonPlayerSpawnInfo() {
        return commonPlayerSpawnInfo;
    }
}
