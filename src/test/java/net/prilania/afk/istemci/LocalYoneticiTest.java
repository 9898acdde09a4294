/*
 * Starts a game server and a service server that both know the account ali with password gizli and
 * log into the shared ag record, points the stored bulut.adres setting at the service, then starts
 * LocalYonetici for ali with the wrong password yanlis. The listener's durum events go to olay,
 * where the test waits for KOPTU with the rejection text.
 */
package net.prilania.afk.istemci;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import taklit.Kayit;
import taklit.OyunSunucusu;
import taklit.ServisSunucusu;

class LocalYoneticiTest {

    @TempDir
    Path klasor;

    private final Kayit ag = new Kayit();
    private final Kayit olay = new Kayit();
    private OyunSunucusu oyun;
    private ServisSunucusu servis;

    /**
     * Both servers must have been created by the test, as no null check guards these calls.
     */
    @AfterEach
    void kapat() throws Exception {
        servis.stop();
        oyun.kapat();
    }

    @Test
    void onaylanmayanHesapBaglanmadanDurur() throws Exception {
        oyun = new OyunSunucusu(0, Map.of("ali", "gizli"), ag);
        servis = new ServisSunucusu(0, Map.of("ali", "gizli"), null, "demo", 1, List.of(), oyun.port(), ag);
        servis.ac();
        System.setProperty("roninafk.klasor", klasor.toString());
        Depo.ac().yaz("bulut.adres", "ws://127.0.0.1:" + servis.getPort() + "/afk-api");
        LocalYonetici y = new LocalYonetici(new LocalYonetici.Dinleyici() {
            public void durum(String nick, String durum, String sebep) { olay.accept(nick + " " + durum + " " + sebep); }
            public void sohbet(String nick, String metin) {}
            public void bilgi(String nick, String metin) {}
            public void konum(String nick, String ozet) {}
        });
        y.baslat(new Depo.LocalHesap("ali", null, 2, "smp"), "yanlis", "127.0.0.1:" + oyun.port());
        olay.bekle("ali KOPTU Hesap onaylanmadı: kullanıcı adı ya da şifre yanlış.");
        ag.bekle("[servis] onay ali");
        assertEquals(0, ag.say("bağlandı"), "onaysız hesap oyuna bağlanmaz");
        // The name is queried as ALI, so this passes only if durum matches names without regard to
        // case.
        assertEquals("KOPTU", y.durum("ALI"));
    }
}
