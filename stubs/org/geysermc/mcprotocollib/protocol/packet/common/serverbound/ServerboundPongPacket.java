// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.common.serverbound;

import org.geysermc.mcprotocollib.network.packet.Packet;

public final class ServerboundPongPacket implements Packet {
    private final int id;

    public ServerboundPongPacket(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
