/*
 * Checks that Depo writes local accounts to a store in a temp folder and that a fresh Depo reads
 * them back. Removed accounts must leave no keys behind, and broken or missing values must get
 * defaults.
 */
package net.prilania.afk.istemci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DepoTest {

    @TempDir
    Path klasor;

    @BeforeEach
    void ac() {
        // Set before any Depo.ac in the tests, so each test's store lives in its own temp folder.
        System.setProperty("roninafk.klasor", klasor.toString());
    }

    @Test
    void localHesaplarDosyayaYazilipOkunur() {
        Depo d = Depo.ac();
        d.yaz("local.sunucu", "127.0.0.1:25570");
        d.localKaydet(List.of(new Depo.LocalHesap("Ali_1", "gizli", 4, "skyblock"),
                new Depo.LocalHesap("veli", null, 2, null)));
        // veli was saved with a null server, which reads back as smp, while its null password
        // stays null.
        assertEquals(List.of(new Depo.LocalHesap("Ali_1", "gizli", 4, "skyblock"),
                new Depo.LocalHesap("veli", null, 2, "smp")), Depo.ac().localHesaplar());

        // Silinen hesabın anahtarları kalmaz, local.sunucu korunur.
        Depo.ac().localKaydet(List.of(new Depo.LocalHesap("veli", null, 2, "smp")));
        Depo son = Depo.ac();
        assertEquals(List.of("veli"), son.localHesaplar().stream().map(Depo.LocalHesap::nick).toList());
        assertNull(son.al("local.Ali_1.sifre", null));
        assertEquals("127.0.0.1:25570", son.sunucu());
    }

    @Test
    void bozukGorusIkiSayilir() {
        Depo d = Depo.ac();
        // The empty entries around x in the list are ignored, and the unreadable view distance
        // "dort" falls back to 2.
        d.yaz("local.hesaplar", ",x,");
        d.yaz("local.x.gorus", "dort");
        assertEquals(List.of(new Depo.LocalHesap("x", null, 2, "smp")), Depo.ac().localHesaplar());
    }
}
