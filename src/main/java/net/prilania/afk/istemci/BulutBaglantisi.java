/*
 * Keeps a single WebSocket session to the cloud service and turns its JSON messages into listener
 * calls. tokenla or kodla store credentials and call ac, which opens a client whose onOpen sends
 * one identifying message through ilkMesaj. Replies are parsed in isle and sent to the Dinleyici
 * according to their "t" field. When the current client closes, yenidenPlanla schedules another ac
 * on a daemon thread with a growing delay, as long as a token exists and kapat was not called. The
 * fields are volatile because the socket thread, the scheduler thread and callers all share them.
 */
package net.prilania.afk.istemci;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Buluta tek WebSocket bağlantısı: oturum, hesaplar, canlı durum, sohbet ve ayar komutları.
 * Bağlantı kopunca, oturum belirteci varsa artan gecikmeyle kendiliğinden yeniden bağlanır.
 *
 * <p>Gelen mesajlar WebSocket'in kendi iş parçacığında işlenir ve {@link Dinleyici}
 * geri çağrıları oradan yapılır.
 */
final class BulutBaglantisi {

    record Hesap(String nick, String durum, String neden, boolean mob, int sim, int gorus,
            boolean calissin) {}

    /** Bulut olayları arayüze bu dinleyiciyle iletilir. */
    interface Dinleyici {
        default void baglanti(boolean acik, String neden) {}

        default void oturum(String ad, String yeniToken) {}

        default void hesaplar(int hak, List<Hesap> hesaplar) {}

        default void durum(String nick, String durum, String neden) {}

        default void sohbet(String nick, String metin) {}

        default void gecmis(String nick, List<String> satirlar) {}

        default void hata(String kod, String mesaj) {}
    }

    private static final Gson GSON = new Gson();

    private final URI adres;
    private final Dinleyici d;
    /**
     * Delayed reconnects run on this one daemon thread, so a pending retry never keeps the JVM
     * alive.
     */
    private final ScheduledExecutorService zaman = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "bulut-yeniden");
        t.setDaemon(true);
        return t;
    });

    private volatile WebSocketClient ws;
    private volatile String token; // gelen oturum kodu; varsa bağlantıda otomatik gönderilir
    private volatile String bekleyenKod; // ilk kurulumun kodu
    private volatile String cihaz;
    private volatile boolean kapatildi;
    private volatile boolean oturumVar; // giriş tamam mı?
    /**
     * Counts reconnect attempts and sets the backoff exponent; every successful open resets it to
     * zero.
     */
    private volatile int deneme;

    BulutBaglantisi(String adres, Dinleyici d) {
        this.adres = URI.create(adres);
        this.d = d;
    }

    boolean oturumVar() {
        return oturumVar;
    }

    /** Önizleme için: bağlantı kurmadan giriş yapılmış say. */
    void onizlemeOturumu() {
        this.oturumVar = true;
    }

    /** Kayıtlı oturum koduyla bağlan. */
    void tokenla(String token) {
        this.token = token;
        this.bekleyenKod = null;
        this.kapatildi = false;
        ac();
    }

    /** İlk kurulum: verilen kodla bağlan. */
    void kodla(String kod, String cihaz) {
        // The token is cleared, so a dropped connection is not retried until the server sends a
        // session token.
        this.token = null;
        this.bekleyenKod = kod;
        this.cihaz = cihaz;
        this.kapatildi = false;
        ac();
    }

    /**
     * Synchronized, so callers and the scheduler never build two clients at once. If the current
     * client is already open, only the identification is sent again.
     */
    private synchronized void ac() {
        WebSocketClient eski = ws;
        if (eski != null && eski.isOpen()) {
            ilkMesaj(eski);
            return;
        }
        WebSocketClient yeni = new WebSocketClient(adres) {
            @Override
            public void onOpen(ServerHandshake h) {
                deneme = 0;
                d.baglanti(true, "");
                ilkMesaj(this);
            }

            @Override
            public void onMessage(String mesaj) {
                try {
                    // A message that is not a JSON object, or that lacks a field its case reads,
                    // is dropped and the connection stays open.
                    isle(JsonParser.parseString(mesaj).getAsJsonObject());
                } catch (Exception ignored) {}
            }

            @Override
            public void onClose(int kod, String neden, boolean uzak) {
                // A client replaced by a newer one in ac ends silently.
                if (this != ws) return;
                // The session ends with the socket. The listener gets the server's reason or a
                // default text, and then a retry is planned.
                oturumVar = false;
                d.baglanti(false, neden != null && !neden.isBlank() ? neden : "Bağlantı kapandı");
                yenidenPlanla();
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // Java-WebSocket reads this value as the interval, in seconds, for checking whether the
        // connection was lost.
        yeni.setConnectionLostTimeout(45);
        this.ws = yeni;
        // A client still connecting is closed, so only one socket lives.
        if (eski != null) eski.close();
        yeni.connect();
    }

    /** Bağlantı açılır açılmaz kimlik bildirimi: bekleyen kod varsa o, yoksa yeniden giriş belirteci. */
    private void ilkMesaj(WebSocketClient c) {
        JsonObject o = new JsonObject();
        if (bekleyenKod != null) {
            o.addProperty("t", "kod");
            o.addProperty("kod", bekleyenKod);
            o.addProperty("cihaz", cihaz == null ? "" : cihaz);
            // Cleared, so a later reconnect identifies with the token instead of the setup code.
            bekleyenKod = null;
        } else if (token != null) {
            o.addProperty("t", "token");
            o.addProperty("token", token);
        } else {
            return;
        }
        c.send(GSON.toJson(o));
    }

    /** Üssel gecikmeli yeniden bağlanma (5… 60 sn); oturum koduyken sonsuz denenir. */
    private void yenidenPlanla() {
        if (kapatildi || token == null) {
            return;
        }
        // The delay is 5 seconds shifted left by the attempt count (capped at 4), then capped at
        // 60. Attempts 0 to 4 wait 5, 10, 20, 40 and 60 seconds, and every later attempt waits 60.
        long bekle = Math.min(60, 5L << Math.min(deneme, 4));
        deneme++;
        zaman.schedule(() -> {
            // Checked again when the task fires, because kapat may have run during the wait.
            if (!kapatildi) {
                ac();
            }
        }, bekle, TimeUnit.SECONDS);
    }

    private void isle(JsonObject m) {
        switch (m.has("t") ? m.get("t").getAsString() : "") {
            case "oturum" -> {
                oturumVar = true;
                // A session message may arrive without a token. The stored token is then kept and
                // the listener gets null.
                String yeni = m.has("token") ? m.get("token").getAsString() : null;
                if (yeni != null) {
                    token = yeni; // sonraki yeniden bağlantı için güncelle
                }
                d.oturum(m.get("ad").getAsString(), yeni);
            }
            case "hesaplar" -> {
                List<Hesap> l = new ArrayList<>();
                for (JsonElement e : m.getAsJsonArray("hesaplar")) {
                    JsonObject j = e.getAsJsonObject();
                    l.add(new Hesap(j.get("nick").getAsString(), j.get("durum").getAsString(),
                            j.has("neden") ? j.get("neden").getAsString() : "",
                            j.get("mob").getAsBoolean(), j.get("sim").getAsInt(),
                            j.get("gorus").getAsInt(), j.get("calissin").getAsBoolean()));
                }
                d.hesaplar(m.get("hak").getAsInt(), l);
            }
            case "durum" -> d.durum(m.get("nick").getAsString(), m.get("durum").getAsString(),
                    m.has("neden") ? m.get("neden").getAsString() : "");
            case "sohbet" -> d.sohbet(m.get("nick").getAsString(), m.get("metin").getAsString());
            case "gecmis" -> {
                List<String> l = new ArrayList<>();
                JsonArray a = m.getAsJsonArray("satirlar");
                if (a != null) {
                    a.forEach(e -> l.add(e.getAsString()));
                }
                d.gecmis(m.get("nick").getAsString(), l);
            }
            case "hata" -> {
                String kod = m.get("kod").getAsString();
                if (kod.equals("oturum-gecersiz")) {
                    token = null; // yeniden bağlanma boşa dönmesin
                    // Setting kapatildi means the close that follows schedules no retry.
                    kapatildi = true;
                }
                d.hata(kod, m.get("mesaj").getAsString());
            }
            default -> {}
        }
    }

    /**
     * Commands are dropped, not queued, while no client is open.
     */
    private void gonder(JsonObject o) {
        WebSocketClient c = ws;
        if (c != null && c.isOpen()) {
            c.send(GSON.toJson(o));
        }
    }

    private static JsonObject istek(String t, String nick) {
        JsonObject o = new JsonObject();
        o.addProperty("t", t);
        if (nick != null) {
            o.addProperty("nick", nick);
        }
        return o;
    }

    void liste() {
        gonder(istek("liste", null));
    }

    void baslat(String nick) {
        gonder(istek("baslat", nick));
    }

    void durdur(String nick) {
        gonder(istek("durdur", nick));
    }

    void gecmis(String nick) {
        gonder(istek("gecmis", nick));
    }

    void yaz(String nick, String metin) {
        JsonObject o = istek("yaz", nick);
        o.addProperty("metin", metin);
        gonder(o);
    }

    void ayar(String nick, boolean mob, int sim, int gorus) {
        JsonObject o = istek("ayar", nick);
        o.addProperty("mob", mob);
        o.addProperty("sim", sim);
        o.addProperty("gorus", gorus);
        gonder(o);
    }

    /** Sunucudaki oturumu da kapatır (yeniden bağlanma geçersizleşir). */
    void cikis() {
        // The logout request goes out before kapat closes the socket, and the token is cleared
        // afterwards so no retry can reuse it.
        gonder(istek("cikis", null));
        kapat();
        token = null;
    }

    void kapat() {
        // Set before closing, so the onClose that follows sees kapatildi and schedules nothing.
        kapatildi = true;
        WebSocketClient c = ws;
        if (c != null) {
            c.close();
        }
    }
}
