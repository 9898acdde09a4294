// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.login.clientbound;

import org.geysermc.mcprotocollib.network.packet.Packet;

/**
 * MCProtocolLib's version carries the player's game profile.
 */
public final class ClientboundLoginFinishedPacket implements Packet {
    public ClientboundLoginFinishedPacket() {
    }
}
