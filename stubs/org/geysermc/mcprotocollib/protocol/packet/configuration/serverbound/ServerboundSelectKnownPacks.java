// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.configuration.serverbound;

import java.util.List;

import org.geysermc.mcprotocollib.network.packet.Packet;

/**
 * Strings and no getter here; MCProtocolLib holds KnownPack entries.
 */
public final class ServerboundSelectKnownPacks implements Packet {
    private final List<String> knownPacks;

    public ServerboundSelectKnownPacks(List<String> knownPacks) {
        this.knownPacks = knownPacks;
    }
}
