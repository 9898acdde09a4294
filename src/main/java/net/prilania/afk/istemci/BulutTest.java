/*
 * Drives the cloud connection from the console with no window. It waits up to 15 seconds on a
 * latch that the first listener's oturum callback releases, and saves the session token in a
 * one-element array. It then starts each account, sends commands, changes settings, and asks for
 * history and the list. Between steps it uses fixed sleeps rather than waiting for replies, so
 * only the first session is actually confirmed. Finally it closes that connection and opens a
 * second one with the saved token, stops the accounts unless told not to, logs out and exits.
 */
package net.prilania.afk.istemci;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bulut yolunu uctan uca dogrulayan konsol testi.
 * GUI acmaz, kodu ekrandan degil argumandan alir.
 *
 * Kullanim: BulutTest <adres> <kod> <nick,nick2> [sure-sn] [acik-birak]
 *
 * Ne dener: kod ile oturum acar, her hesabi baslatir, bir komut yazar,
 * ayar degistirir, gecmis ve liste ister, sonra baglantiyi kapatip yeni bir
 * baglantiyi TOKEN ile acar, hesaplari durdurur ve cikar.
 */
public final class BulutTest {

    private static void yaz(String m) {
        // With a millisecond long, %tT formats the time as hours:minutes:seconds.
        System.out.println("[test " + String.format("%tT", System.currentTimeMillis()) + "] " + m);
    }

    public static void main(String[] args) throws Exception {
        // Fewer than three arguments stop here with an ArrayIndexOutOfBoundsException.
        String adres = args[0];
        String kod = args[1];
        String[] nickler = args[2].split(",");
        // The optional fourth argument is in seconds and defaults to 40; a non-number throws
        // NumberFormatException.
        int sure = args.length > 3 ? Integer.parseInt(args[3]) : 40;

        CountDownLatch oturum = new CountDownLatch(1);
        // A one-element array lets the anonymous listener store a value, since it can only capture
        // effectively final locals.
        String[] token = new String[1];

        BulutBaglantisi baglanti = new BulutBaglantisi(adres, new BulutBaglantisi.Dinleyici() {
            @Override public void baglanti(boolean acik, String neden) { yaz("baglanti " + acik + " " + neden); }
            @Override public void oturum(String ad, String yeniToken) {
                yaz("oturum ad=" + ad + " token=" + (yeniToken == null ? "-" : yeniToken.length() + " karakter"));
                // A session event with no token keeps any earlier token.
                if (yeniToken != null) token[0] = yeniToken;
                // The latch opens even without a token, so token[0] can still be null when tokenla
                // is called later.
                oturum.countDown();
            }
            @Override public void hesaplar(int hak, List<BulutBaglantisi.Hesap> hesaplar) { yaz("hesaplar hak=" + hak + " " + hesaplar); }
            @Override public void durum(String nick, String durum, String neden) {
                yaz("durum " + nick + " " + durum + " " + neden);
            }
            @Override public void sohbet(String nick, String metin) { yaz("sohbet " + nick + ": " + metin); }
            @Override public void gecmis(String nick, List<String> satirlar) {
                yaz("gecmis " + nick + " " + satirlar.size() + " satir");
            }
            @Override public void hata(String k, String m) { yaz("HATA " + k + ": " + m); }
        });

        baglanti.kodla(kod, "BulutTest");
        // await returns false on timeout, and the process exits with status 1.
        if (!oturum.await(15, TimeUnit.SECONDS)) {
            yaz("oturum acilamadi");
            System.exit(1);
        }

        for (String n : nickler) {
            yaz(">> baslat " + n);
            baglanti.baslat(n);
            Thread.sleep(1500);
        }

        // Half of the total wait, in milliseconds; with the default 40 that is 20000. The long
        // literal keeps large second counts from overflowing int.
        Thread.sleep(sure * 1000L / 2);

        yaz(">> yaz " + nickler[0] + " /afkdurum");
        baglanti.yaz(nickler[0], "/afkdurum");

        // Beyaz liste disi komut.
        yaz(">> yaz " + nickler[0] + " /op " + nickler[0] + " (beyaz liste disi)");
        baglanti.yaz(nickler[0], "/op " + nickler[0]);

        yaz(">> ayar " + nickler[0] + " mob=false sim=4 gorus=4");
        baglanti.ayar(nickler[0], false, 4, 4);

        baglanti.gecmis(nickler[0]);
        // The second half of the wait gives replies such as the history time to arrive before the
        // list request.
        Thread.sleep(sure * 1000L / 2);
        baglanti.liste();
        Thread.sleep(1000);

        // Baglantiyi kapat, token ile yeniden oturum ac.
        baglanti.kapat();
        Thread.sleep(500);
        // Only three callbacks are overridden here; the rest use whatever Dinleyici itself
        // supplies.
        BulutBaglantisi baglanti2 = new BulutBaglantisi(adres, new BulutBaglantisi.Dinleyici() {
            @Override public void oturum(String ad, String yeniToken) { yaz("token ile oturum: " + ad); }
            @Override public void hesaplar(int hak, List<BulutBaglantisi.Hesap> hesaplar) {
                yaz("token ile liste: hak=" + hak + " " + hesaplar.size() + " hesap");
            }
            @Override public void hata(String k, String m) { yaz("HATA2 " + k + ": " + m); }
        });
        // Reuses the token from the first session, proving a session can resume without a new
        // code.
        baglanti2.tokenla(token[0]);
        Thread.sleep(3000);

        // "acik-birak" verilirse hesaplar durdurulmaz.
        if (args.length <= 4 || !args[4].equals("acik-birak")) {
            for (String n : nickler) baglanti2.durdur(n);
            Thread.sleep(1500);
        }
        baglanti2.cikis();
        Thread.sleep(500);
        yaz("bitti");
        // System.exit ends the JVM even if connection threads are still running.
        System.exit(0);
    }
}
