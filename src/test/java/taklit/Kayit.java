/*
 * Collects text lines, from test code or from a child Java process's output, and lets tests count
 * them or poll until a matching line arrives, failing after 20 seconds.
 */
package taklit;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Testlerde bir kaydın satırlarını toplar; beklenen satır gelene kadar bekler. */
public final class Kayit implements Consumer<String> {

    /**
     * Reader threads add lines while the test thread counts and streams them, so a copy-on-write
     * list keeps iteration free of concurrent-modification errors.
     */
    private final List<String> satirlar = new CopyOnWriteArrayList<>();

    @Override
    public void accept(String satir) {
        satirlar.add(satir);
    }

    public List<String> satirlar() {
        return satirlar;
    }

    public long say(String parca) {
        return satirlar.stream().filter(s -> s.contains(parca)).count();
    }

    /** Testlerin sınıf yoluyla ayrı bir Java süreci başlatır; çıktısı bu kayda akar. */
    public Process surec(String sinif, List<String> argumanlar) throws IOException {
        List<String> komut = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), sinif));
        komut.addAll(argumanlar);
        Process p = new ProcessBuilder(komut).redirectErrorStream(true).start();
        // Merged stdout and stderr are read line by line as UTF-8 and each line is passed to
        // accept; the daemon flag keeps this thread from holding the JVM open.
        Thread okuyucu = new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream(),
                StandardCharsets.UTF_8)).lines().forEach(this));
        okuyucu.setDaemon(true);
        okuyucu.start();
        return p;
    }

    /** parca içeren bir satır gelene kadar bekler ve onu döner. */
    public String bekle(String parca) {
        bekle(() -> say(parca) > 0, () -> parca + " gelmedi; kayit: " + satirlar);
        // Returns the earliest matching line, not necessarily the one that ended the wait.
        return satirlar.stream().filter(s -> s.contains(parca)).findFirst().orElseThrow();
    }

    /** Koşul 20 saniyede sağlanmazsa testi düşürür. */
    public static void bekle(BooleanSupplier kosul, Supplier<String> neden) {
        long son = System.currentTimeMillis() + 20_000;
        while (!kosul.getAsBoolean()) {
            // Polls every 50 ms; fail throws, so the loop ends either when the condition holds or
            // with a failed test.
            if (System.currentTimeMillis() > son) fail(neden.get());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
