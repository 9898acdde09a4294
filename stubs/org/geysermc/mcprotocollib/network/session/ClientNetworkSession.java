// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.network.session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import net.kyori.adventure.text.Component;

import org.geysermc.mcprotocollib.network.Session;
import org.geysermc.mcprotocollib.network.event.session.DisconnectedEvent;
import org.geysermc.mcprotocollib.network.event.session.SessionAdapter;
import org.geysermc.mcprotocollib.network.packet.Packet;
import org.geysermc.mcprotocollib.network.packet.PacketCodec;
import org.geysermc.mcprotocollib.protocol.MinecraftProtocol;
import org.geysermc.mcprotocollib.protocol.data.ProtocolState;
import org.geysermc.mcprotocollib.protocol.packet.common.clientbound.ClientboundDisconnectPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.ClientboundLoginPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.ClientboundStartConfigurationPacket;
import org.geysermc.mcprotocollib.protocol.packet.login.clientbound.ClientboundLoginFinishedPacket;

/**
 * A TCP connection to a server. The client introduces itself with its name; every packet the
 * server sends then reaches the listeners in order on the session's own reader thread. The
 * listeners hear of the end once: a kick, a failure or {@link #disconnect}.
 */
public final class ClientNetworkSession implements Session {
    private final String host;
    private final int port;
    private final InetSocketAddress bindAddress;
    private final MinecraftProtocol protocol;
    private final List<SessionAdapter> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean closed = new AtomicBoolean();
    private volatile Socket socket;
    private DataOutputStream out;

    public ClientNetworkSession(String host, int port, InetSocketAddress bindAddress, MinecraftProtocol protocol) {
        this.host = host;
        this.port = port;
        this.bindAddress = bindAddress;
        this.protocol = protocol;
    }

    public void addListener(SessionAdapter listener) {
        listeners.add(listener);
    }

    @Override
    public MinecraftProtocol getPacketProtocol() {
        return protocol;
    }

    @Override
    public boolean isConnected() {
        return socket != null && !closed.get();
    }

    /** Connects on the reader thread; with wait, returns once the socket is open or has failed. */
    public void connect(boolean wait) {
        CountDownLatch opened = new CountDownLatch(1);
        Thread t = new Thread(() -> run(opened), "session-" + protocol.getName());
        t.setDaemon(true);
        t.start();
        if (wait) {
            try {
                opened.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void run(CountDownLatch opened) {
        Socket s = new Socket();
        try {
            if (bindAddress != null) s.bind(bindAddress);
            s.connect(new InetSocketAddress(host, port), 10_000);
            synchronized (this) {
                if (closed.get()) {
                    s.close();
                    return;
                }
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                // The client sends only its name as one UTF string; the real library opens with
                // the Minecraft handshake and login-start packets.
                out.writeUTF(protocol.getName());
                out.flush();
                socket = s;
            }
            opened.countDown();
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (!closed.get()) {
                Packet p = PacketCodec.read(in);
                // A kick never reaches packetReceived here, while in the real library listeners
                // receive the disconnect packet too.
                if (p instanceof ClientboundDisconnectPacket d) {
                    close(s, d.getReason(), null);
                    return;
                }
                for (SessionAdapter l : listeners) l.packetReceived(this, p);
                if (p instanceof ClientboundLoginFinishedPacket || p instanceof ClientboundStartConfigurationPacket) {
                    protocol.setInboundState(ProtocolState.CONFIGURATION);
                } else if (p instanceof ClientboundLoginPacket) {
                    protocol.setInboundState(ProtocolState.GAME);
                }
            }
        } catch (Exception e) {
            close(s, Component.empty(), e);
        } finally {
            opened.countDown();
        }
    }

    @Override
    public synchronized void send(Packet packet) {
        if (out == null || closed.get()) return;
        try {
            PacketCodec.write(out, packet);
        } catch (IOException ignored) {
            // The reader thread sees the broken socket and ends the session.
        }
    }

    public void disconnect(String reason) {
        close(socket, Component.text(reason), null);
    }

    private void close(Socket s, Component reason, Throwable cause) {
        if (!closed.compareAndSet(false, true)) return;
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
        DisconnectedEvent e = new DisconnectedEvent(reason, cause);
        for (SessionAdapter l : listeners) l.disconnected(e);
    }
}
