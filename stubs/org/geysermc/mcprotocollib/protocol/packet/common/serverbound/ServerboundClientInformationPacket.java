// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.protocol.packet.common.serverbound;

import java.util.List;

import org.geysermc.mcprotocollib.network.packet.Packet;
import org.geysermc.mcprotocollib.protocol.data.game.entity.player.HandPreference;
import org.geysermc.mcprotocollib.protocol.data.game.setting.ChatVisibility;
import org.geysermc.mcprotocollib.protocol.data.game.setting.ParticleStatus;

public final class ServerboundClientInformationPacket implements Packet {
    private final String locale;
    private final int renderDistance;
    private final ChatVisibility chatVisibility;
    private final boolean useChatColors;
    private final List<String> skinParts;
    private final HandPreference mainHand;
    private final boolean textFilteringEnabled;
    private final boolean allowsListing;
    private final ParticleStatus particleStatus;

    public ServerboundClientInformationPacket(String locale, int renderDistance, ChatVisibility chatVisibility, boolean useChatColors, List<String> skinParts, HandPreference mainHand, boolean textFilteringEnabled, boolean allowsListing, ParticleStatus particleStatus) {
        this.locale = locale;
        this.renderDistance = renderDistance;
        this.chatVisibility = chatVisibility;
        this.useChatColors = useChatColors;
        this.skinParts = skinParts;
        this.mainHand = mainHand;
        this.textFilteringEnabled = textFilteringEnabled;
        this.allowsListing = allowsListing;
        this.particleStatus = particleStatus;
    }

    /**
     * Only this getter exists here; the real packet exposes every field.
     */
    public int getRenderDistance() {
        return renderDistance;
    }
}
