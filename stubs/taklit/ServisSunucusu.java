// Stand-in (stubs/) for the Ronin AFK service, which can't be had here: a WebSocket server (ws://host:port/afk-api)
// that approves local accounts against the accounts it was started with.
package taklit;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/** Ronin AFK servisi taklidi: yerel hesap onayı. */
public final class ServisSunucusu extends WebSocketServer {

    private static final Gson GSON = new Gson();

    /** nick (küçük harf) → şifre. */
    private final Map<String, String> hesaplar;
    private final Consumer<String> kayit;
    private final CountDownLatch acildi = new CountDownLatch(1);
    private volatile Exception acilisHatasi;

    public ServisSunucusu(int port, Map<String, String> hesaplar, Consumer<String> kayit) {
        super(new InetSocketAddress(port));
        this.hesaplar = hesaplar;
        this.kayit = kayit;
        setReuseAddr(true);
    }

    /** Sunucuyu açar ve dinlemeye başlayınca döner; açılamazsa hatayı fırlatır. */
    public void ac() throws Exception {
        start();
        acildi.await();
        if (acilisHatasi != null) throw acilisHatasi;
    }

    @Override
    public void onStart() {
        acildi.countDown();
    }

    @Override
    public void onOpen(WebSocket c, ClientHandshake h) {
        kayit.accept("[servis] bağlantı " + c.getRemoteSocketAddress() + " " + h.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket c, int kod, String neden, boolean uzak) {
    }

    @Override
    public void onError(WebSocket c, Exception e) {
        kayit.accept("[servis] hata: " + e);
        // Bağlantısız hata sunucunun kendisinindir: port açılamadı.
        if (c == null) {
            acilisHatasi = e;
            acildi.countDown();
        }
    }

    @Override
    public void onMessage(WebSocket c, String mesaj) {
        JsonObject m;
        try {
            m = JsonParser.parseString(mesaj).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String t = metin(m, "t");
        kayit.accept("[servis] " + t + " " + metin(m, "nick"));
        if (t.equals("onay")) {
            String sifre = hesaplar.get(metin(m, "nick").toLowerCase(Locale.ROOT));
            if (sifre != null && sifre.equals(metin(m, "sifre"))) yolla(c, mesaj("onay"));
            else hata(c, "onay-red", "Hesap onaylanmadı: kullanıcı adı ya da şifre yanlış.");
        }
    }

    private static String metin(JsonObject m, String alan) {
        return m.has(alan) && !m.get(alan).isJsonNull() ? m.get(alan).getAsString() : "";
    }

    private static JsonObject mesaj(String t) {
        JsonObject o = new JsonObject();
        o.addProperty("t", t);
        return o;
    }

    private static void hata(WebSocket c, String kod, String metin) {
        JsonObject o = mesaj("hata");
        o.addProperty("kod", kod);
        o.addProperty("mesaj", metin);
        yolla(c, o);
    }

    private static void yolla(WebSocket c, JsonObject o) {
        if (c.isOpen()) c.send(GSON.toJson(o));
    }
}
