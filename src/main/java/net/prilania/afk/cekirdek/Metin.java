package net.prilania.afk.cekirdek;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.KeybindComponent;
import net.kyori.adventure.text.ScoreComponent;
import net.kyori.adventure.text.SelectorComponent;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.TranslationArgumentLike;
import net.kyori.adventure.text.flattener.ComponentFlattener;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Adventure Component'i — translatable, score, selector, keybind ağacıyla
 * — düz metne çevirir. Vanilla lang dosyası indirilmez: bilinen anahtarlar
 * bu listede tutulur.
 */
public final class Metin {
	private Metin() {
	}

	// anahtar -> şablon
	private static final Map<String, String> SABLON = Map.ofEntries(
			Map.entry("multiplayer.player.joined", "%s oyuna katıldı"),
			Map.entry("multiplayer.player.joined.renamed", "%s (eski adı %s) oyuna katıldı"),
			Map.entry("multiplayer.player.left", "%s oyundan ayrıldı"),
			Map.entry("chat.type.text", "<%s> %s"),
			Map.entry("chat.type.announcement", "[%s] %s"),
			Map.entry("chat.type.emote", "* %s %s"),
			Map.entry("commands.message.display.incoming", "%s sana fısıldıyor: %s"),
			Map.entry("commands.message.display.outgoing", "%s kişisine fısıldıyorsun: %s"),
			Map.entry("command.unknown.command", "Bilinmeyen ya da eksik komut."),
			Map.entry("command.unknown.argument", "Komutta hatalı argüman."),
			Map.entry("command.context.here", " <- burada"),
			Map.entry("command.context.parse_error", "%s, konum %s: %s"),
			Map.entry("disconnect.genericReason", "%s"),
			Map.entry("disconnect.timeout", "Zaman aşımı"),
			Map.entry("disconnect.closed", "Bağlantı kapandı"),
			Map.entry("disconnect.disconnected", "Sunucu bağlantıyı kesti"),
			Map.entry("multiplayer.disconnect.kicked", "Sunucudan atıldın"),
			Map.entry("multiplayer.disconnect.server_shutdown", "Sunucu kapandı"),
			Map.entry("multiplayer.disconnect.duplicate_login", "Aynı hesapla başka yerden girildi"),
			Map.entry("multiplayer.disconnect.invalid_player_movement", "Geçersiz hareket paketi"),
			Map.entry("chat.disabled.options", "Sohbet istemci ayarlarında kapalı"),
			Map.entry("sleep.players_sleeping", "%s/%s oyuncu uyuyor"),
			Map.entry("sleep.skipping_night", "Gece geçiliyor")
	);

	/**
	 * Matches both "%s" and the positional "%N$s"; group 1 holds N, which counts from 1.
	 */
	private static final Pattern YER = Pattern.compile("%(?:(\\d+)\\$)?s");

	/**
	 * Picks a template from the table first, then the component's own fallback. With neither, it
	 * prints the key itself, or the arguments joined by single spaces.
	 */
	private static void ceviri(TranslatableComponent t, Consumer<Component> out) {
		List<Component> args = t.arguments().stream().map(TranslationArgumentLike::asComponent).toList();
		String sablon = SABLON.get(t.key());
		if (sablon == null) sablon = t.fallback();
		if (sablon == null) {
			// Keys starting with "death." and having no arguments collapse to "öldü" rather than
			// showing the raw key.
			if (args.isEmpty()) out.accept(Component.text(t.key().startsWith("death.") ? "öldü" : t.key()));
			else for (int i = 0; i < args.size(); i++) {
				if (i > 0) out.accept(Component.text(" "));
				out.accept(args.get(i));
			}
			return;
		}
		Matcher m = YER.matcher(sablon);
		int son = 0, sira = 0;
		while (m.find()) {
			if (m.start() > son) out.accept(Component.text(sablon.substring(son, m.start())));
			// A positional "%2$s" takes args[1] and leaves the sequential counter alone. Plain
			// "%s" placeholders take arguments in order.
			int k = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : sira++;
			// A placeholder whose index has no argument is dropped without any output.
			if (k >= 0 && k < args.size()) out.accept(args.get(k));
			son = m.end();
		}
		if (son < sablon.length()) out.accept(Component.text(sablon.substring(son)));
	}

	/**
	 * Keybinds render as their key name and selectors as their raw pattern, without resolving
	 * them.
	 */
	private static final PlainTextComponentSerializer DUZ = PlainTextComponentSerializer.builder()
			.flattener(ComponentFlattener.builder()
					.mapper(TextComponent.class, TextComponent::content)
					.mapper(KeybindComponent.class, KeybindComponent::keybind)
					.mapper(SelectorComponent.class, SelectorComponent::pattern)
					.mapper(ScoreComponent.class, s -> "") // skor hesaplanamaz, boş geçilir
					.complexMapper(TranslatableComponent.class, Metin::ceviri)
					.build())
			.build();

	/** Bileşeni düz metne indirir; stil kodlarını (§x) ve özel kullanım bölgesi karakterlerini atar. */
	public static String duz(Component c) {
		// A null component becomes an empty string, not an exception.
		if (c == null) return "";
		String s = DUZ.serialize(c)
				.replaceAll("§[0-9a-fk-orxA-FK-ORX]", "")
				.replaceAll("[\\uE000-\\uF8FF]", "");
		// yalnız boşluktan oluşan satırları boşalt, art arda satır sonlarını teke indir
		return s.replaceAll("(?m)^[ \\t]+$", "").replaceAll("\\n{2,}", "\n").strip();
	}
}
