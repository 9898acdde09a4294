// Stand-in (stubs/) for the Minecraft protocol library that Bot imports, which no registry here serves:
// only the members Bot and the game stand-in use, over a simple TCP format of its own (PacketCodec).
package org.geysermc.mcprotocollib.network.factory;

import java.net.InetSocketAddress;

import org.geysermc.mcprotocollib.network.session.ClientNetworkSession;
import org.geysermc.mcprotocollib.protocol.MinecraftProtocol;

/** Builds a client session: the address, the protocol and an optional local address to bind. */
public final class ClientNetworkSessionFactory {
    private String host;
    private int port;
    private MinecraftProtocol protocol;
    private InetSocketAddress bindAddress;

    private ClientNetworkSessionFactory() {
    }

    public static ClientNetworkSessionFactory factory() {
        return new ClientNetworkSessionFactory();
    }

    public ClientNetworkSessionFactory setAddress(String host, int port) {
        this.host = host;
        this.port = port;
        return this;
    }

    public ClientNetworkSessionFactory setProtocol(MinecraftProtocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public ClientNetworkSessionFactory setBindSocketAddress(InetSocketAddress bindAddress) {
        this.bindAddress = bindAddress;
        return this;
    }

    public ClientNetworkSession create() {
        return new ClientNetworkSession(host, port, bindAddress, protocol);
    }
}
