// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.common.clientbound;

import net.kyori.adventure.key.Key;

import org.geysermc.mcprotocollib.network.packet.Packet;

public final class ClientboundCustomPayloadPacket implements Packet {
    private final Key channel;
    private final byte[] data;

    public ClientboundCustomPayloadPacket(Key channel, byte[] data) {
        this.channel = channel;
        this.data = data;
    }

    public Key getChannel() {
        return channel;
    }

    public byte[] getData() {
        return data;
    }
}
