// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.common.clientbound;

import net.kyori.adventure.text.Component;

import org.geysermc.mcprotocollib.network.packet.Packet;

/** A kick: the session closes with this reason. */
public final class ClientboundDisconnectPacket implements Packet {
    private final Component reason;

    public ClientboundDisconnectPacket(Component reason) {
        this.reason = reason;
    }

    public Component getReason() {
        return reason;
    }
}
