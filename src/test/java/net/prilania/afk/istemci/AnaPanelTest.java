/*
 * Drives the window's Swing panel without a screen, against a fake game server and a fake service,
 * clicking and typing as a user would. Setup points the store at a temp folder, writes the game
 * and service addresses into Depo, and saves one local account, ali, with view distance 3 and
 * server skyblock. Helpers run work on the event thread and search the component tree by type and
 * condition. The tests cover a local account's start, chat and stop, history requests after an
 * unselected account changes state, and the mode choice being remembered by later panels.
 */
package net.prilania.afk.istemci;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import taklit.Kayit;
import taklit.OyunSunucusu;
import taklit.ServisSunucusu;

/** Pencerenin Local sekmesi, ekransız: düğmelere ve kartlara kullanıcı gibi basılır. */
class AnaPanelTest {

    static {
        // Set in a static block so that headless mode is in place before this class touches any
        // AWT component.
        System.setProperty("java.awt.headless", "true");
    }

    @TempDir
    Path klasor;

    private final Kayit ag = new Kayit();
    private OyunSunucusu oyun;
    private ServisSunucusu servis;

    @BeforeEach
    void ac() throws Exception {
        oyun = new OyunSunucusu(0, Map.of("ali", "gizli"), ag);
        // The service knows ali with the password gizli, so the approval step succeeds, and it is
        // given the fake game server's port.
        servis = new ServisSunucusu(0, Map.of("ali", "gizli"), null, "demo", 1, List.of(), oyun.port(), ag);
        servis.ac();
        // Set before the first Depo.ac so that every store opened in the test uses this temp
        // folder.
        System.setProperty("roninafk.klasor", klasor.toString());
        Depo d = Depo.ac();
        d.yaz("local.sunucu", "127.0.0.1:" + oyun.port());
        d.yaz("bulut.adres", "ws://127.0.0.1:" + servis.getPort() + "/afk-api");
        d.localKaydet(List.of(new Depo.LocalHesap("ali", "gizli", 3, "skyblock")));
    }

    @AfterEach
    void kapat() throws Exception {
        servis.stop();
        oyun.kapat();
    }

    /**
     * Runs the callable on the event thread and waits for it. A checked exception is wrapped in
     * IllegalStateException, which invokeAndWait then reports to the caller as an
     * InvocationTargetException.
     */
    static <T> T edt(Callable<T> is) throws Exception {
        AtomicReference<T> sonuc = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                sonuc.set(is.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return sonuc.get();
    }

    /**
     * A depth-first search that collects, in tree order, every component of the given type passing
     * the condition, including the root itself when it matches.
     */
    static <T extends Component> List<T> bul(Component kok, Class<T> tur, Predicate<T> kosul) {
        List<T> l = new ArrayList<>();
        if (tur.isInstance(kok) && kosul.test(tur.cast(kok))) l.add(tur.cast(kok));
        if (kok instanceof Container k) for (Component c : k.getComponents()) l.addAll(bul(c, tur, kosul));
        return l;
    }

    /**
     * True when any JLabel under kok has exactly this text, and the search runs on the event
     * thread.
     */
    static boolean yaziVar(Component kok, String metin) throws Exception {
        return edt(() -> !bul(kok, JLabel.class, l -> metin.equals(l.getText())).isEmpty());
    }

    /**
     * Installs the theme and builds a fresh panel from the stored state, both on the event thread.
     */
    static AnaPanel panel() throws Exception {
        return edt(() -> {
            Tema.kur();
            return new AnaPanel(Depo.ac(), false);
        });
    }

    @Test
    void localHesapKarttanBaslarYazarVeDurur() throws Exception {
        AnaPanel p = panel();
        // Picks the account screen that contains the label "Local hesaplar".
        HesapEkrani local = edt(() -> bul(p, HesapEkrani.class, e -> !bul(e, JLabel.class,
                l -> "Local hesaplar".equals(l.getText())).isEmpty()).get(0));
        // Kartlar sırayla smp, skyblock, genpvp; hesap smp'de başlatılır ve oraya kaydedilir.
        Component smp = edt(() -> bul(local, Component.class, c -> c.getClass().getEnclosingClass() == SunucuSecim.class).get(0));
        edt(() -> {
            smp.dispatchEvent(new MouseEvent(smp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 1, false));
            return null;
        });
        // The waits follow the flow in order: service approval, /login, the switch to smp, then
        // the settings.
        ag.bekle("[servis] onay ali");
        ag.bekle("ali /login gizli");
        ag.bekle("ali → smp");
        ag.bekle("ali görüş 3");
        Kayit.bekle(() -> {
            try {
                return yaziVar(local, "Oyunda   ·   Ronin SMP  ·  Dünya 0, 64, 0");
            } catch (Exception e) {
                return false;
            }
        }, () -> "konum satırı gelmedi");
        // Clicking the smp card saved smp over the skyblock value that was stored in setup.
        assertEquals("smp", Depo.ac().localHesaplar().get(0).sunucu());
        assertEquals(true, yaziVar(p, "1 local hesap çalışıyor"));
        assertEquals(true, yaziVar(local, "1 / 1 çalışıyor"));

        JTextField giris = edt(() -> bul(local, JTextField.class, t -> true).get(0));
        edt(() -> {
            giris.setText("selam millet");
            // Pressing Enter in the input field sends the text as chat, and the /spawn button
            // sends the command.
            giris.postActionEvent();
            bul(local, AbstractButton.class, b -> "/spawn".equals(b.getText())).get(0).doClick();
            return null;
        });
        ag.bekle("<ali> selam millet");
        ag.bekle("ali /spawn");
        JTextPane sohbet = edt(() -> bul(local, JTextPane.class, t -> true).get(0));
        // The chat pane must show both the server's teleport message and the echoed chat line.
        Kayit.bekle(() -> sohbet.getText().contains("Işınlandı: Dünya 1000, 64, 0")
                && sohbet.getText().contains("<ali> selam millet"), () -> "sohbet: " + sohbet.getText());

        edt(() -> {
            bul(local, AbstractButton.class, b -> "Durdur".equals(b.getText())).get(0).doClick();
            return null;
        });
        ag.bekle("ali ayrıldı");
        // After Durdur the summary label shows that no local account is running.
        assertEquals(true, yaziVar(p, "Local: çalışan hesap yok"));
    }

    @Test
    void secilmedenDurumuDegisenHesabinGecmisiSecilinceIstenir() throws Exception {
        // Records each nick whose history the screen asks the stub for.
        Kayit istenen = new Kayit();
        HesapEkrani e = edt(() -> {
            Tema.kur();
            HesapEkrani h = new HesapEkrani(new HesapEkrani.Kaynak() {
                public void baslat(String nick, String sunucu) {}
                public void durdur(String nick) {}
                public void yaz(String nick, String komut) {}
                public void ayarlar(String nick) {}
                @Override public void gecmis(String nick) { istenen.accept(nick); }
            }, true, null);
            h.hesaplar(List.of(new HesapEkrani.Hesap("bulut1", "DURDU", "", "", false, "smp"),
                    new HesapEkrani.Hesap("bulut2", "DURDU", "", "", false, "smp")));
            h.durum("bulut2", "OYUNDA", "");
            h.secNick("bulut2");
            return h;
        });
        // The first request is for bulut1. The second, for bulut2, comes from selecting it after
        // its state changed while it was not selected.
        assertEquals(List.of("bulut1", "bulut2"), istenen.satirlar());
        assertEquals("bulut2", e.secili());
    }

    @Test
    void modSecimiHatirlanirAltSeritServisiGosterir() throws Exception {
        AnaPanel p = panel();
        Bilesenler.Secici secici = edt(() -> {
            // Sekme alanları ilk çizimde hesaplanır.
            p.setSize(1120, 720);
            // Sizing, addNotify, validate and an off-screen paint take the place of showing the
            // window, so that the selector's tab areas exist before the click.
            p.addNotify();
            p.validate();
            p.printAll(new BufferedImage(1120, 720, BufferedImage.TYPE_INT_RGB).createGraphics());
            return bul(p, Bilesenler.Secici.class, s -> true).get(0);
        });
        edt(() -> {
            // A press at three quarters of the width picks the tab at index 1, which stores the
            // mode bulut.
            secici.dispatchEvent(new MouseEvent(secici, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    secici.getWidth() * 3 / 4, 10, 0, 0, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        assertEquals("bulut", Depo.ac().mod());
        assertEquals(true, yaziVar(p, "Bulut: bağlı değil"));
        // A new panel reads the mode back from Depo and opens with index 1 selected and the bulut
        // status label showing.
        AnaPanel yeni = panel();
        assertEquals(1, (int) edt(() -> bul(yeni, Bilesenler.Secici.class, s -> true).get(0).secili()));
        assertEquals(true, yaziVar(yeni, "Bulut: bağlı değil"));
    }
}
