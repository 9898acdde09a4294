// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.network.event.session;

import net.kyori.adventure.text.Component;

/** The end of a session: the server's kick reason (empty on a failure) and the exception, if any. */
public final class DisconnectedEvent {
    /**
     * Unlike the real event, this one holds no session.
     */
    private final Component reason;
    private final Throwable cause;

    public DisconnectedEvent(Component reason, Throwable cause) {
        this.reason = reason;
        this.cause = cause;
    }

    public Component getReason() {
        return reason;
    }

    public Throwable getCause() {
        return cause;
    }
}
