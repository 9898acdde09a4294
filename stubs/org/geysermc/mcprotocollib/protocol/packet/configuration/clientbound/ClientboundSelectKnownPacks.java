// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.configuration.clientbound;

import java.util.List;

import org.geysermc.mcprotocollib.network.packet.Packet;

/**
 * Packs are plain strings here; MCProtocolLib uses KnownPack entries.
 */
public final class ClientboundSelectKnownPacks implements Packet {
    private final List<String> knownPacks;

    public ClientboundSelectKnownPacks(List<String> knownPacks) {
        this.knownPacks = knownPacks;
    }

    public List<String> getKnownPacks() {
        return knownPacks;
    }
}
