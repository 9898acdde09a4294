// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound;

import net.kyori.adventure.text.Component;

import org.geysermc.mcprotocollib.network.packet.Packet;

/**
 * Lacks the chat type and target name the MCProtocolLib packet also carries.
 */
public final class ClientboundDisguisedChatPacket implements Packet {
    private final Component message;
    private final Component name;

    public ClientboundDisguisedChatPacket(Component message, Component name) {
        this.message = message;
        this.name = name;
    }

    public Component getMessage() {
        return message;
    }

    public Component getName() {
        return name;
    }
}
