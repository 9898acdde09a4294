/*
 * Keeps client settings in memory as Properties, loaded once when the object is built in the
 * folder that ac chooses. Getters read with a default, and each setter changes memory and then
 * rewrites the whole file. Local accounts are stored as a comma list of nicks under
 * local.hesaplar, with per-nick keys local.<nick>.gorus, .sifre and .hedef. Synchronized methods
 * share the instance lock, so a read never sees localKaydet halfway through its clear-and-rewrite.
 * If loading failed, saves are skipped for the life of the object, so the unread file is never
 * overwritten.
 */
package net.prilania.afk.istemci;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Istemci ayarlarini ayarlar.properties dosyasinda java.util.Properties
 * (duz anahtar=deger) olarak tutar. Klasor roninafk.klasor ozelligiyle
 * verilebilir; yoksa %APPDATA%\RoninAFK ya da ~/.config/RoninAFK kullanilir.
 */
final class Depo {

    /**
     * These are the values returned when the matching key is absent.
     */
    static final String VARSAYILAN_BULUT = "wss://bulut.example/afk-api";
    static final String VARSAYILAN_SUNUCU = "oyna.example";

    /**
     * One saved local account; sifre may be null, and sunucu holds the value of the per-nick hedef
     * key.
     */
    record LocalHesap(String nick, String sifre, int gorus, String sunucu) {}

    private final Properties p = new Properties();
    private final Path dosya;
    /**
     * Set only in the constructor; once true, kaydet does nothing.
     */
    private boolean okunamadi;

    private Depo(Path klasor) {
        this.dosya = klasor.resolve("ayarlar.properties");
        // Any read error is swallowed, leaving the properties empty so every getter falls back to
        // its default; nothing is then saved over the unread file.
        try {
            // A failure to create the folder also sets okunamadi.
            Files.createDirectories(klasor);
            if (Files.exists(dosya)) {
                try (InputStream in = Files.newInputStream(dosya)) {
                    p.load(in);
                }
            }
        } catch (IOException e) {
            okunamadi = true;
        }
    }

    static Depo ac() {
        String ozel = System.getProperty("roninafk.klasor");
        // Only null is checked, so an empty property gives an empty path and the file resolves
        // against the working directory.
        if (ozel != null) {
            return new Depo(Path.of(ozel));
        }
        String appdata = System.getenv("APPDATA");
        // A blank APPDATA counts as unset and falls back to .config under the user's home.
        Path k = (appdata == null || appdata.isBlank())
                ? Path.of(System.getProperty("user.home"), ".config", "RoninAFK")
                : Path.of(appdata, "RoninAFK");
        return new Depo(k);
    }

    synchronized String al(String anahtar, String varsayilan) {
        return p.getProperty(anahtar, varsayilan);
    }

    synchronized void yaz(String anahtar, String deger) {
        // A null value removes the key, so the getter returns its default again; for example,
        // token(null) makes token() return null.
        if (deger == null) {
            p.remove(anahtar);
        } else {
            p.setProperty(anahtar, deger);
        }
        // Each single change rewrites the whole file.
        kaydet();
    }

    String bulutAdresi() {
        return al("bulut.adres", VARSAYILAN_BULUT);
    }

    String token() {
        return al("bulut.token", null);
    }

    void token(String deger) {
        yaz("bulut.token", deger);
    }

    String sunucu() {
        return al("local.sunucu", VARSAYILAN_SUNUCU);
    }

    String mod() {
        // Varsayilan mod local.
        return al("mod", "local");
    }

    void mod(String yeniMod) {
        yaz("mod", yeniMod);
    }

    synchronized List<LocalHesap> localHesaplar() {
        List<LocalHesap> sonuc = new ArrayList<>();
        String liste = p.getProperty("local.hesaplar", "");
        // An empty list splits to one blank entry, which is skipped, so the result is an empty
        // list; "a,,b" gives two accounts.
        for (String nick : liste.split(",")) {
            if (nick.isBlank()) continue;
            int gorus;
            try {
                // A missing or non-numeric view value, such as "x", falls back to 2.
                gorus = Integer.parseInt(p.getProperty("local." + nick + ".gorus", "2"));
            } catch (NumberFormatException e) {
                gorus = 2;
            }
            sonuc.add(new LocalHesap(nick,
                    p.getProperty("local." + nick + ".sifre"), // null olabilir
                    gorus,
                    p.getProperty("local." + nick + ".hedef", "smp")));
        }
        return sonuc;
    }

    /**
     * Clears every local.* key except local.sunucu, so keys and passwords of removed accounts do
     * not survive.
     */
    synchronized void localKaydet(List<LocalHesap> hesaplar) {
        // Eski local anahtarlari temizle (hesap silinmis olabilir)
        p.stringPropertyNames().stream()
                .filter(k -> k.startsWith("local.") && !k.equals("local.sunucu"))
                .toList()
                .forEach(p::remove);
        List<String> adlar = new ArrayList<>();
        for (LocalHesap h : hesaplar) {
            adlar.add(h.nick());
            p.setProperty("local." + h.nick() + ".gorus", String.valueOf(h.gorus()));
            // A null server is saved as "smp", the same default used on read.
            p.setProperty("local." + h.nick() + ".hedef", h.sunucu() == null ? "smp" : h.sunucu());
            // No password means no key, so it reads back as null.
            if (h.sifre() != null) p.setProperty("local." + h.nick() + ".sifre", h.sifre());
        }
        p.setProperty("local.hesaplar", String.join(",", adlar));
        kaydet();
    }

    /**
     * Not synchronized itself; it is called only from synchronized methods. Write failures, and a
     * file that could not be read, leave a change in memory only.
     */
    private void kaydet() {
        if (okunamadi) return;
        try (OutputStream out = Files.newOutputStream(dosya)) {
            // Properties.store writes this comment and a timestamp line, then every key. The
            // stream truncates the file first.
            p.store(out, "Ronin AFK istemci ayarlari. Bu dosyayi kimseyle paylasma (oturum anahtari icerir).");
        } catch (IOException ignored) {
        }
    }
}
