/*
 * Keeps one account connected to a Minecraft server through MCProtocolLib and reports what happens
 * to a listener. baslat calls baglan, which may first run the onOnay gate on the shared pool, then
 * baglanAsil builds a session with an Olaylar listener. Olaylar answers the packets the server
 * expects, tracks position, and after each login schedules yerBelirle to classify the server as
 * login screen, lobby or target from its brand and hashed seed, resending the switch command while
 * in a lobby. Disconnects go through kopus, which either stops for good or schedules baglan again
 * with a growing delay.
 */
package net.prilania.afk.cekirdek;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;

import org.geysermc.mcprotocollib.network.Session;
import org.geysermc.mcprotocollib.network.event.session.DisconnectedEvent;
import org.geysermc.mcprotocollib.network.event.session.SessionAdapter;
import org.geysermc.mcprotocollib.network.factory.ClientNetworkSessionFactory;
import org.geysermc.mcprotocollib.network.packet.Packet;
import org.geysermc.mcprotocollib.network.session.ClientNetworkSession;
import org.geysermc.mcprotocollib.protocol.MinecraftProtocol;
import org.geysermc.mcprotocollib.protocol.data.ProtocolState;
import org.geysermc.mcprotocollib.protocol.data.game.ClientCommand;
import org.geysermc.mcprotocollib.protocol.data.game.ResourcePackStatus;
import org.geysermc.mcprotocollib.protocol.data.game.entity.player.HandPreference;
import org.geysermc.mcprotocollib.protocol.data.game.entity.player.PositionElement;
import org.geysermc.mcprotocollib.protocol.data.game.setting.ChatVisibility;
import org.geysermc.mcprotocollib.protocol.data.game.setting.ParticleStatus;
import org.geysermc.mcprotocollib.protocol.packet.common.clientbound.ClientboundCustomPayloadPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.clientbound.ClientboundPingPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.clientbound.ClientboundResourcePackPushPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.serverbound.ServerboundClientInformationPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.serverbound.ServerboundCustomPayloadPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.serverbound.ServerboundPongPacket;
import org.geysermc.mcprotocollib.protocol.packet.common.serverbound.ServerboundResourcePackPacket;
import org.geysermc.mcprotocollib.protocol.packet.configuration.clientbound.ClientboundSelectKnownPacks;
import org.geysermc.mcprotocollib.protocol.packet.configuration.serverbound.ServerboundSelectKnownPacks;
import org.geysermc.mcprotocollib.protocol.packet.ingame.clientbound.ClientboundDisguisedChatPacket;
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
import org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.ServerboundClientTickEndPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.ServerboundPlayerLoadedPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.level.ServerboundAcceptTeleportationPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.level.ServerboundChunkBatchReceivedPacket;
import org.geysermc.mcprotocollib.protocol.packet.ingame.serverbound.player.ServerboundMovePlayerPosRotPacket;
import org.geysermc.mcprotocollib.protocol.packet.login.clientbound.ClientboundLoginFinishedPacket;

/**
 * Tek bir Minecraft hesabını ekransız olarak sunucuda tutan AFK botu.
 *
 *   - Sunucuya bağlanır, gerekiyorsa /login yazar, yeri belirler,
 *     gerekiyorsa hedef sunucuya geçer ve küçük bir canlılık hareketi yapar.
 *   - Bağlantı koparsa yeniden bağlanır.
 * Her olay Dinleyici'ye iletilir; Bot ayrıca sohbete yazabilir.
 *
 * Bot başına ayrı bir thread yok: zamanlama paylaşımlı bir havuzda yapılır.
 */
public final class Bot {

    /**
     * The states are written only through durumYaz; nabiz moves the player only in GIRIS or
     * OYUNDA.
     */
    public enum Durum { DURDU, BAGLANIYOR, GIRIS, OYUNDA, KOPTU }

    /** Bağlantı ayarları. */
    public record Ayar(String host, int port, String nick, String bagliAdres,
                       int gorus, String sifre, String gecisKomutu, boolean yenidenBaglan) {
        /**
         * Preset with view distance 2, no password and no switch command, so yerBelirle never
         * reports a lobby and reconnects stay on.
         */
        public static Ayar bulut(String host, int port, String nick, String bagliAdres) {
            return new Ayar(host, port, nick, bagliAdres, 2, null, null, true);
        }
    }

    /** Bot olaylarının dinleyicisi. */
    public interface Dinleyici {
        /**
         * The empty defaults let a listener override only what it needs. Every call into the
         * listener is wrapped in a catch of Throwable, so a failing listener cannot break packet
         * handling.
         */
        default void durum(Bot bot, Durum d, String neden) {}
        default void sohbet(Bot bot, String duz) {}
        default void bilgi(Bot bot, String mesaj) {}
        default void konum(Bot bot, String ozet) {}
    }

    /** Tüm botların aldığı toplam chunk sayısı. */
    public static final AtomicLong TOPLAM_CHUNK = new AtomicLong();

    /** Tüm botlar arasında paylaşılan zamanlayıcı havuzu (bot başına bir thread değil). */
    private static final ScheduledExecutorService ZAMAN = Executors.newScheduledThreadPool(
            2, gorev -> { Thread t = new Thread(gorev, "roninafk-zaman"); t.setDaemon(true); return t; });

    private final Ayar ayar;
    private final Dinleyici dinleyici;

    /**
     * Replaced on every baglanAsil. Readers copy it into a local first, because another thread may
     * swap it between the null check and the send.
     */
    private volatile ClientNetworkSession oturum;
    private volatile Durum durum = Durum.DURDU;
    /**
     * Starts true and is cleared only by baslat. durdur, a failed onOnay gate and the two terminal
     * reasons in kopus set it again, and every scheduled path checks it before acting.
     */
    private volatile boolean durduruldu = true;
    /**
     * Stays false until the first position packet of a connection. Until then nabiz sends nothing,
     * because x, y and z may still belong to the previous server.
     */
    private volatile boolean konumBilindi;
    /**
     * girisYazildi and tfaSoylendi make the /login reply and the two-step notice happen at most
     * once per connection; baglanAsil resets them.
     */
    private volatile boolean girisYazildi;
    private volatile boolean gecisYazildi;
    private volatile boolean tfaSoylendi;
    private volatile ScheduledFuture<?> nabiz;
    private volatile ScheduledFuture<?> yeniden;
    /**
     * Exponent for the reconnect delay in kopus. It is reset by baslat and by each login packet,
     * so a session that reached the game starts again at 10 seconds.
     */
    private volatile int denemeler;
    private volatile String sonNeden = "";
    /**
     * Makes ServerboundPlayerLoadedPacket go out once per login, after the first position packet.
     */
    private boolean yuklendiBildirildi;

    public String nick() { return ayar.nick(); }
    public Durum durum() { return durum; }
    public String sonNeden() { return sonNeden; }
    public Ayar ayar() { return ayar; }

    public Bot(Ayar ayar, Dinleyici dinleyici) {
        this.ayar = ayar;
        // A null listener is replaced by a no-op one, so the call sites need no null checks.
        this.dinleyici = dinleyici == null ? new Dinleyici() {} : dinleyici;
    }

    /** Çevrimiçi istenir — bağlanmayı başlat. */
    public synchronized void baslat() {
        // A connected or reconnecting bot is stopped first, so it never holds two sessions.
        if (!durduruldu) durdur();
        // Resetting denemeler makes a manual start begin the backoff at 10 seconds.
        durduruldu = false;
        denemeler = 0;
        baglan();
    }

    /** Çevrimdışı istenir — otomatik yeniden bağlanmayı durdur, bağlantıyı kapat. */
    public synchronized void durdur() {
        // Setting the flag first makes any baglan, gate task or kopus that is already queued
        // return without reconnecting. cancel(false) lets a task that is already running finish.
        durduruldu = true;
        if (yeniden != null) yeniden.cancel(false);
        if (nabiz != null) nabiz.cancel(false);
        ClientNetworkSession s = oturum;
        if (s != null && s.isConnected()) s.disconnect("Ronin AFK durduruldu");
        durumYaz(Durum.DURDU, "");
    }

    private void baglan() {
        if (durduruldu) return;
        // Son onaydan 10 dakika geçtiyse bağlanmadan önce onay geçidini çalıştır;
        // hata dönerse bağlanmadan dur.
        Supplier<String> f = onOnay;
        // sonOnay starts at 0, so the first connect always runs the gate. After that it runs again
        // only once more than 600,000 ms have passed since the last success.
        if (f != null && System.currentTimeMillis() - sonOnay > 600_000L) {
            durumYaz(Durum.BAGLANIYOR, "");
            // The gate runs on a pool thread rather than the caller's, and the state shows
            // BAGLANIYOR while it runs.
            ZAMAN.execute(() -> {
                String hata = f.get();
                // durdur may have been called while the gate ran; in that case the result is
                // dropped.
                if (durduruldu) return;
                // Any non-null text counts as an error. It stops the bot without scheduling a
                // retry and is shown as the KOPTU reason.
                if (hata != null) {
                    durduruldu = true;
                    if (nabiz != null) nabiz.cancel(false);
                    durumYaz(Durum.KOPTU, hata);
                    return;
                }
                // Only a successful gate moves the timestamp, so a failed one is retried on the
                // next start.
                sonOnay = System.currentTimeMillis();
                baglanAsil();
            });
            return;
        }
        baglanAsil();
    }

    /**
     * Uses the same lock as baslat and durdur. It first clears all per-connection state; clearing
     * lobiMarka makes the first branded server after a reconnect count as the lobby again.
     */
    private synchronized void baglanAsil() {
        if (durduruldu) return;
        yuklendiBildirildi = false;
        konumBilindi = false;
        yer = "";
        lobiMarka = null;
        lobiTohum = null;
        girisYazildi = false;
        gecisYazildi = false;
        tfaSoylendi = false;
        durumYaz(Durum.BAGLANIYOR, "");
        ClientNetworkSessionFactory f = ClientNetworkSessionFactory.factory()
                .setAddress(ayar.host(), ayar.port())
                .setProtocol(new MinecraftProtocol(ayar.nick()));
        if (ayar.bagliAdres() != null) {
            // Port 0 lets the operating system choose the local port; only the local address is
            // fixed.
            f.setBindSocketAddress(new InetSocketAddress(ayar.bagliAdres(), 0));
        }
        ClientNetworkSession s = f.create();
        // Each session gets its own Olaylar, whose handlers close over this Bot's fields.
        s.addListener(new Olaylar());
        oturum = s;
        try {
            s.connect(false);
        } catch (Exception e) {
            // A connect exception takes the same path as a disconnect, so it gets the same
            // terminal checks and backoff.
            kopus("Bağlanılamadı: " + e.getMessage());
        }
        // Only one heartbeat timer exists per bot. It survives reconnects and is created again
        // only after a terminal path or durdur has cancelled it.
        if (nabiz == null || nabiz.isDone()) {
            nabiz = ZAMAN.scheduleAtFixedRate(this::nabiz, 1, 1, TimeUnit.SECONDS);
        }
    }

    // AFK canlılık hareketi: oyundayken konumdan her saniye küçük
    // bir yaw sallanımı, böylece tam hareketsiz kalmayız.
    private boolean salla;
    /**
     * Runs every second on the shared pool. It uses the last position the server set, so the bot
     * never moves away from that position.
     */
    private void nabiz() {
        ClientNetworkSession s = oturum;
        if (durum != Durum.OYUNDA && durum != Durum.GIRIS) return;
        if (!konumBilindi || s == null || !s.isConnected()) return;
        // The flag alternates, so the sent yaw switches between yaw+0.1 and yaw on every tick of
        // the timer.
        salla = !salla;
        s.send(new ServerboundMovePlayerPosRotPacket(true, false,
                x, y, z, yaw + (salla ? 0.1f : 0f), pitch));
        // A tick-end packet follows each move, as it would after a client tick.
        s.send(ServerboundClientTickEndPacket.INSTANCE);
    }

    /** Sohbete yaz: "/" ile başlıyorsa komut, değilse sohbet. */
    public void yaz(String metin) {
        // Does nothing when there is no connected session or the text is null or blank.
        ClientNetworkSession s = oturum;
        if (s == null || !s.isConnected() || metin == null || metin.isBlank()) return;
        if (metin.startsWith("/")) {
            // The leading slash is stripped because the command packet carries the bare command:
            // "/spawn" is sent as "spawn".
            s.send(new ServerboundChatCommandPacket(metin.substring(1)));
        } else {
            // Chat goes out unsigned, with the current time, a random salt, a null signature and
            // an empty acknowledgement set.
            s.send(new ServerboundChatPacket(metin, System.currentTimeMillis(),
                    ThreadLocalRandom.current().nextLong(), null, 0, new BitSet(20), 0));
        }
    }

    private void durumYaz(Durum d, String neden) {
        durum = d;
        // A null reason is stored as "", so sonNeden() never returns null.
        sonNeden = neden == null ? "" : neden;
        try { dinleyici.durum(this, d, sonNeden); } catch (Throwable ignored) {}
    }

    /**
     * Both terminal cases are found by substring in the disconnect text. They set durduruldu and
     * cancel the heartbeat, so no reconnect follows.
     */
    private void kopus(String neden) {
        // "already connected" = bu hesap şu anda oyunda; yeniden denemek yerine
        // durup kullanıcıya açıklıyoruz.
        if (neden != null && (neden.contains("already connected") || neden.contains("zaten bağlı"))) {
            durduruldu = true;
            if (nabiz != null) nabiz.cancel(false);
            durumYaz(Durum.KOPTU, "Bu hesap şu an oyunda. Önce normal Minecraft'tan çık, sonra burada başlat.");
            return;
        }
        // Sunucunun bot doğrulamasına takıldı; yeniden denemeden dur.
        if (neden != null && neden.contains("Bot doğrulamasını")) {
            durduruldu = true;
            if (nabiz != null) nabiz.cancel(false);
            durumYaz(Durum.KOPTU, "Bot doğrulamasına takıldı. Biraz bekleyip tekrar başlat; düzelmezse bu hesapla bir kez normal Minecraft'tan gir.");
            return;
        }
        // KOPTU is reported even when the bot is stopped or reconnect is off. Only the scheduling
        // below is skipped in those cases.
        durumYaz(Durum.KOPTU, neden);
        if (durduruldu || !ayar.yenidenBaglan()) return;
        // The delay is 10 shifted left by at most 4 and capped at 120. Attempts 0 to 4 give 10,
        // 20, 40, 80 and 160→120 seconds, and every later attempt waits 120.
        long bekle = Math.min(120, 10L << Math.min(denemeler, 4));
        denemeler++;
        yeniden = ZAMAN.schedule(this::baglan, bekle, TimeUnit.SECONDS);
    }

    private static String duz(Component c) { return Metin.duz(c); }

    /**
     * Every chat line reaches the listener first. The prompt checks then run on a copy lowercased
     * with Locale.ROOT, so "/LOGIN" also matches.
     */
    private void sohbetGeldi(Session s, String duz) {
        try { dinleyici.sohbet(this, duz); } catch (Throwable ignored) {}
        String k = duz.toLowerCase(Locale.ROOT);
        // The reply is sent only when a password is set, once per connection, after 1 second. It
        // goes on the session that received the prompt, not whatever oturum holds later.
        if (ayar.sifre() != null && !girisYazildi && k.contains("/login")) {
            girisYazildi = true;
            ZAMAN.schedule(() -> s.send(new ServerboundChatCommandPacket("login " + ayar.sifre())),
                    1, TimeUnit.SECONDS);
        }
        // For /tfa the bot only tells the listener, once per connection; the code must come from
        // the user through yaz.
        if (!tfaSoylendi && k.contains("/tfa")) {
            tfaSoylendi = true;
            try { dinleyici.bilgi(this, "Hesabında iki adımlı doğrulama açık. Aşağıdaki kutuya /tfa <kod> yaz."); } catch (Throwable ignored) {}
        }
    }

    /**
     * Runs on the session's packet thread and shares all fields with the timer tasks, which is why
     * most fields are volatile.
     */
    private final class Olaylar extends SessionAdapter {
        @Override
        public void packetReceived(Session s, Packet paket) {
            // Yapılandırma fazına girince bir kez istemci bilgisini ve markayı gönder.
            if (!ayarYollandi && s.getPacketProtocol() instanceof MinecraftProtocol mp
                    && mp.getInboundState() == ProtocolState.CONFIGURATION) {
                ayarYollandi = true;
                // The view distance is never sent below 2.
                s.send(new ServerboundClientInformationPacket("tr_tr",
                        Math.max(2, ayar.gorus()), ChatVisibility.FULL, true, List.of(),
                        HandPreference.RIGHT_HAND, false, true, ParticleStatus.MINIMAL));
                s.send(new ServerboundCustomPayloadPacket(Key.key("minecraft", "brand"), markaBaytlari()));
            }
            switch (paket) {
                // The brand is cleared so a server that sends none is not classified with the
                // previous server's brand.
                case ClientboundLoginFinishedPacket f -> { ayarYollandi = false; marka = null; }

                // Entering configuration again (a server switch) also pauses nabiz until a new
                // position arrives.
                case ClientboundStartConfigurationPacket sc -> { ayarYollandi = false; marka = null; konumBilindi = false; }

                // Sunucunun markasını sakla; yer belirlemede kullanılır.
                case ClientboundCustomPayloadPacket cp -> {
                    // Only the minecraft:brand channel is stored; other payloads are ignored.
                    if (cp.getChannel().asString().equals("minecraft:brand")) {
                        marka = markaCoz(cp.getData());
                    }
                }
                // Kaynak paketini kabul edilmiş, indirilmiş ve yüklenmiş olarak bildir.
                case ClientboundResourcePackPushPacket rp -> {
                    // All three statuses are sent at once, in this order, for each pack id.
                    s.send(new ServerboundResourcePackPacket(rp.getId(), ResourcePackStatus.ACCEPTED));
                    s.send(new ServerboundResourcePackPacket(rp.getId(), ResourcePackStatus.DOWNLOADED));
                    s.send(new ServerboundResourcePackPacket(rp.getId(), ResourcePackStatus.SUCCESSFULLY_LOADED));
                }
                case ClientboundSetActionBarTextPacket ab -> ust(duz(ab.getText()));
                case ClientboundSetTitleTextPacket tt -> ust(duz(tt.getText()));
                // A respawn may change the world. ilkKonum makes the next position be reported as
                // "Konum" rather than as a teleport.
                case ClientboundRespawnPacket rs -> {
                    dunya = rs.getCommonPlayerSpawnInfo().getWorldName().asString();
                    ilkKonum = true;
                }

                // Replies with exactly the list of packs the server offered.
                case ClientboundSelectKnownPacks k ->
                        s.send(new ServerboundSelectKnownPacks(k.getKnownPacks()));

                // A login packet means the session reached the game, so the retry counter goes
                // back to zero.
                case ClientboundLoginPacket l -> {
                    denemeler = 0;
                    yuklendiBildirildi = false;
                    konumBilindi = false;
                    dunya = l.getCommonPlayerSpawnInfo().getWorldName().asString();
                    ilkKonum = true;
                    durumYaz(Durum.OYUNDA, "");
                    // Yeri kısa bir gecikmeden sonra belirle.
                    long tohum = l.getCommonPlayerSpawnInfo().getHashedSeed();
                    // The hashed seed is captured now and compared later with the lobby's seed to
                    // tell lobby from target. A task still pending from an earlier server is
                    // cancelled, so it never pairs that server's seed with this server's brand.
                    if (yerGorevi != null) yerGorevi.cancel(false);
                    // The task captures this session and this seed, and runs 1,500 ms later.
                    yerGorevi = ZAMAN.schedule(() -> yerBelirle(s, tohum), 1500, TimeUnit.MILLISECONDS);
                }

                // Each axis flagged as relative is added to the current value, and the others are
                // replaced. With x=100 and offset 5, a relative X gives 105 and an absolute X
                // gives 5.
                case ClientboundPlayerPositionPacket pos -> {
                    List<PositionElement> rel = pos.getRelatives();
                    double ox = x, oy = y, oz = z;
                    x = (rel.contains(PositionElement.X) ? x : 0) + pos.getPosition().getX();
                    y = (rel.contains(PositionElement.Y) ? y : 0) + pos.getPosition().getY();
                    z = (rel.contains(PositionElement.Z) ? z : 0) + pos.getPosition().getZ();
                    yaw = (rel.contains(PositionElement.Y_ROT) ? yaw : 0) + pos.getYRot();
                    pitch = (rel.contains(PositionElement.X_ROT) ? pitch : 0) + pos.getXRot();
                    boolean onceBiliniyor = konumBilindi;
                    // The teleport is confirmed with the server's id and the newly computed
                    // position.
                    s.send(new ServerboundAcceptTeleportationPacket(pos.getId(), x, y, z, yaw, pitch));
                    konumBilindi = true;
                    // Hedefteyken ilk konumu ya da 8 bloktan uzun sıçramayı bildir.
                    boolean sicrama = !onceBiliniyor || ilkKonum
                            || Math.abs(x - ox) + Math.abs(y - oy) + Math.abs(z - oz) > 8;
                    if (sicrama && "hedef".equals(yer)) {
                        try { dinleyici.bilgi(Bot.this, (ilkKonum ? "Konum: " : "Işınlandı: ") + konumMetni()); } catch (Throwable ignored) {}
                    }
                    ilkKonum = false;
                    konumBildir();
                    if (!yuklendiBildirildi) {
                        yuklendiBildirildi = true;
                        // Sent after the first position of each login, once konumBilindi is true.
                        s.send(ServerboundPlayerLoadedPacket.INSTANCE);
                    }
                }

                // The counter is shared by all bots; chunk contents are not kept.
                case ClientboundLevelChunkWithLightPacket c -> TOPLAM_CHUNK.incrementAndGet();
                // Each batch is acknowledged with the configured rate, 9 by default.
                case ClientboundChunkBatchFinishedPacket b ->
                        s.send(new ServerboundChunkBatchReceivedPacket(chunkHizi));

                case ClientboundSetHealthPacket h -> {
                    // A health of zero or less triggers an immediate respawn request.
                    if (h.getHealth() <= 0) s.send(new ServerboundClientCommandPacket(ClientCommand.PERFORM_RESPAWN));
                }

                case ClientboundPingPacket ping -> s.send(new ServerboundPongPacket(ping.getId()));

                case ClientboundSystemChatPacket m -> {
                    // Overlay system messages go through the deduplicating ust; normal ones go
                    // through the chat and prompt checks.
                    if (!m.isOverlay()) sohbetGeldi(s, duz(m.getContent()));
                    else ust(duz(m.getContent()));
                }
                case ClientboundPlayerChatPacket m -> {
                    // Unsigned content is used when the server sent it; otherwise the plain
                    // content string is wrapped as text.
                    Component icerik = m.getUnsignedContent() != null ? m.getUnsignedContent()
                            : Component.text(m.getContent());
                    sohbetGeldi(s, "<" + duz(m.getName()) + "> " + duz(icerik));
                }
                case ClientboundDisguisedChatPacket m ->
                        sohbetGeldi(s, "<" + duz(m.getName()) + "> " + duz(m.getMessage()));

                default -> {}
            }
        }

        @Override
        public void disconnected(DisconnectedEvent e) {
            String neden = duz(e.getReason());
            // A blank reason falls back to the cause's toString, so kopus still gets something to
            // match and show.
            if (neden.isBlank() && e.getCause() != null) neden = e.getCause().toString();
            kopus(neden);
        }
    }

    /**
     * sonUst and sonUstZaman hold the last text ust forwarded and when it was forwarded.
     */
    private volatile String sonUst = "";
    private volatile long sonUstZaman;
    private volatile boolean ayarYollandi;
    private volatile double x, y, z;
    private volatile float yaw, pitch;
    private volatile Supplier<String> onOnay;
    private volatile long sonOnay;
    /**
     * Tick rate sent in every chunk batch acknowledgement; a change applies from the next batch.
     */
    private volatile float chunkHizi = 9f;
    /** Chunk paketi yanıtında istenen hız (tick başına chunk). */
    public void chunkHizi(float f) { this.chunkHizi = f; }
    /** Bağlanmadan önce çalışan onay geçidi; hata metni ya da null döner. null verilirse geçit atlanır. */
    public void onOnay(Supplier<String> f) { this.onOnay = f; }
    /**
     * Stays "" until the first yerBelirle of a connection, and konumBildir then reports an empty
     * summary.
     */
    private volatile String yer = "";     // "giris" | "lobi" | "hedef"
    private volatile String dunya = "";
    private volatile boolean ilkKonum;
    private volatile ScheduledFuture<?> gecisGorevi, yerGorevi;
    private volatile int gecisDeneme;
    /**
     * Times, in ms, at which yerBelirle saw the bot fall from the target back to the lobby.
     */
    private final ArrayDeque<Long> dusmeler = new ArrayDeque<>();

    /** Marka payload'ını çöz: VarInt uzunluk önekli UTF-8 metin. */
    private static String markaCoz(byte[] veri) {
        // Reads a VarInt length, then that many UTF-8 bytes. Any array overrun, including an empty
        // array, gives "".
        try {
            int konum = 0, uzunluk = 0, kaydirma = 0, bayt;
            do {
                // Each byte adds 7 low bits, least significant group first, while bit 0x80 marks
                // that another byte follows. A first byte of 0x08 means length 8 with no further
                // length bytes.
                bayt = veri[konum++];
                uzunluk |= (bayt & 0x7F) << kaydirma;
                kaydirma += 7;
            } while ((bayt & 0x80) != 0);
            // The length is clipped to the bytes that remain, so a short payload still decodes.
            return new String(veri, konum, Math.min(uzunluk, veri.length - konum),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Sunucu adının gösterim metni, ör. "smp" → "Ronin SMP". */
    public static String gorunenSunucu(String ad) {
        // Matching ignores case; unknown names come back unchanged and null gives "".
        if (ad == null) return "";
        return switch (ad.toLowerCase(Locale.ROOT)) {
            case "smp" -> "Ronin SMP";
            case "skyblock" -> "Skyblock";
            case "genpvp" -> "GenPvP";
            case "lobby", "lobi" -> "Lobi";
            default -> ad;
        };
    }

    private String hedefAdi() {
        String k = ayar.gecisKomutu();
        if (k == null) return "smp";
        // The target is the second whitespace-separated word of the switch command: "/server
        // skyblock" gives "skyblock". No command or a single word gives "smp".
        String[] p = k.trim().split("\\s+");
        return p.length > 1 ? p[1] : "smp";
    }

    private static String dunyaAdi(String anahtar) {
        if (anahtar == null || anahtar.isBlank()) return "";
        // Only the minecraft: namespace (10 characters) is removed; other keys are used whole.
        String ad = anahtar.startsWith("minecraft:") ? anahtar.substring(10) : anahtar;
        return switch (ad) {
            case "overworld" -> "Dünya";
            case "the_nether" -> "Nether";
            case "the_end" -> "End";
            default -> ad;
        };
    }

    private String konumMetni() {
        String dunyaAd = dunyaAdi(dunya);
        // Coordinates are floored before rounding so they name the block: x = -0.5 shows -1, while
        // rounding alone would give 0.
        return (dunyaAd.isEmpty() ? "" : dunyaAd + " ")
                + Math.round(Math.floor(x)) + ", " + Math.round(Math.floor(y)) + ", "
                + Math.round(Math.floor(z));
    }

    private void konumBildir() {
        // The target summary adds coordinates only after a position has been received.
        String ozet = switch (yer) {
            case "giris" -> "Giriş ekranında";
            case "lobi" -> "Lobide, " + gorunenSunucu(hedefAdi()) + "'e geçiyor";
            case "hedef" -> gorunenSunucu(hedefAdi()) + (konumBilindi ? "  ·  " + konumMetni() : "");
            default -> "";
        };
        try { dinleyici.konum(this, ozet); } catch (Throwable ignored) {}
    }

    /** Action bar / başlık metnini bilgi olarak ilet; aynı metni 10 sn içinde tekrarlama. */
    private void ust(String metin) {
        if (metin == null || metin.isBlank()) return;
        long simdi = System.currentTimeMillis();
        // Only a repeat of the last forwarded text within 10,000 ms is dropped. Any other text in
        // between resets this.
        if (metin.equals(sonUst) && simdi - sonUstZaman < 10_000) return;
        sonUst = metin;
        sonUstZaman = simdi;
        try { dinleyici.bilgi(this, metin); } catch (Throwable ignored) {}
    }
    private volatile String marka, lobiMarka;
    private volatile Long lobiTohum;

    /**
     * The checks run in order. Without a brand, or with "limbo" in the brand, the place is the
     * login screen. Without a switch command, any branded server is the target. Otherwise the
     * first branded server is stored as the lobby, and later servers count as the lobby only if
     * both brand and seed match it.
     */
    private void yerBelirle(Session s, long tohum) {
        String markaDeger = marka == null ? "" : marka;
        String once = yer;
        // Marka yoksa ya da limbo ise giriş ekranı. Geçiş komutu varsa ilk markalı
        // sunucu lobi sayılır; marka ve tohum lobiyle aynıysa hâlâ lobi, değilse hedef.
        if (markaDeger.isEmpty() || markaDeger.toLowerCase(Locale.ROOT).contains("limbo")) {
            yer = "giris";
        } else if (ayar.gecisKomutu() == null) {
            yer = "hedef";
        } else if (lobiMarka == null) {
            lobiMarka = markaDeger;
            lobiTohum = tohum;
            yer = "lobi";
        } else if (markaDeger.equals(lobiMarka) && lobiTohum != null && lobiTohum == tohum) {
            yer = "lobi";
        } else {
            yer = "hedef";
        }
        // A message goes out only when the place changes, but konumBildir runs every time.
        if (!yer.equals(once)) {
            String metin = switch (yer) {
                case "lobi" -> ayar.gecisKomutu() != null
                        ? "Lobiye girdi, " + gorunenSunucu(hedefAdi()) + "'e geçiliyor" : "Lobiye girdi";
                case "hedef" -> gorunenSunucu(hedefAdi()) + "'e girdi";
                default -> "";
            };
            if (!metin.isEmpty()) try { dinleyici.bilgi(this, metin); } catch (Throwable ignored) {}
        }
        konumBildir();
        // Any switch loop from an earlier classification is stopped before a new one may start.
        if (gecisGorevi != null) gecisGorevi.cancel(false);
        // Only a fall from target back to lobby is counted. Times older than 600,000 ms are
        // dropped, so a third fall within ten minutes returns here and leaves the bot in the
        // lobby.
        if ("lobi".equals(yer) && "hedef".equals(once) && ayar.gecisKomutu() != null) {
            // Son 10 dakikada hedeften 3 kez lobiye düşüldüyse geçişi tekrar deneme;
            // lobide kal ve kullanıcıyı bilgilendir.
            long simdi = System.currentTimeMillis();
            dusmeler.addLast(simdi);
            while (!dusmeler.isEmpty() && simdi - dusmeler.peekFirst() > 600_000L) dusmeler.pollFirst();
            if (dusmeler.size() >= 3) {
                try { dinleyici.bilgi(this, gorunenSunucu(hedefAdi())
                        + "'den 10 dakikada 3 kez atıldı, tekrar denenmiyor. Lobide bekliyor; bize Discord'dan bildir."); }
                catch (Throwable ignored) {}
                return;
            }
        }
        if ("lobi".equals(yer) && ayar.gecisKomutu() != null) {
            // Lobideyken 5 sn arayla geçiş komutunu yolla; 12 denemede geçilemezse
            // sunucu muhtemelen kapalı — kullanıcıyı bilgilendir.
            gecisDeneme = 0;
            // The first command goes out after 500 ms and then every 5,000 ms. The loop stops
            // itself once the place is no longer the lobby, the bot is stopped or the session has
            // closed.
            gecisGorevi = ZAMAN.scheduleAtFixedRate(() -> {
                if (!"lobi".equals(yer) || durduruldu || !s.isConnected()) {
                    if (gecisGorevi != null) gecisGorevi.cancel(false);
                    return;
                }
                // The 13th run, about 60.5 s after scheduling, reports the failure and cancels
                // instead of sending again.
                if (++gecisDeneme > 12) {
                    try { dinleyici.bilgi(this, gorunenSunucu(hedefAdi())
                            + "'e geçilemedi. Sunucu kapalı olabilir, hesabı durdurup tekrar başlat."); }
                    catch (Throwable ignored) {}
                    gecisGorevi.cancel(false);
                    return;
                }
                // The command packet carries the command without a leading slash, as in yaz.
                String k = ayar.gecisKomutu();
                s.send(new ServerboundChatCommandPacket(k.startsWith("/") ? k.substring(1) : k));
            }, 500, 5_000, TimeUnit.MILLISECONDS);
        }
    }

    private static byte[] markaBaytlari() {
        byte[] ad = "RoninAFK".getBytes(StandardCharsets.UTF_8);
        byte[] dizi = new byte[ad.length + 1];
        // A single length byte is a valid VarInt only while the name is shorter than 128 bytes,
        // which holds for this 8-byte name and matches what markaCoz reads.
        dizi[0] = (byte) ad.length;
        System.arraycopy(ad, 0, dizi, 1, ad.length);
        return dizi;
    }
}
