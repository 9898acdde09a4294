/*
 * Starts the desktop client: sets scaling properties, then on the event thread installs the theme,
 * opens the Depo store and shows the main panel in a window. Closing the window is routed through
 * kapanis. While local accounts are running, kapanis asks whether to keep them in the background
 * in the system tray, quit, or cancel. The tray icon is built once and reused; its menu can bring
 * the window back or stop the accounts and exit.
 */
package net.prilania.afk.istemci;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Ronin AFK masaüstü istemcisi — giriş noktası. */
public final class Uygulama {

    private Uygulama() {}

    public static void main(String[] args) {
        // Ekran ölçekleme ayarları
        System.setProperty("flatlaf.uiScale.allowScaleDown", "true");
        // Set in main before any Swing work runs, so they are in place when the UI classes start.
        System.setProperty("sun.java2d.uiScale.enabled", "true");
        SwingUtilities.invokeLater(Uygulama::ac);
    }

    private static void ac() {
        // The theme goes first so every component created after it gets the themed defaults.
        Tema.kur();
        Depo depo = Depo.ac();
        AnaPanel panel = new AnaPanel(depo, true);

        JFrame cerceve = new JFrame("Ronin AFK");
        cerceve.setIconImages(Tema.simgeler());
        cerceve.setContentPane(panel);
        cerceve.setMinimumSize(new Dimension(940, 600));
        cerceve.setSize(1120, 720);
        cerceve.setLocationRelativeTo(null);
        // The window does nothing on its own when closed; the listener below decides.
        cerceve.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // Koyu başlık çubuğu renkleri
        cerceve.getRootPane().putClientProperty("JRootPane.titleBarBackground", Tema.PANEL);
        cerceve.getRootPane().putClientProperty("JRootPane.titleBarForeground", Tema.METIN);

        cerceve.addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) {
                kapanis(cerceve, panel);
            }
        });
        cerceve.setVisible(true);
    }

    private static void kapanis(JFrame cerceve, AnaPanel panel) {
        int calisan = panel.localCalisan();
        // When nothing is running, control skips the dialog and quits at once.
        if (calisan > 0) {
            boolean tepsiVar = SystemTray.isSupported();
            Object[] secenek = tepsiVar
                    ? new Object[] {"Arka planda çalıştır", "Kapat", "Vazgeç"}
                    : new Object[] {"Kapat", "Vazgeç"};
            int s = JOptionPane.showOptionDialog(cerceve,
                    calisan + " local hesabın çalışıyor. Kapatırsan oyundan çıkarlar.\n"
                            + "Arka planda çalıştırırsan saat yanındaki simgeden geri açabilirsin.",
                    "Ronin AFK", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                    secenek, secenek[0]);
            // With the tray, choices are 0 background, 1 quit, 2 cancel; without it, 0 quit and 1
            // cancel. Closing the dialog returns -1, which matches no quit index and acts as
            // cancel.
            if (tepsiVar && s == 0) { tepsiyeAl(cerceve, panel); return; }
            if (s != (tepsiVar ? 1 : 0)) return; // vazgeç
        }
        panel.kapat();
        cerceve.dispose();
        System.exit(0);
    }

    private static TrayIcon tepsi;

    private static void tepsiyeAl(JFrame cerceve, AnaPanel panel) {
        if (tepsi == null) {
            PopupMenu menu = new PopupMenu();
            MenuItem ac = new MenuItem("Aç");
            MenuItem cik = new MenuItem("Çık (local hesaplar durur)");
            menu.add(ac);
            menu.add(cik);
            tepsi = new TrayIcon(Tema.simge(64), "Ronin AFK", menu);
            tepsi.setImageAutoSize(true);
            // Tray callbacks can come off the event thread, so showing the window is posted back
            // to it.
            Runnable goster = () -> SwingUtilities.invokeLater(() -> {
                cerceve.setVisible(true);
                cerceve.setExtendedState(JFrame.NORMAL);
                cerceve.toFront();
            });
            tepsi.addActionListener(e -> goster.run());
            ac.addActionListener(e -> goster.run());
            cik.addActionListener(e -> SwingUtilities.invokeLater(() -> {
                panel.kapat();
                SystemTray.getSystemTray().remove(tepsi);
                System.exit(0);
            }));
            try {
                SystemTray.getSystemTray().add(tepsi);
            } catch (AWTException e) {
                // If the tray refuses the icon, it is cleared so the next attempt retries, and the
                // window is minimized instead of hidden so it stays reachable.
                tepsi = null;
                cerceve.setExtendedState(JFrame.ICONIFIED);
                return;
            }
        }
        // Runs for both a new icon and a reused one, with a balloon on every hide.
        cerceve.setVisible(false);
        tepsi.displayMessage("Ronin AFK",
                "Local hesapların arka planda çalışıyor.", TrayIcon.MessageType.INFO);
    }
}
