/*
 * Drives real Bot instances against an in-process fake game server and checks the rules they
 * follow: logging in, moving from the lobby to a target server, handling in-game events,
 * reconnecting after a kick and giving up after repeated drops. Each test watches two streams: ag
 * holds what the server saw and olay holds what the bot reported through its listener, and the
 * assertions wait for exact lines in either one. The server starts on a free port and knows one
 * account, ali, with the password gizli.
 */
package net.prilania.afk.cekirdek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import taklit.Kayit;
import taklit.OyunSunucusu;

/** Bot'un kuralları, taklit oyun ağına karşı. */
class BotAgTest {

    /**
     * Lines logged by the fake server, such as typed commands, sent settings and connections.
     */
    private final Kayit ag = new Kayit();
    /**
     * Lines the bot's listener emits, each starting with the bot's nick and the kind of event.
     */
    private final Kayit olay = new Kayit();
    private OyunSunucusu sunucu;

    @BeforeEach
    void ac() throws Exception {
        sunucu = new OyunSunucusu(0, Map.of("ali", "gizli"), ag);
    }

    @AfterEach
    void kapat() {
        sunucu.kapat();
    }

    /**
     * Builds and starts a bot with view distance 3, which shows up in the server log as "görüş 3".
     * Each listener callback is flattened to "nick kind text" so that the tests can wait for exact
     * strings.
     */
    private Bot bot(String nick, String sifre, String gecis, boolean yeniden) {
        Bot b = new Bot(new Bot.Ayar("127.0.0.1", sunucu.port(), nick, null, 3, sifre, gecis, yeniden),
                new Bot.Dinleyici() {
                    @Override public void durum(Bot b, Bot.Durum d, String neden) { olay.accept(b.nick() + " durum " + d + " " + neden); }
                    @Override public void sohbet(Bot b, String m) { olay.accept(b.nick() + " sohbet " + m); }
                    @Override public void bilgi(Bot b, String m) { olay.accept(b.nick() + " bilgi " + m); }
                    @Override public void konum(Bot b, String o) { olay.accept(b.nick() + " konum " + o); }
                });
        b.baslat();
        return b;
    }

    @Test
    void giristenLobiyeOradanHedefe() {
        bot("ali", "gizli", "afkgit smp", false);
        olay.bekle("ali bilgi Lobiye girdi, Ronin SMP'e geçiliyor");
        olay.bekle("ali konum Ronin SMP  ·  Dünya 0, 64, 0");
        // Even though the bot passes through several phases, the login and switch commands are
        // each sent only once.
        assertEquals(1, ag.say("ali /login gizli"), "/login bir kez yazılır");
        assertEquals(1, ag.say("ali /afkgit smp"));
        // Her yapılandırma fazında (giriş, lobi, smp) ayarlar yeniden gider.
        assertEquals(3, ag.say("ali görüş 3"));
        assertEquals(3, ag.say("ali kaynak paketi"));
        ag.bekle("ali kaynak paketi SUCCESSFULLY_LOADED");
    }

    @Test
    void egikCizgiyleYazilanGecisKomutuDaGecirir() {
        // The switch command is given here with a leading slash and must still be sent exactly
        // once as "/afkgit genpvp".
        bot("veli", null, "/afkgit genpvp", false);
        olay.bekle("veli bilgi GenPvP'e girdi");
        assertEquals(1, ag.say("veli /afkgit genpvp"));
    }

    @Test
    void oyundakiOlaylar() {
        Bot b = bot("veli", null, null, false);
        olay.bekle("veli bilgi Ronin SMP'e girdi");
        b.yaz("/spawn");
        olay.bekle("veli bilgi Işınlandı: Dünya 1000, 64, 0");
        ag.bekle("veli ışınlanma onayı 2");
        b.yaz("/kill");
        ag.bekle("veli PERFORM_RESPAWN");
        olay.bekle("veli bilgi Konum: Dünya 0, 64, 0");
        b.yaz("/afk");
        olay.bekle("veli bilgi AFK alanındasın");
        olay.bekle("veli bilgi AFK");
        b.yaz("/op veli");
        olay.bekle("veli sohbet Bilinmeyen ya da eksik komut.");
        b.yaz("selam");
        olay.bekle("veli sohbet <veli> selam");
        b.durdur();
        assertEquals(Bot.Durum.DURDU, b.durum());
    }

    @Test
    void atilincaYenidenBaglanirAmaDogrulamadaVeZatenBagliykenDurur() throws Exception {
        Bot a = bot("ayse", null, null, true);
        Bot v = bot("veli", null, null, true);
        Bot c = bot("can", null, null, true);
        olay.bekle("ayse durum OYUNDA");
        olay.bekle("veli durum OYUNDA");
        olay.bekle("can durum OYUNDA");
        // Differs from the online veli only in letter case and is refused with "Bu hesap şu an
        // oyunda.".
        Bot ikinci = bot("Veli", null, null, true);
        olay.bekle("Veli durum KOPTU Bu hesap şu an oyunda.");
        sunucu.komut("at veli Bot doğrulamasını geçemedin");
        olay.bekle("veli durum KOPTU Bot doğrulamasına takıldı.");
        sunucu.komut("at ayse Sunucu yeniden başlıyor");
        sunucu.komut("at can Sunucu yeniden başlıyor");
        olay.bekle("ayse durum KOPTU Sunucu yeniden başlıyor");
        // Timing starts after ayse's kick is seen, and ayse's automatic reconnect must arrive
        // between 9.5 and 12 seconds later.
        long once = System.currentTimeMillis();
        olay.bekle("can durum KOPTU Sunucu yeniden başlıyor");
        // Kullanıcı biraz sonra elle yeniden başlatınca bekleyen yeniden bağlanma iptal olur.
        ag.bekle("can ayrıldı");
        Thread.sleep(500);
        // Restarting can by hand while its automatic reconnect is pending cancels that reconnect,
        // so can ends with exactly two connections rather than three.
        c.baslat();
        Kayit.bekle(() -> ag.say("ayse bağlandı") == 2, () -> "yeniden bağlanmadı: " + olay.satirlar());
        long bekleme = System.currentTimeMillis() - once;
        assertTrue(bekleme > 9_500 && bekleme < 12_000, "ilk bekleme 10 sn: " + bekleme);
        Kayit.bekle(() -> a.durum() == Bot.Durum.OYUNDA, () -> "oyuna dönmedi");
        Thread.sleep(1_000);
        assertEquals(Bot.Durum.OYUNDA, c.durum());
        assertEquals(2, ag.say("can bağlandı"));
        assertEquals(Bot.Durum.KOPTU, v.durum());
        assertEquals(Bot.Durum.KOPTU, ikinci.durum());
        // veli was kicked for failing the bot check, and neither that reason nor "already online"
        // triggers a retry.
        assertEquals(1, ag.say("veli bağlandı"), "doğrulamada ve zaten bağlıyken yeniden denenmez");
    }

    @Test
    void hedeftenUcKezDusunceLobideKalir() {
        bot("ali", "gizli", "afkgit skyblock", false);
        // Each round waits for the arrival, clears the old events so the next wait sees only fresh
        // lines, and then has the server send ali back to the lobby.
        for (int i = 1; i <= 3; i++) {
            olay.bekle("ali bilgi Skyblock'e girdi");
            olay.satirlar().clear();
            sunucu.komut("lobi ali");
            olay.bekle("ali bilgi Lobiye girdi");
        }
        // After the third drop the bot stops retrying and stays in the lobby, so the switch
        // command was sent exactly three times.
        olay.bekle("ali bilgi Skyblock'den 10 dakikada 3 kez atıldı, tekrar denenmiyor.");
        assertEquals(3, ag.say("ali /afkgit skyblock"));
    }
}
