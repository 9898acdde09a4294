package net.prilania.afk.cekirdek;

/**
 * Komut satirindan okunan calisma ayarlari.
 */
final class Ayarlar {
	// sunucu ve bot sayısı
	String host = "127.0.0.1";
	int port = 25565;
	int adet = 1;
	String onek = "afk"; // botlar onek0 .. onekN-1 olarak adlanır

	// baglanma hizi: botlar arasinda bu kadar ms beklenir
	long aralikMs = 250;

	int gorus = 2;

	float chunkHizi = 9f;

	/**
	 * true olunca hepsinin sohbeti basilir, false olunca yalniz ilk botun sohbeti basilir.
	 */
	boolean chatHepsi = false;
	// baglanti dusunce bot yeniden baglanir
	boolean yenidenBaglan = false;

	String istatistikDosyasi = null; // --istatistik ile csv'ye de yazar

	/**
	 * Flags that take a value consume the next argument. A trailing flag with no value throws
	 * ArrayIndexOutOfBoundsException, and a bad number throws NumberFormatException. If a flag is
	 * repeated, the last value wins.
	 */
	static Ayarlar oku(String[] args) {
		Ayarlar s = new Ayarlar();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--host" -> s.host = args[++i];
				case "--port" -> s.port = Integer.parseInt(args[++i]);
				case "--adet" -> s.adet = Integer.parseInt(args[++i]);
				case "--onek" -> s.onek = args[++i];
				case "--aralik" -> s.aralikMs = Long.parseLong(args[++i]);
				case "--gorus" -> s.gorus = Integer.parseInt(args[++i]);
				case "--chunk-hizi" -> s.chunkHizi = Float.parseFloat(args[++i]);
				case "--chat-hepsi" -> s.chatHepsi = true;
				case "--yeniden-baglan" -> s.yenidenBaglan = true;
				case "--istatistik" -> s.istatistikDosyasi = args[++i];
				// Any unrecognised argument stops startup instead of being skipped.
				default -> throw new IllegalArgumentException("bilinmeyen secenek: " + args[i]);
			}
		}
		return s;
	}
}
