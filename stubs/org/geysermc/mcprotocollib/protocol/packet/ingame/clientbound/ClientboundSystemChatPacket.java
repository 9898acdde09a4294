// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound;

import net.kyori.adventure.text.Component;

import org.geysermc.mcprotocollib.network.packet.Packet;

public final class ClientboundSystemChatPacket implements Packet {
    private final Component content;
    private final boolean overlay;

    public ClientboundSystemChatPacket(Component content, boolean overlay) {
        this.content = content;
        this.overlay = overlay;
    }

    public Component getContent() {
        return content;
    }

    public boolean isOverlay() {
        return overlay;
    }
}
