/*
 * Checks what a bot reports when nothing listens on its port: BAGLANIYOR first, then KOPTU with
 * the ConnectException text as the reason, and nothing else.
 */
package net.prilania.afk.cekirdek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class BotTest {

    @Test
    void baglanamayinca() throws Exception {
        int port;
        // Binds a free port and releases it at once, so the bot's later connection attempt almost
        // certainly finds it closed.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        List<String> durumlar = new CopyOnWriteArrayList<>();
        Bot bot = new Bot(new Bot.Ayar("127.0.0.1", port, "ali", null, 2, null, null, false),
                new Bot.Dinleyici() {
                    @Override public void durum(Bot b, Bot.Durum d, String neden) { durumlar.add(d + " " + neden); }
                });
        bot.baslat();
        // Polls for up to five seconds (50 × 100 ms) for the failure to be reported.
        for (int i = 0; i < 50 && bot.durum() != Bot.Durum.KOPTU; i++) Thread.sleep(100);
        assertEquals(Bot.Durum.KOPTU, bot.durum());
        assertTrue(bot.sonNeden().contains("ConnectException"), bot.sonNeden());
        assertEquals(List.of("BAGLANIYOR ", "KOPTU " + bot.sonNeden()), durumlar);
        bot.durdur();
    }
}
