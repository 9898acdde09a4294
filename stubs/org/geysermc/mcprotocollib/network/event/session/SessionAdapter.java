// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.network.event.session;

import org.geysermc.mcprotocollib.network.Session;
import org.geysermc.mcprotocollib.network.packet.Packet;

/** Session events; every method does nothing unless overridden. */
public abstract class SessionAdapter {
    /**
     * The real adapter has more hooks, such as connected and packetSent.
     */
    public void packetReceived(Session session, Packet packet) {
    }

    public void disconnected(DisconnectedEvent event) {
    }
}
