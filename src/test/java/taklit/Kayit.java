package taklit;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Testlerde bir kaydın satırlarını toplar; beklenen satır gelene kadar bekler. */
public final class Kayit implements Consumer<String> {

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

    /** parca içeren bir satır gelene kadar bekler ve onu döner. */
    public String bekle(String parca) {
        bekle(() -> say(parca) > 0, () -> parca + " gelmedi; kayit: " + satirlar);
        return satirlar.stream().filter(s -> s.contains(parca)).findFirst().orElseThrow();
    }

    /** Koşul 20 saniyede sağlanmazsa testi düşürür. */
    public static void bekle(BooleanSupplier kosul, Supplier<String> neden) {
        long son = System.currentTimeMillis() + 20_000;
        while (!kosul.getAsBoolean()) {
            if (System.currentTimeMillis() > son) fail(neden.get());
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
