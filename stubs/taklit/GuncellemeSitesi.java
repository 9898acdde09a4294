// Stand-in (stubs/) for the update site, which can't be had here: an HTTPS server with the JDK's own
// HttpsServer and the PKCS12 key store given, serving surum.json (SHA-256 of the given file), that file
// as the installer and a plain download page, under the paths Guncelleme.KOK and SAYFA name.
package taklit;

import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Güncelleme sitesi taklidi: sürüm bilgisi, kurulum dosyası ve indirme sayfası. */
public final class GuncellemeSitesi {

    private static final String KOK = "/apps/main/public/indir/roninafk/";

    private GuncellemeSitesi() {
    }

    public static void main(String[] args) throws Exception {
        int port = 443;
        String anahtar = null, sifre = null, surum = null, dosya = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--anahtar" -> anahtar = args[++i];
                case "--sifre" -> sifre = args[++i];
                case "--surum" -> surum = args[++i];
                case "--dosya" -> dosya = args[++i];
                default -> throw new IllegalArgumentException("bilinmeyen secenek: " + args[i]);
            }
        }
        if (anahtar == null || sifre == null || surum == null || dosya == null) {
            System.err.println("kullanim: GuncellemeSitesi --anahtar site.p12 --sifre <parola> --surum 0.4.0"
                    + " --dosya <kurulum dosyası> [--port 443]");
            System.exit(2);
        }
        byte[] kurulum = Files.readAllBytes(Path.of(dosya));
        String ad = "RoninAFK-Kurulum-" + surum + ".exe";
        JsonObject windows = new JsonObject();
        windows.addProperty("dosya", ad);
        windows.addProperty("sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(kurulum)));
        JsonObject bilgi = new JsonObject();
        bilgi.addProperty("surum", surum);
        bilgi.add("windows", windows);
        byte[] json = bilgi.toString().getBytes(StandardCharsets.UTF_8);
        byte[] sayfa = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Ronin AFK</title></head><body>"
                + "<h1>Ronin AFK " + surum + "</h1><p><a href=\"" + KOK + ad + "\">" + ad + "</a></p></body></html>")
                .getBytes(StandardCharsets.UTF_8);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(anahtar))) {
            ks.load(in, sifre.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, sifre.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer sunucu = HttpsServer.create(new InetSocketAddress(port), 0);
        sunucu.setHttpsConfigurator(new HttpsConfigurator(ssl));
        sunucu.createContext("/", x -> {
            String yol = x.getRequestURI().getPath();
            boolean get = x.getRequestMethod().equals("GET");
            int kod;
            if (get && yol.equals(KOK + "surum.json")) kod = yanit(x, 200, "application/json", json);
            else if (get && yol.equals(KOK + ad)) kod = yanit(x, 200, "application/octet-stream", kurulum);
            else if (get && yol.equals("/roninafk")) kod = yanit(x, 200, "text/html; charset=utf-8", sayfa);
            else kod = yanit(x, 404, "text/plain", "bulunamadı".getBytes(StandardCharsets.UTF_8));
            System.out.println("[site] " + x.getRemoteAddress().getAddress().getHostAddress() + " "
                    + x.getRequestMethod() + " " + yol + " → " + kod);
        });
        sunucu.start();
        System.out.println("güncelleme sitesi taklidi: https://site.example:" + port + ", sürüm " + surum + ", " + ad
                + " (" + kurulum.length + " bayt)");
    }

    private static int yanit(HttpExchange x, int kod, String tur, byte[] govde) throws IOException {
        x.getResponseHeaders().set("Content-Type", tur);
        x.sendResponseHeaders(kod, govde.length == 0 ? -1 : govde.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(govde);
        }
        return kod;
    }
}
