// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.entity.player;

import java.util.List;

import org.geysermc.mcprotocollib.network.packet.Packet;
import org.geysermc.mcprotocollib.protocol.data.game.entity.player.PositionElement;
import org.geysermc.mcprotocollib.protocol.data.game.entity.player.Vector3d;

/**
 * Lacks the delta-movement vector that the MCProtocolLib packet carries beside position and
 * rotation.
 */
public final class ClientboundPlayerPositionPacket implements Packet {
    private final int id;
    private final Vector3d position;
    private final float yRot;
    private final float xRot;
    private final List<PositionElement> relatives;

    public ClientboundPlayerPositionPacket(int id, Vector3d position, float yRot, float xRot, List<PositionElement> relatives) {
        this.id = id;
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
        this.relatives = relatives;
    }

    public int getId() {
        return id;
    }

    public Vector3d getPosition() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public List<PositionElement> getRelatives() {
        return relatives;
    }
}
