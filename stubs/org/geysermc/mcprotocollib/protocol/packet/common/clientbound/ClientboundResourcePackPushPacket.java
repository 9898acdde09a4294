// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.common.clientbound;

import java.util.UUID;

import org.geysermc.mcprotocollib.network.packet.Packet;

public final class ClientboundResourcePackPushPacket implements Packet {
    /**
     * The real packet also carries the pack's url and hash.
     */
    private final UUID id;

    public ClientboundResourcePackPushPacket(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }
}
