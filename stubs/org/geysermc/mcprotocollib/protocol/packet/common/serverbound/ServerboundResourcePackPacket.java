// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.common.serverbound;

import java.util.UUID;

import org.geysermc.mcprotocollib.network.packet.Packet;
import org.geysermc.mcprotocollib.protocol.data.game.ResourcePackStatus;

/**
 * Carries no getId, which the MCProtocolLib packet offers alongside getStatus.
 */
public final class ServerboundResourcePackPacket implements Packet {
    private final UUID id;
    private final ResourcePackStatus status;

    public ServerboundResourcePackPacket(UUID id, ResourcePackStatus status) {
        this.id = id;
        this.status = status;
    }

    public ResourcePackStatus getStatus() {
        return status;
    }
}
