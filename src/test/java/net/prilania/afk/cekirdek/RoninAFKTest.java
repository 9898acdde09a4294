/*
 * Runs the console tool in its own process against the fake game server, feeding it commands on
 * standard input and waiting on both what the server logs and what the process prints. Every run
 * gets the fake server's port and a 50 ms interval before the options each test adds, and a
 * process still running after a test is force-killed. The tests cover startup, a rejected option,
 * adding bots, sending commands and chat, the status report with its CSV file, and bad commands
 * followed by exit.
 */
package net.prilania.afk.cekirdek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import taklit.Kayit;
import taklit.OyunSunucusu;

/** Konsol aracı, kullanıcının başlattığı gibi ayrı bir süreçte, taklit ağa karşı. */
class RoninAFKTest {

    private final Kayit ag = new Kayit();
    /**
     * Lines printed by the child process on its output.
     */
    private final Kayit cikti = new Kayit();
    private OyunSunucusu sunucu;
    private Process surec;
    private PrintWriter girdi;

    @TempDir
    Path klasor;

    @BeforeEach
    void ac() throws Exception {
        sunucu = new OyunSunucusu(0, Map.of(), ag);
    }

    @AfterEach
    void kapat() {
        if (surec != null) surec.destroyForcibly();
        sunucu.kapat();
    }

    private void baslat(String... secenekler) throws Exception {
        // The port and interval come first so that a test's own options follow them on the command
        // line.
        List<String> argumanlar = new ArrayList<>(List.of("--port", String.valueOf(sunucu.port()), "--aralik", "50"));
        argumanlar.addAll(List.of(secenekler));
        surec = cikti.surec(RoninAFK.class.getName(), argumanlar);
        // Autoflush is on so that each println reaches the process immediately.
        girdi = new PrintWriter(surec.getOutputStream(), true, StandardCharsets.UTF_8);
    }

    @Test
    void baslarkenBotlarBaglanir() throws Exception {
        baslat("--adet", "2", "--onek", "t", "--chunk-hizi", "20");
        ag.bekle("t0 chunk hızı 20.0");
        ag.bekle("t1 chunk hızı 20.0");
        cikti.bekle("[t0] OYUNDA");
        // t1 also reaches the game, but only t0's state change is printed.
        assertEquals(0, cikti.say("[t1] OYUNDA"), "yalnız ilk botun durumu basılır");
    }

    @Test
    void bilinmeyenSecenekBaslatmayiDurdurur() throws Exception {
        baslat("--adett", "2");
        assertTrue(surec.waitFor(20, TimeUnit.SECONDS));
        assertTrue(surec.exitValue() != 0);
        cikti.bekle("bilinmeyen secenek: --adett");
        // The process exits with a non-zero code before any bot has connected.
        assertEquals(0, ag.say("bağlandı"));
    }

    @Test
    void ekleNumaralamayiSurdurur() throws Exception {
        baslat("--adet", "1", "--onek", "t");
        ag.bekle("t0 bağlandı");
        // The tool started with only t0, and ekle 2 continues the numbering at t1 and t2 instead
        // of starting again from t0.
        girdi.println("ekle 2");
        ag.bekle("t1 bağlandı");
        ag.bekle("t2 bağlandı");
    }

    @Test
    void komutVeYazBotlardanGider() throws Exception {
        baslat("--adet", "2", "--onek", "t");
        ag.bekle("t1 chunk hızı");
        // komut 1 targets the bot at index 1 (t1), and the server log shows the command with a
        // slash. yaz * sends chat from every bot, and yaz 0 with no text prints the usage line.
        girdi.println("komut 1 afkdurum");
        ag.bekle("t1 /afkdurum");
        girdi.println("yaz * selam millet");
        ag.bekle("<t0> selam millet");
        ag.bekle("<t1> selam millet");
        girdi.println("yaz 0");
        cikti.bekle("kullanim: yaz <sira|*> metin");
    }

    @Test
    void durumRaporuVeCsv() throws Exception {
        Path csv = klasor.resolve("durum.csv");
        baslat("--adet", "2", "--istatistik", csv.toString());
        ag.bekle("afk0 chunk hızı");
        ag.bekle("afk1 chunk hızı");
        girdi.println("durum");
        // The status line reports 2/2 bots in game and ends with "| chunk 50". The CSV row holds a
        // time, the two counts, two integers, a decimal and then 50.
        assertTrue(cikti.bekle("] oyunda 2/2 | heap ").endsWith("| chunk 50"));
        Kayit.bekle(() -> Files.exists(csv), () -> "csv yazılmadı");
        assertTrue(Files.readString(csv).matches("\\d\\d:\\d\\d:\\d\\d,2,2,\\d+,\\d+,[0-9.]+,50\\n"), Files.readString(csv));
    }

    @Test
    void yanlisKomutOkumayiBitirmezCikHepsiniKapatir() throws Exception {
        baslat("--adet", "2", "--onek", "t");
        ag.bekle("t1 chunk hızı");
        // These four inputs are ekle without a count, ekle with a non-numeric count, yaz with a
        // non-numeric index and an unknown word. Each one prints the command list, and reading
        // continues.
        for (String s : List.of("ekle", "ekle iki", "yaz x selam", "zıpla")) girdi.println(s);
        Kayit.bekle(() -> cikti.say("komutlar: ekle N") == 4, () -> "komut listesi basılmadı: " + cikti.satirlar());
        // cik makes both bots leave the server and ends the process with exit code 0.
        girdi.println("cik");
        assertTrue(surec.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, surec.exitValue());
        ag.bekle("t0 ayrıldı");
        ag.bekle("t1 ayrıldı");
    }
}
