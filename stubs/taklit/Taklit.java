// Stand-in (stubs/): starts the game network stand-in and the Ronin AFK service stand-in (its link code,
// owner, hak and cloud accounts come from the options); the game's console commands come from stdin.
package taklit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Taklit ağın girişi: seçenekleri okur, sunucuları açar, konsol komutlarını işler. */
public final class Taklit {

    private Taklit() {
    }

    public static void main(String[] args) throws Exception {
        int port = 25565;
        int servisPort = 8765;
        int hak = 1;
        String kod = null;
        String sahip = "demo";
        List<String> bulut = new ArrayList<>();
        Map<String, String> hesaplar = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--servis-port" -> servisPort = Integer.parseInt(args[++i]);
                case "--kod" -> kod = args[++i];
                case "--sahip" -> sahip = args[++i];
                case "--hak" -> hak = Integer.parseInt(args[++i]);
                case "--bulut-hesap" -> bulut.add(args[++i]);
                case "--hesap" -> {
                    String[] h = args[++i].split(":", 2);
                    hesaplar.put(h[0].toLowerCase(Locale.ROOT), h[1]);
                }
                default -> throw new IllegalArgumentException("bilinmeyen secenek: " + args[i]);
            }
        }
        OyunSunucusu oyun = new OyunSunucusu(port, hesaplar, System.out::println);
        bulut.forEach(n -> oyun.bulutHesaplari.add(n.toLowerCase(Locale.ROOT)));
        ServisSunucusu servis = new ServisSunucusu(servisPort, hesaplar, kod, sahip, hak, bulut,
                oyun.port(), System.out::println);
        servis.ac();
        System.out.println("oyun taklidi: port " + oyun.port() + ", giriş hesapları " + hesaplar.keySet());
        System.out.println("servis taklidi: ws://127.0.0.1:" + servis.getPort() + "/afk-api, sahip " + sahip
                + ", hak " + hak + ", bulut hesapları " + bulut);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String satir; (satir = in.readLine()) != null; ) {
            if (!oyun.komut(satir)) {
                oyun.kapat();
                System.exit(0);
            }
        }
        // stdin kapandıysa sunucular çalışmayı sürdürür.
        Thread.currentThread().join();
    }
}
