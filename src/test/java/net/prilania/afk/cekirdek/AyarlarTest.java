/*
 * Checks that Ayarlar.oku turns command-line options into fields and that a repeated option keeps
 * its last value. It also checks that an unknown option, a non-numeric number and a missing value
 * each throw instead of starting.
 */
package net.prilania.afk.cekirdek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AyarlarTest {

    @Test
    void seceneklerOkunur() {
        // --adet appears twice, first 3 and then 5, and the assertion below expects 5. Flags such
        // as --chat-hepsi take no value, while the other options consume the next argument.
        Ayarlar a = Ayarlar.oku(new String[] {"--host", "localhost", "--port", "25570", "--adet", "3",
                "--onek", "bot", "--aralik", "50", "--gorus", "4", "--chunk-hizi", "20",
                "--chat-hepsi", "--yeniden-baglan", "--istatistik", "x.csv", "--adet", "5"});
        assertEquals("localhost", a.host);
        assertEquals(25570, a.port);
        assertEquals(5, a.adet, "tekrar eden seçenekte son değer geçer");
        assertEquals("bot", a.onek);
        assertEquals(50, a.aralikMs);
        assertEquals(4, a.gorus);
        assertEquals(20f, a.chunkHizi);
        assertTrue(a.chatHepsi && a.yenidenBaglan);
        assertEquals("x.csv", a.istatistikDosyasi);
    }

    @Test
    void hataliSecenekBaslatmayiDurdurur() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> Ayarlar.oku(new String[] {"--adett", "2"}));
        assertEquals("bilinmeyen secenek: --adett", e.getMessage());
        assertThrows(NumberFormatException.class, () -> Ayarlar.oku(new String[] {"--port", "x"}));
        // --host with no following value reads past the end of the array, which surfaces as an
        // index exception rather than a readable message.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Ayarlar.oku(new String[] {"--host"}));
    }
}
