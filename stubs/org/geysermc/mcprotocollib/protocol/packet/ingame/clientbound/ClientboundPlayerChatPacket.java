// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound;

import net.kyori.adventure.text.Component;

import org.geysermc.mcprotocollib.network.packet.Packet;

/**
 * Lacks the sender, signature, index, chat type and filter fields the MCProtocolLib packet
 * carries.
 */
public final class ClientboundPlayerChatPacket implements Packet {
    private final String content;
    private final Component unsignedContent;
    private final Component name;

    public ClientboundPlayerChatPacket(String content, Component unsignedContent, Component name) {
        this.content = content;
        this.unsignedContent = unsignedContent;
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public Component getUnsignedContent() {
        return unsignedContent;
    }

    public Component getName() {
        return name;
    }
}
