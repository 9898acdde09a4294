// Stand-in (stubs/) for the Ronin AFK service, which can't be had here: a WebSocket server (ws://host:port/afk-api)
// that approves local accounts against the accounts it was started with, and speaks the cloud protocol
// (link code, token, accounts, start/stop, chat, settings, history) running each cloud account as a real
// Bot against the game stand-in.
package taklit;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.gson.JsonArray;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import net.prilania.afk.cekirdek.Bot;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/** Ronin AFK servisi taklidi: yerel hesap onayı ve bulut hesapları. */
public final class ServisSunucusu extends WebSocketServer {

    private static final Gson GSON = new Gson();
    /** Bulutta yazılabilen komutlar: istemcinin hızlı komutları ve /afkdurum. */
    private static final Set<String> IZINLI = Set.of("/afk", "/spawn", "/home", "/afkdurum");
    private static final int DENEME_SINIRI = 3;
    private static final int SATIR_SINIRI = 100;

    /** Bir bulut hesabı: ayarları, botu ve saklanan sohbet satırları. */
    private static final class BulutHesap {
        final String nick;
        volatile String durum = "DURDU", neden = "";
        volatile boolean mob = true, calissin;
        volatile int sim, gorus;
        volatile Bot bot;
        final ArrayDeque<String> satirlar = new ArrayDeque<>();

        BulutHesap(String nick) {
            this.nick = nick;
        }
    }

    /** Bir istemci bağlantısının oturumu. */
    private static final class Baglanti {
        String token;
        int yanlisKod;
        long sonYanlis;
    }

    /** nick (küçük harf) → şifre. */
    private final Map<String, String> hesaplar;
    private final String kod, sahip;
    private final int hak, oyunPort;
    private final Map<String, BulutHesap> bulut = new LinkedHashMap<>();
    private final Set<String> tokenlar = ConcurrentHashMap.newKeySet();
    private final SecureRandom rastgele = new SecureRandom();
    private final Consumer<String> kayit;
    private final CountDownLatch acildi = new CountDownLatch(1);
    private volatile Exception acilisHatasi;

    /**
     * @param kod bağlama kodu (null: hiçbir kod geçmez)
     * @param bulutNickler sahibin bulut hesapları; botları oyunPort'taki oyun taklidine bağlanır
     */
    public ServisSunucusu(int port, Map<String, String> hesaplar, String kod, String sahip, int hak,
            List<String> bulutNickler, int oyunPort, Consumer<String> kayit) {
        super(new InetSocketAddress(port));
        this.hesaplar = hesaplar;
        this.kod = kod;
        this.sahip = sahip;
        this.hak = hak;
        this.oyunPort = oyunPort;
        for (String n : bulutNickler) bulut.put(n.toLowerCase(Locale.ROOT), new BulutHesap(n));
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
        c.setAttachment(new Baglanti());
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
        String nick = metin(m, "nick");
        kayit.accept("[servis] " + t + " " + nick);
        Baglanti b = c.getAttachment();
        switch (t) {
            case "onay" -> {
                String sifre = hesaplar.get(nick.toLowerCase(Locale.ROOT));
                if (sifre != null && sifre.equals(metin(m, "sifre"))) yolla(c, mesaj("onay"));
                else hata(c, "onay-red", "Hesap onaylanmadı: kullanıcı adı ya da şifre yanlış.");
            }
            case "kod" -> {
                // Üç yanlış koddan sonra bir dakika kod denenmez.
                if (b.yanlisKod >= DENEME_SINIRI && System.currentTimeMillis() - b.sonYanlis < 60_000) {
                    hata(c, "cok-deneme", "Çok fazla yanlış kod denendi. Bir dakika bekleyip tekrar dene.");
                } else if (kod == null || !kod.equals(metin(m, "kod"))) {
                    b.yanlisKod = b.yanlisKod >= DENEME_SINIRI ? 1 : b.yanlisKod + 1;
                    b.sonYanlis = System.currentTimeMillis();
                    hata(c, "kod-gecersiz", "Kod geçersiz. Oyunda /afkhesap baglan ile yeni kod al.");
                } else {
                    b.token = HexFormat.of().formatHex(rastgele.generateSeed(16));
                    tokenlar.add(b.token);
                    kayit.accept("[servis] oturum açıldı: " + metin(m, "cihaz"));
                    JsonObject o = mesaj("oturum");
                    o.addProperty("ad", sahip);
                    o.addProperty("token", b.token);
                    yolla(c, o);
                    yolla(c, hesapListesi());
                }
            }
            case "token" -> {
                if (tokenlar.contains(metin(m, "token"))) {
                    b.token = metin(m, "token");
                    JsonObject o = mesaj("oturum");
                    o.addProperty("ad", sahip);
                    yolla(c, o);
                    yolla(c, hesapListesi());
                } else hata(c, "oturum-gecersiz", "Oturumun sona ermiş.");
            }
            default -> {
                if (b.token == null || !tokenlar.contains(b.token)) {
                    hata(c, "oturum-gecersiz", "Oturumun sona ermiş.");
                    return;
                }
                oturumIstegi(c, b, t, m, bulut.get(nick.toLowerCase(Locale.ROOT)));
            }
        }
    }

    /** Oturumu açık bir bağlantının isteği; h istekteki bulut hesabı (yoksa null). */
    private void oturumIstegi(WebSocket c, Baglanti b, String t, JsonObject m, BulutHesap h) {
        if (h == null && !t.equals("liste") && !t.equals("cikis")) {
            hata(c, "hesap-yok", "Böyle bir bulut hesabın yok: " + metin(m, "nick"));
            return;
        }
        switch (t) {
            case "liste" -> yolla(c, hesapListesi());
            case "cikis" -> {
                tokenlar.remove(b.token);
                b.token = null;
            }
            case "baslat" -> {
                synchronized (bulut) {
                    if (h.calissin) return;
                    if (bulut.values().stream().filter(x -> x.calissin).count() >= hak) {
                        hata(c, "hak-dolu", "Aynı anda en çok " + hak + " bulut hesabın çalışabilir.");
                        return;
                    }
                    h.calissin = true;
                    h.bot = new Bot(Bot.Ayar.bulut("127.0.0.1", oyunPort, h.nick, null), new BotDinleyici(h));
                }
                h.bot.baslat();
            }
            case "durdur" -> {
                h.calissin = false;
                if (h.bot != null) h.bot.durdur();
            }
            case "yaz" -> {
                String metin = metin(m, "metin");
                String komut = metin.split("\\s+")[0].toLowerCase(Locale.ROOT);
                if (metin.startsWith("/") && !IZINLI.contains(komut)) {
                    hata(c, "komut-yasak", "Bu komut bulutta kullanılamaz: " + komut);
                } else if (h.bot != null) h.bot.yaz(metin);
            }
            case "ayar" -> {
                h.mob = m.get("mob").getAsBoolean();
                h.sim = m.get("sim").getAsInt();
                h.gorus = m.get("gorus").getAsInt();
                herkese(hesapListesi());
            }
            case "gecmis" -> {
                JsonObject o = mesaj("gecmis");
                o.addProperty("nick", h.nick);
                JsonArray a = new JsonArray();
                synchronized (h.satirlar) {
                    h.satirlar.forEach(a::add);
                }
                o.add("satirlar", a);
                yolla(c, o);
            }
            default -> {}
        }
    }

    private JsonObject hesapListesi() {
        JsonObject o = mesaj("hesaplar");
        o.addProperty("hak", hak);
        JsonArray a = new JsonArray();
        for (BulutHesap h : bulut.values()) {
            JsonObject j = new JsonObject();
            j.addProperty("nick", h.nick);
            j.addProperty("durum", h.durum);
            j.addProperty("neden", h.neden);
            j.addProperty("mob", h.mob);
            j.addProperty("sim", h.sim);
            j.addProperty("gorus", h.gorus);
            j.addProperty("calissin", h.calissin);
            a.add(j);
        }
        o.add("hesaplar", a);
        return o;
    }

    /** Oturumu açık her bağlantıya. */
    private void herkese(JsonObject o) {
        for (WebSocket c : getConnections()) {
            Baglanti b = c.getAttachment();
            if (b != null && b.token != null && tokenlar.contains(b.token)) yolla(c, o);
        }
    }

    /** Bulut botunun olaylarını oturumlara iletir, sohbet ve bilgi satırlarını saklar. */
    private final class BotDinleyici implements Bot.Dinleyici {
        private final BulutHesap h;

        BotDinleyici(BulutHesap h) {
            this.h = h;
        }

        @Override
        public void durum(Bot bot, Bot.Durum d, String neden) {
            h.durum = d.name();
            h.neden = neden;
            JsonObject o = mesaj("durum");
            o.addProperty("nick", h.nick);
            o.addProperty("durum", h.durum);
            o.addProperty("neden", neden);
            herkese(o);
        }

        @Override
        public void sohbet(Bot bot, String metin) {
            satir(metin);
        }

        @Override
        public void bilgi(Bot bot, String metin) {
            satir(metin);
        }

        private void satir(String metin) {
            synchronized (h.satirlar) {
                h.satirlar.addLast(metin);
                while (h.satirlar.size() > SATIR_SINIRI) h.satirlar.removeFirst();
            }
            JsonObject o = mesaj("sohbet");
            o.addProperty("nick", h.nick);
            o.addProperty("metin", metin);
            herkese(o);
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
