/*
 * Checks that the update JSON parses into a version, a Windows file name and a SHA-256 digest. It
 * also checks that version strings compare part by part as numbers.
 */
package net.prilania.afk.istemci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GuncellemeTest {

    /**
     * 64 lowercase hex characters, the length of a SHA-256 digest written in hex.
     */
    private static final String OZET = "ab".repeat(32);

    @Test
    void surumJsonuCozulur() {
        assertEquals(new Guncelleme.Bilgi("0.4.0", "RoninAFK-Kurulum-0.4.0.exe", OZET), Guncelleme.coz(
                "{\"surum\": \"0.4.0\", \"windows\": {\"dosya\": \"RoninAFK-Kurulum-0.4.0.exe\", \"sha256\": \""
                        + OZET + "\"}}"));
        // Büyük harfli özet kabul edilmez: dosyasız bilgi döner, indir onu reddeder.
        assertEquals(new Guncelleme.Bilgi("0.4.0", null, null), Guncelleme.coz(
                "{\"surum\":\"0.4.0\",\"windows\":{\"dosya\":\"a.exe\",\"sha256\":\"" + OZET.toUpperCase() + "\"}}"));
        // Without a surum field the result is null.
        assertNull(Guncelleme.coz("{\"windows\":{}}"));
    }

    @Test
    void surumlerSayiOlarakKarsilastirilir() {
        // Parts compare as numbers, so 10 beats 9. "2.1" is not newer than "2.1.0", while "0.3.1"
        // is newer than "0.3". When either side has an empty or non-numeric part the answer is
        // false.
        assertTrue(Guncelleme.yeni("2.10.0", "2.9.1"));
        assertFalse(Guncelleme.yeni("2.9.1", "2.10.0"));
        assertFalse(Guncelleme.yeni("2.1", "2.1.0"));
        assertTrue(Guncelleme.yeni("0.3.1", "0.3"));
        assertFalse(Guncelleme.yeni("2..1", "2.0"));
        assertFalse(Guncelleme.yeni("9.9", "gelistirme"));
    }
}
