// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.player;

import org.geysermc.mcprotocollib.network.packet.Packet;

/**
 * No getters here, unlike MCProtocolLib, so receivers can't read the position or flags.
 */
public final class ServerboundMovePlayerPosRotPacket implements Packet {
    private final boolean onGround;
    private final boolean horizontalCollision;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public ServerboundMovePlayerPosRotPacket(boolean onGround, boolean horizontalCollision, double x, double y, double z, float yaw, float pitch) {
        this.onGround = onGround;
        this.horizontalCollision = horizontalCollision;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
