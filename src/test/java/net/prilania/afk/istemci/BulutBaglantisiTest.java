/*
 * Tests the cloud connection client against a fake service and a fake game server. It covers
 * signing in with a code, resuming with a token, logging out, refused codes and tokens, and
 * automatic reconnection. It also covers running, chatting with, configuring and stopping a cloud
 * account. The listener flattens every callback into one line in olay so that the tests can wait
 * for exact strings.
 */
package net.prilania.afk.istemci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import taklit.Kayit;
import taklit.OyunSunucusu;
import taklit.ServisSunucusu;

/** Bulut yolu, BulutBaglantisi üzerinden taklit servise karşı. */
class BulutBaglantisiTest {

    private final Kayit ag = new Kayit();
    private final Kayit olay = new Kayit();
    private OyunSunucusu oyun;
    private ServisSunucusu servis;
    private String adres;

    @BeforeEach
    void ac() throws Exception {
        oyun = new OyunSunucusu(0, Map.of(), ag);
        oyun.bulutHesaplari.addAll(List.of("bulut1", "bulut2"));
        // As the tests below use them: code 123456, the user Kemal, room for one running account
        // ("hesaplar 1", "hak-dolu"), the two accounts and the game port.
        servis = new ServisSunucusu(0, Map.of(), "123456", "Kemal", 1, List.of("bulut1", "bulut2"), oyun.port(), ag);
        servis.ac();
        adres = "ws://127.0.0.1:" + servis.getPort() + "/afk-api";
    }

    @AfterEach
    void kapat() throws Exception {
        servis.stop();
        oyun.kapat();
    }

    private BulutBaglantisi baglanti() {
        return new BulutBaglantisi(adres, new BulutBaglantisi.Dinleyici() {
            public void baglanti(boolean acik, String neden) { olay.accept("baglanti " + acik); }
            public void oturum(String ad, String yeniToken) { olay.accept("oturum " + ad + " " + yeniToken); }
            public void hesaplar(int hak, List<BulutBaglantisi.Hesap> l) { olay.accept("hesaplar " + hak + " " + l); }
            public void durum(String nick, String durum, String neden) { olay.accept("durum " + nick + " " + durum); }
            public void sohbet(String nick, String metin) { olay.accept("sohbet " + nick + " " + metin); }
            public void gecmis(String nick, List<String> satirlar) { olay.accept("gecmis " + nick + " " + satirlar); }
            public void hata(String kod, String mesaj) { olay.accept("hata " + kod + " " + mesaj); }
        });
    }

    @Test
    void kodlaBaglanirTokenlaDonerCikistaTokenGecersizOlur() {
        BulutBaglantisi b = baglanti();
        b.kodla("123456", "test");
        // The text after "oturum Kemal " is the new token, which is 32 characters long.
        String token = olay.bekle("oturum Kemal ").substring("oturum Kemal ".length());
        assertEquals(32, token.length());
        olay.bekle("hesaplar 1 [Hesap[nick=bulut1, durum=DURDU");
        b.kapat();

        olay.satirlar().clear();
        BulutBaglantisi ikinci = baglanti();
        ikinci.tokenla(token);
        // Resuming with a token reports the name with null as the new token, so the token held is
        // not replaced.
        olay.bekle("oturum Kemal null");
        olay.bekle("hesaplar 1 ");
        ikinci.cikis();

        // After cikis the same token is refused with oturum-gecersiz.
        baglanti().tokenla(token);
        olay.bekle("hata oturum-gecersiz");
    }

    @Test
    void yanlisKodVeCokDeneme() {
        BulutBaglantisi b = baglanti();
        // Each wrong code is answered before the next is sent. After three of them even the right
        // code gets cok-deneme, and no session is ever opened.
        for (int i = 1; i <= 3; i++) {
            b.kodla("000000", "test");
            int n = i;
            Kayit.bekle(() -> olay.say("hata kod-gecersiz") == n, () -> "olaylar: " + olay.satirlar());
        }
        b.kodla("123456", "test");
        olay.bekle("hata cok-deneme");
        assertEquals(0, olay.say("oturum "));
    }

    @Test
    void tokenlaYenidenBaglanirGecersizTokenlaDurur() throws Exception {
        BulutBaglantisi b = baglanti();
        b.kodla("123456", "test");
        String token = olay.bekle("oturum Kemal ").substring("oturum Kemal ".length());
        // Every connection is closed from the server side while the client still holds a valid
        // token.
        servis.getConnections().forEach(WebSocket::close);
        // Belirteç varken 5 sn sonra kendiliğinden bağlanır ve oturumu geri alır.
        Kayit.bekle(() -> olay.say("oturum Kemal") == 2, () -> "yeniden bağlanmadı: " + olay.satirlar());
        b.kapat();

        BulutBaglantisi gecersiz = baglanti();
        gecersiz.tokenla(token + "x");
        olay.bekle("hata oturum-gecersiz");
        // Counts the connections the service has seen. Six seconds, longer than the reconnect
        // delay, must then pass with no new one.
        long once = ag.say("[servis] bağlantı");
        servis.getConnections().forEach(WebSocket::close);
        Thread.sleep(6_000);
        assertEquals(once, ag.say("[servis] bağlantı"), "geçersiz oturumla yeniden denenmez");
    }

    @Test
    void bulutHesabiCalisirYazarAyarlanirDurur() {
        BulutBaglantisi b = baglanti();
        b.kodla("123456", "test");
        olay.bekle("hesaplar 1 ");
        b.baslat("bulut1");
        olay.bekle("durum bulut1 OYUNDA");
        b.baslat("bulut2");
        // With room for one account and bulut1 running, starting bulut2 is refused.
        olay.bekle("hata hak-dolu");
        olay.bekle("sohbet bulut1 Ronin SMP'e girdi");
        b.yaz("bulut1", "/afkdurum");
        olay.bekle("sohbet bulut1 bulut1 smp sunucusunda AFK");
        b.yaz("bulut1", "/op bulut1");
        // The service refuses /op, and the zero count in the game log confirms that it never
        // reached the game server.
        olay.bekle("hata komut-yasak Bu komut bulutta kullanılamaz: /op");
        b.yaz("bulut1", "selam");
        olay.bekle("sohbet bulut1 <bulut1> selam");
        assertEquals(0, ag.say("bulut1 /op"));
        // The expected line shows what the arguments become: mob=false, sim=4, gorus=6.
        b.ayar("bulut1", false, 4, 6);
        olay.bekle("Hesap[nick=bulut1, durum=OYUNDA, neden=, mob=false, sim=4, gorus=6, calissin=true]");
        b.gecmis("bulut1");
        // History returns the account's earlier lines in the order they happened.
        olay.bekle("gecmis bulut1 [bulut1 oyuna katıldı, Ronin SMP'e girdi, bulut1 smp sunucusunda AFK");
        b.durdur("bulut1");
        olay.bekle("durum bulut1 DURDU");
        ag.bekle("bulut1 ayrıldı");
    }

    @Test
    void bulutTestKonsoldan() throws Exception {
        Kayit cikti = new Kayit();
        // Runs BulutTest in its own process with the address, the code, the account and 2. It must
        // exit with 0 within 40 seconds after printing each step.
        Process p = cikti.surec(BulutTest.class.getName(), List.of(adres, "123456", "bulut1", "2"));
        assertTrue(p.waitFor(40, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        cikti.bekle("oturum ad=Kemal token=32 karakter");
        cikti.bekle("durum bulut1 OYUNDA");
        cikti.bekle("HATA komut-yasak: Bu komut bulutta kullanılamaz: /op");
        cikti.bekle("gecmis bulut1 ");
        cikti.bekle("token ile oturum: Kemal");
        cikti.bekle("token ile liste: hak=1 2 hesap");
        cikti.bekle("bitti");
        ag.bekle("bulut1 ayrıldı");
    }
}
