// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol;

import org.geysermc.mcprotocollib.protocol.data.ProtocolState;

/** The player's name and the state of what the server sends. */
public final class MinecraftProtocol {
    private final String name;
    private volatile ProtocolState inboundState = ProtocolState.LOGIN;

    public MinecraftProtocol(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ProtocolState getInboundState() {
        return inboundState;
    }

    public void setInboundState(ProtocolState inboundState) {
        this.inboundState = inboundState;
    }
}
