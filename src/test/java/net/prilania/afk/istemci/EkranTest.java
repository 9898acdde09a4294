/*
 * Runs Ekran in its own process to render the screens as PNG files into a temp folder, then checks
 * the pixel size of each file.
 */
package net.prilania.afk.istemci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import taklit.Kayit;

class EkranTest {

    @TempDir
    Path klasor;

    @Test
    void ekranlarPngOlarakYazilir() throws Exception {
        Process p = new Kayit().surec(Ekran.class.getName(), List.of(klasor.toString()));
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        // The listed images must all be 2240×1440, while 4-ayar, 5-local-ekle and the icon are
        // each checked on one dimension below.
        for (String ad : new String[] {"1-bulut", "2-giris", "3-local", "6-secim-local", "7-secim-bulut", "8-guncelleme"}) {
            BufferedImage b = ImageIO.read(klasor.resolve(ad + ".png").toFile());
            assertEquals(2240, b.getWidth(), ad);
            assertEquals(1440, b.getHeight(), ad);
        }
        assertEquals(1000, ImageIO.read(klasor.resolve("4-ayar.png").toFile()).getWidth());
        assertEquals(660, ImageIO.read(klasor.resolve("5-local-ekle.png").toFile()).getHeight());
        assertEquals(256, ImageIO.read(klasor.resolve("simge-256.png").toFile()).getWidth());
    }
}
