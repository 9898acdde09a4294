// Stand-in (stubs/) for the game network, which can't be had here: an auth limbo, a lobby and the
// smp, skyblock and genpvp servers, speaking the protocol stand-in's own format. It reacts to what
// each client sends; nothing is scripted per client.
package taklit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;

import org.geysermc.mcprotocollib.network.packet.Packet;
import org.geysermc.mcprotocollib.network.packet.PacketCodec;
import org.geysermc.mcprotocollib.protocol.data.game.ClientCommand;
import org.geysermc.mcprotocollib.protocol.data.game.entity.player.PlayerSpawnInfo;
import org.geysermc.mcprotocollib.protocol.data.game.entity.player.Vector3d;
import org.geysermc.mcprotocollib.protocol.packet.common.clientbound.ClientboundCustomPayloadPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.clientbound.ClientboundDisconnectPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.clientbound.ClientboundPingPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.clientbound.ClientboundResourcePackPushPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.serverbound.ServerboundClientInformationPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.serverbound.ServerboundCustomPayloadPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.serverbound.ServerboundPongPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.serverbound.ServerboundResourcePackPacket;
import org.geysermc.mcprotocollib.protocol.packet.configuration.clientbound.ClientboundSelectKnownPacks;
import org.geysermc.mcprotocollib.protocol.packet.configuration.serverbound.ServerboundSelectKnownPacks;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.ClientboundLoginPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.ClientboundPlayerChatPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.ClientboundRespawnPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.ClientboundStartConfigurationPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.ClientboundSystemChatPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.entity.player.ClientboundPlayerPositionPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.entity.player.ClientboundSetHealthPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.level.ClientboundChunkBatchFinishedPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.level.ClientboundLevelChunkWithLightPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.title.ClientboundSetActionBarTextPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.title.ClientboundSetTitleTextPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.ServerboundChatCommandPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.ServerboundChatPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.ServerboundClientCommandPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.level.ServerboundAcceptTeleportationPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.level.ServerboundChunkBatchReceivedPacket;
import org.geysermc.mcprotocollib.protocol.packet.login.clientbound.ClientboundLoginFinishedPacket;

/** Oyun ağı taklidi: giriş (limbo), lobi ve hedef sunucular tek bir TCP portunda. */
public final class OyunSunucusu {

    /** Ağdaki bir sunucu: markası, dünyası ve kendi tohumu. */
    record Sunucu(String ad, String marka, String dunya, long tohum, boolean hedef) {
        PlayerSpawnInfo dogus() {
            return new PlayerSpawnInfo(Key.key(dunya), tohum);
        }
    }

    static final Sunucu GIRIS = new Sunucu("giris", "Ronin Limbo", "minecraft:the_end", 101L, false);
    static final Sunucu LOBI = new Sunucu("lobi", "Ronin Lobi", "minecraft:overworld", 202L, false);
    static final Map<String, Sunucu> HEDEFLER = Map.of(
            "smp", new Sunucu("smp", "Ronin SMP", "minecraft:overworld", 303L, true),
            "skyblock", new Sunucu("skyblock", "Ronin Skyblock", "minecraft:overworld", 404L, true),
            "genpvp", new Sunucu("genpvp", "Ronin GenPvP", "minecraft:the_nether", 505L, true));

    private final ServerSocket soket;
    /** nick (küçük harf) → şifre; bu hesaplar giriş sunucusunda başlar. */
    private final Map<String, String> hesaplar;
    private final Consumer<String> kayit;
    private final Map<String, Oyuncu> oyuncular = new ConcurrentHashMap<>();
    /** Servis taklidinin bulut hesapları (küçük harf): doğrudan smp'de başlar. */
    public final Set<String> bulutHesaplari = ConcurrentHashMap.newKeySet();
    private final AtomicInteger pingNo = new AtomicInteger();
    private final ScheduledExecutorService zaman = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "oyun-ping");
        t.setDaemon(true);
        return t;
    });

    public OyunSunucusu(int port, Map<String, String> hesaplar, Consumer<String> kayit) throws IOException {
        this.soket = new ServerSocket(port);
        this.hesaplar = hesaplar;
        this.kayit = kayit;
        Thread t = new Thread(this::kabulEt, "oyun-kabul");
        t.setDaemon(true);
        t.start();
        // The Minecraft server keeps play connections alive with keep-alive packets and
        // disconnects clients that leave them unanswered; here only ping packets go out every ten
        // seconds, and pongs are just logged.
        zaman.scheduleAtFixedRate(() -> oyuncular.values().forEach(o -> {
            if (o.oyunda) o.gonder(new ClientboundPingPacket(pingNo.incrementAndGet()));
        }), 10, 10, TimeUnit.SECONDS);
    }

    public int port() {
        return soket.getLocalPort();
    }

    public void kapat() {
        zaman.shutdownNow();
        try {
            soket.close();
        } catch (IOException ignored) {
        }
        oyuncular.values().forEach(o -> o.at("Sunucu kapandı"));
    }

    private void kabulEt() {
        while (!soket.isClosed()) {
            try {
                Socket s = soket.accept();
                Thread t = new Thread(new Oyuncu(s)::calis, "oyun-oyuncu");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Konsol komutu; "cik" için false döner. */
    public boolean komut(String satir) {
        String[] p = satir.trim().split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        String[] a = arg.split("\\s+", 2);
        Oyuncu o = oyuncular.get(a[0].toLowerCase(Locale.ROOT));
        switch (p[0]) {
            case "at", "lobi" -> {
                if (o == null || (p[0].equals("at") && a.length < 2)) kayit.accept("kullanim: at <nick> <neden> | lobi <nick> (oyuncu cevrimici olmali)");
                else if (p[0].equals("at")) o.at(a[1]);
                else o.gec(LOBI, false);
            }
            case "duyuru" -> oyuncular.values().forEach(x -> x.sistem(Component.text(arg)));
            case "cik" -> {
                return false;
            }
            default -> kayit.accept("komutlar: at <nick> <neden> | lobi <nick> | duyuru <metin> | cik");
        }
        return true;
    }

    /** Bir sunucudaki herkese (haric dışında) sistem mesajı. */
    private void duyur(Sunucu s, Component c, Oyuncu haric) {
        for (Oyuncu o : oyuncular.values()) if (o.sunucu == s && o != haric) o.sistem(c);
    }

    private static byte[] marka(String ad) {
        byte[] b = ad.getBytes(StandardCharsets.UTF_8);
        byte[] v = new byte[b.length + 1];
        v[0] = (byte) b.length; // tek baytlık VarInt: 128 bayttan kısa adlar için
        System.arraycopy(b, 0, v, 1, b.length);
        return v;
    }

    private final class Oyuncu {
        private final Socket s;
        private DataOutputStream cikis;
        private String nick = "?";
        private volatile Sunucu sunucu;
        private volatile boolean oyunda;
        private boolean paketBekleniyor;
        private int gorus = 2;
        private int isinlanma;
        private double x, z;
        private float saglik = 20;

        Oyuncu(Socket s) {
            this.s = s;
        }

        void calis() {
            String k = null;
            try (s) {
                DataInputStream giris = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                cikis = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                nick = giris.readUTF();
                if (oyuncular.putIfAbsent(nick.toLowerCase(Locale.ROOT), this) != null) {
                    kayit.accept("[oyun] " + nick + " reddedildi: zaten bağlı");
                    at("Bu hesap zaten bağlı: " + nick);
                    return;
                }
                k = nick.toLowerCase(Locale.ROOT);
                kayit.accept("[oyun] " + nick + " bağlandı");
                gec(hesaplar.containsKey(k) ? GIRIS : bulutHesaplari.contains(k) ? HEDEFLER.get("smp") : LOBI, true);
                while (true) isle(PacketCodec.read(giris));
            } catch (IOException e) {
                // bağlantı bitti
            } finally {
                if (k != null && oyuncular.remove(k, this)) {
                    kayit.accept("[oyun] " + nick + " ayrıldı");
                    duyur(sunucu, Component.translatable("multiplayer.player.left", Component.text(nick)), this);
                }
            }
        }

        void gonder(Packet p) {
            synchronized (s) {
                try {
                    PacketCodec.write(cikis, p);
                } catch (IOException ignored) {
                    // okuyan iş parçacığı kopuşu görür
                }
            }
        }

        void sistem(Component c) {
            gonder(new ClientboundSystemChatPacket(c, false));
        }

        void at(String neden) {
            gonder(new ClientboundDisconnectPacket(Component.text(neden)));
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }

        /** Sunucuya giriş: ilk girişte LoginFinished, geçişte StartConfiguration; sonra marka ve paket listesi. */
        synchronized void gec(Sunucu yeni, boolean ilk) {
            if (!ilk) duyur(sunucu, Component.translatable("multiplayer.player.left", Component.text(nick)), this);
            oyunda = false;
            sunucu = yeni;
            kayit.accept("[oyun] " + nick + " → " + yeni.ad());
            // The Minecraft server waits for the client's login or configuration acknowledgement
            // before sending configuration packets such as the brand and known packs; here they
            // follow at once and no acknowledgement is read.
            gonder(ilk ? new ClientboundLoginFinishedPacket() : new ClientboundStartConfigurationPacket());
            gonder(new ClientboundCustomPayloadPacket(Key.key("minecraft", "brand"), marka(yeni.marka())));
            paketBekleniyor = true;
            gonder(new ClientboundSelectKnownPacks(List.of("minecraft:core")));
        }

        /** İstemci paket listesini yanıtladı: dünyaya al, konum ve chunk'ları yolla. */
        private void oyunaAl() {
            paketBekleniyor = false;
            Sunucu s = sunucu;
            // The Minecraft server sends registry data and a finish-configuration packet and
            // awaits the client's acknowledgement before this login packet; here the known-packs
            // reply leads straight to it.
            gonder(new ClientboundLoginPacket(s.dogus()));
            oyunda = true;
            dogmaNoktasi();
            // The Minecraft server opens each batch with a chunk-batch-start packet and puts the
            // batch size in the finishing one; here only the finish packet is sent.
            for (int cx = -gorus; cx <= gorus; cx++)
                for (int cz = -gorus; cz <= gorus; cz++) gonder(new ClientboundLevelChunkWithLightPacket(cx, cz));
            gonder(new ClientboundChunkBatchFinishedPacket());
            if (s.hedef()) gonder(new ClientboundResourcePackPushPacket(UUID.randomUUID()));
            duyur(s, Component.translatable("multiplayer.player.joined", Component.text(nick)), null);
            if (s == GIRIS) sistem(Component.text("Giriş için /login <şifre> yaz."));
        }

        /** Tam canla doğma noktasına koyar ve konumu yollar. */
        private void dogmaNoktasi() {
            saglik = 20;
            x = 0.5;
            z = 0.5;
            konumYolla();
        }

        private void konumYolla() {
            gonder(new ClientboundPlayerPositionPacket(++isinlanma, new Vector3d(x, 64, z), 0f, 0f, List.of()));
        }

        synchronized void isle(Packet p) {
            switch (p) {
                case ServerboundClientInformationPacket b -> {
                    gorus = b.getRenderDistance();
                    kayit.accept("[oyun] " + nick + " görüş " + gorus);
                }
                case ServerboundSelectKnownPacks k -> {
                    if (paketBekleniyor) oyunaAl();
                }
                case ServerboundChatPacket m -> {
                    if (sunucu == GIRIS) {
                        sistem(Component.text("Önce /login <şifre> ile giriş yap."));
                        return;
                    }
                    kayit.accept("[oyun] <" + nick + "> " + m.getMessage());
                    for (Oyuncu o : oyuncular.values()) if (o.sunucu == sunucu) {
                        o.gonder(new ClientboundPlayerChatPacket(m.getMessage(), null, Component.text(nick)));
                    }
                }
                case ServerboundChatCommandPacket c -> komut(c.getCommand());
                case ServerboundClientCommandPacket c -> {
                    kayit.accept("[oyun] " + nick + " " + c.getRequest());
                    if (c.getRequest() == ClientCommand.PERFORM_RESPAWN && saglik <= 0) {
                        gonder(new ClientboundRespawnPacket(sunucu.dogus()));
                        dogmaNoktasi();
                    }
                }
                case ServerboundCustomPayloadPacket c -> kayit.accept("[oyun] " + nick + " kanal " + c.getChannel().asString());
                case ServerboundPongPacket c -> kayit.accept("[oyun] " + nick + " pong " + c.getId());
                // Only logged; the Minecraft server disregards player movement until the latest
                // teleport id is confirmed.
                case ServerboundAcceptTeleportationPacket c -> kayit.accept("[oyun] " + nick + " ışınlanma onayı " + c.getId());
                case ServerboundResourcePackPacket c -> kayit.accept("[oyun] " + nick + " kaynak paketi " + c.getStatus());
                case ServerboundChunkBatchReceivedPacket c -> kayit.accept("[oyun] " + nick + " chunk hızı " + c.getDesiredChunksPerTick());
                default -> kayit.accept("[oyun] " + nick + " " + p.getClass().getSimpleName());
            }
        }

        private void komut(String komut) {
            kayit.accept("[oyun] " + nick + " /" + komut);
            String[] p = komut.trim().split("\\s+", 2);
            if (sunucu == GIRIS) {
                if (!p[0].equals("login")) sistem(Component.text("Önce /login <şifre> ile giriş yap."));
                else if (p.length > 1 && p[1].equals(hesaplar.get(nick.toLowerCase(Locale.ROOT)))) {
                    sistem(Component.text("Giriş başarılı, iyi oyunlar!"));
                    gec(LOBI, false);
                } else sistem(Component.text("Şifre yanlış. Tekrar /login <şifre> yaz."));
                return;
            }
            switch (p[0]) {
                case "afkgit" -> {
                    Sunucu h = p.length > 1 ? HEDEFLER.get(p[1].toLowerCase(Locale.ROOT)) : null;
                    if (sunucu != LOBI) sistem(Component.text("Bu komut yalnız lobide çalışır."));
                    else if (h == null) sistem(Component.text("Böyle bir sunucu yok: " + (p.length > 1 ? p[1] : "")));
                    else gec(h, false);
                }
                case "spawn" -> {
                    x += 1000;
                    konumYolla();
                }
                case "kill" -> {
                    saglik = 0;
                    gonder(new ClientboundSetHealthPacket(0f));
                }
                case "afk" -> {
                    gonder(new ClientboundSetActionBarTextPacket(Component.text("AFK alanındasın")));
                    gonder(new ClientboundSetTitleTextPacket(Component.text("AFK")));
                }
                case "afkdurum" -> sistem(Component.text(nick + " " + sunucu.ad() + " sunucusunda AFK, konum "
                        + (int) Math.floor(x) + ", 64, " + (int) Math.floor(z)));
                default -> sistem(Component.translatable("command.unknown.command"));
            }
        }
    }
}
