/*
 * Checks a remote JSON file for a newer version and downloads the Windows installer it names.
 * kontrol fetches and parses the file on a daemon thread, and calls back only when the remote
 * version is numerically greater. indir streams the named file into a new temporary folder while
 * hashing it and reporting percent progress. Both requests share one HTTP client that has a
 * connect timeout and follows normal redirects.
 */
package net.prilania.afk.istemci;

import java.awt.Desktop;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Yeni sürüm kontrolü ve kurulum dosyası indirme. Siteden çekilen JSON'dan
 * yalnız üç alan okunur (sürüm, dosya adı, beklenen SHA-256); indirme adresi
 * bu adrese köklenir ve inen dosyanın özeti uymazsa dosya silinir.
 */
final class Guncelleme {

    static final String KOK = "https://site.example/apps/main/public/indir/roninafk/";
    static final String SAYFA = "https://site.example/roninafk";

    private static final HttpClient HTTP = HttpClient
            .newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * dosya and sha256 are null when the JSON has no matching windows block; indir rejects such a
     * value.
     */
    record Bilgi(String surum, String dosya, String sha256) {
    }

    private Guncelleme() {
    }

    /** Arka planda denetler; yeni bir sürüm varsa arka plan iş parçacığından bildirir. */
    static void kontrol(String mevcut, Consumer<Bilgi> bulundu) {
        // bulundu runs on this worker thread, so a Swing caller must move its UI work to the event
        // thread itself. The thread is a daemon, so the check never keeps the program from
        // exiting.
        Thread is = new Thread(() -> {
            try {
                HttpResponse<String> yanit = HTTP.send(
                        HttpRequest.newBuilder(URI.create(KOK + "surum.json"))
                                .timeout(Duration.ofSeconds(15))
                                .header("User-Agent", "RoninAFK/" + mevcut)
                                .build(),
                        HttpResponse.BodyHandlers.ofString());
                // A non-200 status ends the check silently, just like a network error.
                if (yanit.statusCode() != 200) {
                    return;
                }
                Bilgi bilgi = coz(yanit.body());
                if (bilgi != null && yeni(bilgi.surum(), mevcut)) {
                    bulundu.accept(bilgi);
                }
            } catch (Exception ignored) {
                // Güncelleme denetimi sessiz kalabilir; ağ olmasa da istemci çalışmalı.
            }
        }, "roninafk-guncelleme");
        is.setDaemon(true);
        is.start();
    }

    /** Üç alanı bir JSON ayrıştırıcısına kaçmadan, sabit desenlerle oku. */
    static Bilgi coz(String json) {
        // Takes the first "surum" string value found anywhere in the text.
        Matcher m = Pattern.compile("\"surum\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
        // Needs dosya and then sha256, in that order, inside the same windows object with no
        // nested braces. The hash must be 64 lowercase hex characters, so uppercase hex leaves
        // both fields null.
        Matcher w = Pattern.compile(
                "\"windows\"\\s*:\\s*\\{[^}]*?\"dosya\"\\s*:\\s*\"([^\"]+)\""
                        + "[^}]*?\"sha256\"\\s*:\\s*\"([0-9a-f]{64})\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        return w.find()
                ? new Bilgi(m.group(1), w.group(1), w.group(2))
                : new Bilgi(m.group(1), null, null);
    }

    /** Anlamlı sayısal karşılaştırma (Dizge olarak olmaz: 2.10.0 &lt; 2.9.1). */
    static boolean yeni(String uzak, String mevcut) {
        if (mevcut == null || !mevcut.matches("[0-9.]+")) {
            return false; // mevcut sürüm okunamazsa yeni sürüm sayılmaz
        }
        // Missing trailing parts count as 0, so "1.2" against "1.2.0" compares equal and returns
        // false. A non-numeric part such as "1.2-beta", or the empty part produced by "1..2",
        // throws and gives false.
        String[] u = uzak.split("\\.");
        String[] b = mevcut.split("\\.");
        for (int i = 0; i < Math.max(u.length, b.length); i++) {
            int us;
            int bs;
            try {
                us = i < u.length ? Integer.parseInt(u[i]) : 0;
                bs = i < b.length ? Integer.parseInt(b[i]) : 0;
            } catch (NumberFormatException e) {
                return false;
            }
            // The first differing part decides: "2.10.0" against "2.9.1" stops at 10 > 9 and
            // returns true.
            if (us != bs) {
                return us > bs;
            }
        }
        return false;
    }

    /** Windows'ta, paketli Java'nın bir üst klasöründe RoninAFK.jar varsa kurulu sayılır. */
    static boolean kurulu() {
        String os = System.getProperty("os.name", "").toLowerCase();
        Path javaHome = Path.of(System.getProperty("java.home", ""));
        return os.contains("win") && javaHome.getParent() != null
                && Files.exists(javaHome.getParent().resolve("RoninAFK.jar"));
    }

    /**
     * Kurulum dosyasını geçici bir klasöre indirir ve SHA-256 özetini doğrular;
     * özet uymazsa dosya silinir ve hata fırlatılır.
     */
    static Path indir(Bilgi bilgi, Consumer<Integer> ilerleme)
            throws Exception {
        // The name must match the installer pattern, which also keeps it a single plain file name
        // when it is resolved against KOK and against the temporary folder.
        if (bilgi.dosya() == null || !bilgi.dosya().matches("RoninAFK-Kurulum-[0-9.]+\\.exe")) {
            throw new IllegalStateException("Kurulum dosyası bulunamadı");
        }
        HttpResponse<InputStream> yanit = HTTP.send(
                HttpRequest.newBuilder(URI.create(KOK + bilgi.dosya()))
                        .timeout(Duration.ofMinutes(10)).build(),
                HttpResponse.BodyHandlers.ofInputStream());
        if (yanit.statusCode() != 200) {
            yanit.body().close();
            throw new IllegalStateException("İndirme hatası (" + yanit.statusCode() + ")");
        }
        // The value is -1 when the header is missing; in that case no progress is reported at all.
        long toplam = yanit.headers().firstValueAsLong("Content-Length").orElse(-1);
        Path hedef = Files.createTempDirectory("roninafk")
                .resolve(bilgi.dosya());
        MessageDigest ozet = MessageDigest.getInstance("SHA-256");
        try (InputStream girdi = yanit.body();
             OutputStream cikti = Files.newOutputStream(hedef)) {
            byte[] tampon = new byte[65536];
            long okunan = 0;
            int son = -1;
            int n;
            while ((n = girdi.read(tampon)) > 0) {
                cikti.write(tampon, 0, n);
                ozet.update(tampon, 0, n);
                okunan += n;
                if (toplam > 0) {
                    // Example: with toplam 200000, 65536 bytes read gives 32. The callback fires
                    // only when the whole-number percent changes.
                    int yuzde = (int) (okunan * 100 / toplam);
                    if (yuzde != son) {
                        son = yuzde;
                        ilerleme.accept(yuzde);
                    }
                }
            }
        }
        // The hash is compared after both streams are closed. A null sha256 never matches, so the
        // file is deleted in that case as well.
        if (!HexFormat.of().formatHex(ozet.digest()).equals(bilgi.sha256())) {
            Files.deleteIfExists(hedef);
            throw new IllegalStateException("İndirilen dosya doğrulanamadı, tekrar dene");
        }
        return hedef;
    }

    /** İndirme sayfasını tarayıcıda açar. */
    static void sayfayiAc() {
        try {
            // On a headless system, or when browsing is unsupported, this throws and the catch
            // below ignores it.
            Desktop.getDesktop().browse(URI.create(SAYFA));
        } catch (Exception ignored) {
            // Masaüstü açılamıyorsa (başsız sistem) kullanıcı adresle ulaşır.
        }
    }
}
