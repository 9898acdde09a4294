package net.prilania.afk.cekirdek;

import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * RoninAFK çekirdeği: verilen sunucuya afk botlar bağlar ve kaynak kullanımını raporlar.
 *
 * <p>Komutlar stdin'den satır satır okunur.
 */
public final class RoninAFK {
	/**
	 * The periodic report and every delayed bot start share these two threads. Its threads are
	 * non-daemon, so only System.exit in kapat ends the process.
	 */
	static final ScheduledExecutorService ZAMANLAYICI = Executors.newScheduledThreadPool(2);

	private static final List<Bot> BOTLAR = new ArrayList<>();
	private static final String KOMUTLAR = "komutlar: ekle N | komut <sira|*> /x | yaz <sira|*> mesaj | durum | cik";
	private static Ayarlar ayar;

	public static void main(String[] args) throws Exception {
		ayar = Ayarlar.oku(args);
		System.out.println("RoninAFK v0: " + ayar.host + ":" + ayar.port
				+ ", " + ayar.adet + " bot, onek " + ayar.onek);
		ekle(ayar.adet);

		// The first report comes after 10 s, and its CPU figure is 0 because there is no earlier
		// sample yet.
		ZAMANLAYICI.scheduleAtFixedRate(RoninAFK::istatistik, 10, 10, TimeUnit.SECONDS);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String satir; (satir = in.readLine()) != null; ) {
			satir = satir.trim();
			if (satir.isEmpty()) continue;
			// A limit of 3 keeps the spaces in the message: "yaz 0 selam dunya" gives ["yaz", "0",
			// "selam dunya"].
			String[] p = satir.split(" ", 3);
			// A missing or non-numeric count or index prints the command list and reading goes on.
			try {
				switch (p[0]) {
					case "ekle" -> ekle(Integer.parseInt(p[1]));
					case "komut", "yaz" -> {
						if (p.length < 3) {
							System.out.println("kullanim: " + p[0] + " <sira|*> metin");
							continue;
						}
						// komut verilirse başına / eklenir
						String metin = p[0].equals("komut") && !p[2].startsWith("/") ? "/" + p[2] : p[2];
						hedefler(p[1]).forEach(b -> b.yaz(metin));
					}
					case "durum" -> istatistik();
					case "cik" -> {
						kapat();
						return;
					}
					default -> System.out.println(KOMUTLAR);
				}
			} catch (IndexOutOfBoundsException | NumberFormatException e) {
				System.out.println(KOMUTLAR);
			}
		}
		// stdin kapandı: istatistik koşmaya devam eder.
		Thread.currentThread().join();
	}

	/**
	 * For "*" this returns a copy, so callers iterate outside the lock. An out-of-range index
	 * gives an empty list, so nothing is sent.
	 */
	private static List<Bot> hedefler(String secim) {
		synchronized (BOTLAR) {
			if (secim.equals("*")) return new ArrayList<>(BOTLAR);
			int i = Integer.parseInt(secim);
			return i >= 0 && i < BOTLAR.size() ? List.of(BOTLAR.get(i)) : List.of();
		}
	}

	/**
	 * Numbering continues from the current size, so names stay unique. With 3 bots, "ekle 2" makes
	 * onek3 and onek4. Start delays count from this call: at 250 ms, k=2 starts after 500 ms.
	 */
	private static void ekle(int n) {
		int bas;
		synchronized (BOTLAR) {
			bas = BOTLAR.size();
		}
		for (int k = 0; k < n; k++) {
			int sira = bas + k;
			boolean chat = ayar.chatHepsi || sira == 0;
			Bot b = new Bot(new Bot.Ayar(ayar.host, ayar.port,
					ayar.onek + sira, null, ayar.gorus, null, null, ayar.yenidenBaglan),
					new Bot.Dinleyici() {
						@Override
						public void durum(Bot bot, Bot.Durum d, String neden) {
							// KOPTU is always printed. Other states are printed only by bots that
							// print chat.
							if (d == Bot.Durum.KOPTU || chat)
								System.out.println("[" + bot.nick() + "] " + d + (neden.isEmpty() ? "" : ": " + neden));
						}

						@Override
						public void sohbet(Bot bot, String metin) {
							if (chat) System.out.println("[" + bot.nick() + "] chat: " + metin);
						}
					});
			b.chunkHizi(ayar.chunkHizi);
			synchronized (BOTLAR) {
				BOTLAR.add(b);
			}
			ZAMANLAYICI.schedule(b::baslat, k * ayar.aralikMs, TimeUnit.MILLISECONDS);
		}
	}

	private static void kapat() {
		synchronized (BOTLAR) {
			for (Bot b : BOTLAR) b.durdur();
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ignored) {
		}
		System.exit(0);
	}

	/**
	 * -1 means no earlier sample exists.
	 */
	private static long oncekiCpuNs = -1;
	private static long oncekiZamanNs;

	private static synchronized void istatistik() {
		int oyunda = 0, toplam;
		synchronized (BOTLAR) {
			toplam = BOTLAR.size();
			for (Bot b : BOTLAR) if (b.durum() == Bot.Durum.OYUNDA) oyunda++;
		}
		Runtime r = Runtime.getRuntime();
		// Shifting by 20 converts bytes to MiB and truncates, so 1.5 MiB shows as 1.
		long heapMb = (r.totalMemory() - r.freeMemory()) >> 20;
		long rssMb = rssMb();
		OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long cpuNs = os.getProcessCpuTime();
		long simdi = System.nanoTime();
		// iki ölçüm arasındaki CPU süresi / geçen süre = ortalama kullanılan çekirdek sayısı
		double cpuCekirdek = oncekiCpuNs < 0 ? 0 : (double) (cpuNs - oncekiCpuNs) / (simdi - oncekiZamanNs);
		oncekiCpuNs = cpuNs;
		oncekiZamanNs = simdi;
		String saat = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		System.out.printf("[durum %s] oyunda %d/%d | heap %d MB | RSS %d MB | CPU %.2f cekirdek | chunk %d%n",
				saat, oyunda, toplam, heapMb, rssMb, cpuCekirdek, Bot.TOPLAM_CHUNK.get());
		if (ayar.istatistikDosyasi != null) {
			// The file is opened in append mode on every report, with no header row. Write
			// failures are ignored.
			try (PrintWriter w = new PrintWriter(new FileWriter(ayar.istatistikDosyasi, true))) {
				w.printf("%s,%d,%d,%d,%d,%.3f,%d%n", saat, oyunda, toplam, heapMb, rssMb, cpuCekirdek, Bot.TOPLAM_CHUNK.get());
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * /proc/self/status içindeki VmRSS değerini MB olarak döndürür; okunamazsa -1.
	 */
	private static long rssMb() {
		try {
			for (String satir : Files.readAllLines(Path.of("/proc/self/status")))
				if (satir.startsWith("VmRSS:"))
					return Long.parseLong(satir.replaceAll("\\D", "")) >> 10;
		} catch (Exception ignored) {
		}
		return -1;
	}
}
