/*
 * Checks that YerelOnay.iste returns an error text containing ulaşılamadı when bulut.adres points
 * at a port where nothing listens.
 */
package net.prilania.afk.istemci;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YerelOnayTest {

    @TempDir
    Path klasor;

    @Test
    void servisYoksaHataMetniDoner() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, which is closed again before iste tries
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("roninafk.klasor", klasor.toString());
        Depo.ac().yaz("bulut.adres", "ws://127.0.0.1:" + port + "/afk-api");
        String hata = YerelOnay.iste("ali", "gizli");
        assertTrue(hata != null && hata.contains("ulaşılamadı"), hata);
    }
}
