/*
 * Checks how Metin.duz flattens Adventure text components into plain strings. Known translation
 * keys become Turkish text, indexed placeholders take their own argument and unknown keys fall
 * back. Formatting codes and blank lines are dropped.
 */
package net.prilania.afk.cekirdek;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.kyori.adventure.text.Component;

import org.junit.jupiter.api.Test;

class MetinTest {

    @Test
    void bilinenAnahtarTurkceOlur() {
        assertEquals("Ayşe oyuna katıldı",
                Metin.duz(Component.translatable("multiplayer.player.joined", Component.text("Ayşe"))));
        assertEquals("<Ali> selam", Metin.duz(Component.translatable("chat.type.text",
                Component.text("Ali"), Component.text("selam"))));
    }

    @Test
    void siraliYerTutucuKendiArgumaniniAlir() {
        // "%2$s sonra %1$s" with the arguments a and b yields "b sonra a", so indexed placeholders
        // are not filled in order.
        assertEquals("b sonra a", Metin.duz(Component.translatable().key("x.y")
                .fallback("%2$s sonra %1$s").arguments(Component.text("a"), Component.text("b")).build()));
    }

    @Test
    void bilinmeyenAnahtar() {
        assertEquals("yedek: a", Metin.duz(Component.translatable().key("x.y")
                .fallback("yedek: %s").arguments(Component.text("a")).build()));
        // Without a fallback an unknown key prints itself, and any arguments it has are joined
        // with single spaces.
        assertEquals("x.y", Metin.duz(Component.translatable("x.y")));
        assertEquals("öldü", Metin.duz(Component.translatable("death.attack.generic")));
        assertEquals("a b", Metin.duz(Component.translatable("x.y", Component.text("a"), Component.text("b"))));
    }

    @Test
    void stilKodlariVeBosSatirlarAtilir() {
        // The § codes, the private-use character, trailing spaces and whitespace-only lines all
        // disappear, leaving two lines, and a null component gives an empty string.
        assertEquals("Giriş\nbaşarılı", Metin.duz(Component.text("§aGiriş\uE001\n   \n\n§lbaşarılı ")));
        assertEquals("", Metin.duz(null));
    }
}
