// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.level;

import org.geysermc.mcprotocollib.network.packet.Packet;

/**
 * MCProtocolLib's packet holds only the teleport id; coordinates and rotation are extra here.
 */
public final class ServerboundAcceptTeleportationPacket implements Packet {
    private final int id;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public ServerboundAcceptTeleportationPacket(int id, double x, double y, double z, float yaw, float pitch) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public int getId() {
        return id;
    }
}
