// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.level;

import org.geysermc.mcprotocollib.network.packet.Packet;

public final class ServerboundChunkBatchReceivedPacket implements Packet {
    private final float desiredChunksPerTick;

    public ServerboundChunkBatchReceivedPacket(float desiredChunksPerTick) {
        this.desiredChunksPerTick = desiredChunksPerTick;
    }

    public float getDesiredChunksPerTick() {
        return desiredChunksPerTick;
    }
}
