// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound;

import org.geysermc.mcprotocollib.network.packet.Packet;
import org.geysermc.mcprotocollib.protocol.data.game.ClientCommand;

public final class ServerboundClientCommandPacket implements Packet {
    private final ClientCommand request;

    public ServerboundClientCommandPacket(ClientCommand request) {
        this.request = request;
    }

    public ClientCommand getRequest() {
        return request;
    }
}
