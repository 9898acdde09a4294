// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound;

import java.util.BitSet;

import org.geysermc.mcprotocollib.network.packet.Packet;

/**
 * Only the message is readable here; MCProtocolLib gives getters for every field.
 */
public final class ServerboundChatPacket implements Packet {
    private final String message;
    private final long timeStamp;
    private final long salt;
    private final byte[] signature;
    private final int offset;
    private final BitSet acknowledgedMessages;
    private final int checksum;

    public ServerboundChatPacket(String message, long timeStamp, long salt, byte[] signature, int offset, BitSet acknowledgedMessages, int checksum) {
        this.message = message;
        this.timeStamp = timeStamp;
        this.salt = salt;
        this.signature = signature;
        this.offset = offset;
        this.acknowledgedMessages = acknowledgedMessages;
        this.checksum = checksum;
    }

    public String getMessage() {
        return message;
    }
}
