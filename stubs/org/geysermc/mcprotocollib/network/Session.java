// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.network;

import org.geysermc.mcprotocollib.network.packet.Packet;
import org.geysermc.mcprotocollib.protocol.MinecraftProtocol;

/** One connection to a server. */
public interface Session {
    /**
     * The real Session also declares addListener and disconnect, among others.
     */
    void send(Packet packet);

    boolean isConnected();

    MinecraftProtocol getPacketProtocol();
}
