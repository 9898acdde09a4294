/*
 * Runs one local Bot per account and relays its events to a single Dinleyici, keyed by nick. The
 * map key is the lowercased nick, so names differing only in case share one entry. baslat always
 * stops any earlier bot for that nick before registering and starting a new one. yaz, durum and
 * durdur look the bot up by the same key, and hepsiniDurdur stops and forgets them all.
 */
package net.prilania.afk.istemci;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.prilania.afk.cekirdek.Bot;

/** Hesap başına bir yerel {@link Bot} yöneten yönetici. */
final class LocalYonetici {

    interface Dinleyici {
        void durum(String nick, String durum, String sebep);
        void sohbet(String nick, String metin);
        void bilgi(String nick, String metin);
        void konum(String nick, String ozet);
    }

    private final Map<String, Bot> botlar = new ConcurrentHashMap<>();
    private final Dinleyici dinleyici;

    LocalYonetici(Dinleyici dinleyici) {
        this.dinleyici = dinleyici;
    }

    private static String anahtar(String nick) {
        // Locale.ROOT keeps the lowering the same on every system; under a Turkish locale "NICK"
        // would lower to a dotless ı and miss the key.
        return nick.toLowerCase(Locale.ROOT);
    }

    void baslat(Depo.LocalHesap hesap, String sifre, String sunucu) {
        durdur(hesap.nick());
        String host = sunucu;
        int port = 25565;
        // Splits at the last colon: "play.example:25570" gives host "play.example" and port 25570.
        // A non-numeric port keeps the host part and falls back to 25565. A colon at index 0, or
        // no colon, leaves the whole string as host.
        int p = sunucu.lastIndexOf(':');
        if (p > 0) {
            host = sunucu.substring(0, p);
            try { port = Integer.parseInt(sunucu.substring(p + 1)); } catch (NumberFormatException ignored) {}
        }
        // The view value is raised to at least 2. When the account has no server, the text falls
        // back to "afkgit smp".
        Bot.Ayar a = new Bot.Ayar(
                host, port, hesap.nick(), null,
                Math.max(2, hesap.gorus()), sifre,
                "afkgit " + (hesap.sunucu() == null ? "smp" : hesap.sunucu()),
                true);
        // Adapts Bot callbacks to nick-keyed strings; the state is passed on as the enum
        // constant's name, such as "DURDU".
        Bot bot = new Bot(a, new Bot.Dinleyici() {
            @Override public void durum(Bot b, Bot.Durum d, String s) { dinleyici.durum(b.nick(), d.name(), s); }
            @Override public void sohbet(Bot b, String m) { dinleyici.sohbet(b.nick(), m); }
            @Override public void bilgi(Bot b, String m) { dinleyici.bilgi(b.nick(), m); }
            @Override public void konum(Bot b, String o) { dinleyici.konum(b.nick(), o); }
        });
        // Bot onay istediğinde YerelOnay'a sorulur.
        bot.onOnay(() -> YerelOnay.iste(hesap.nick(), sifre));
        // Registered before start, so yaz and durum can already reach the bot while it connects.
        botlar.put(anahtar(hesap.nick()), bot);
        bot.baslat();
    }

    void durdur(String nick) {
        Bot b = botlar.remove(anahtar(nick));
        if (b != null) b.durdur();
    }

    void yaz(String nick, String metin) {
        Bot b = botlar.get(anahtar(nick));
        if (b != null) b.yaz(metin);
    }

    String durum(String nick) {
        Bot b = botlar.get(anahtar(nick));
        // An unknown nick reports "DURDU", the same name a stopped bot reports.
        return b == null ? "DURDU" : b.durum().name();
    }

    int calisan() {
        return (int) botlar.values().stream().filter(b -> b.durum() != Bot.Durum.DURDU).count();
    }

    void hepsiniDurdur() {
        botlar.values().forEach(Bot::durdur);
        botlar.clear();
    }
}
