/*
 * Builds the application's modal Swing dialogs and the panels inside them, and returns what the
 * user entered. The private Pencere class holds a titled JDialog with an empty body panel. Each
 * public dialog method fills that body with a content panel, adds the button row and shows the
 * dialog. It reads the inputs only if the confirm button closed the dialog. The content builders
 * take their input components from the caller, so the same panels can also be drawn outside a
 * dialog. Slider values 0 and 1 share one meaning on screen, and each dialog method maps them to
 * the value its caller expects.
 */
package net.prilania.afk.istemci;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/** Uygulamanın modal diyalogları. */
final class Diyaloglar {

    private Diyaloglar() {
    }

    /** Bulut hesabı ayar diyalogunun döndürdüğü yeni değerler. */
    record BulutAyar(boolean mob, int sim, int gorus) {
    }

    /** Yerel hesap ekleme diyalogunun döndürdüğü değerler. */
    record LocalYeni(String nick, String sifre, boolean hatirla) {
    }

    /** Bulut ayar diyalogunun gövdesi; önizlemede de kullanılır. */
    static JComponent bulutAyarIcerik(JCheckBox mob, JSlider sim, JSlider gorus) {
        // The caller keeps references to the three inputs and reads their values after the dialog
        // closes; this panel only arranges them with their notes.
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(sol(mob));
        p.add(sol(Bilesenler.etiket(
                "<html><body style='width:340px'>Kapalıysa bu hesabın çevresinde mob doğmaz. Mob farmında bekliyorsan açık bırak, değilse kapatmak sunucuyu rahatlatır.</body></html>",
                Font.PLAIN, 11.5f, Tema.SOLUK)));
        p.add(Box.createVerticalStrut(18));
        p.add(sol(mesafe("Simülasyon mesafesi",
                "Hesabın çevresinde ekinlerin büyüdüğü, makinelerin çalıştığı alan. Küçük tutmak sunucuyu rahatlatır.", sim)));
        p.add(Box.createVerticalStrut(16));
        p.add(sol(mesafe("Görüş mesafesi",
                "Hesaba gönderilen chunk alanı. AFK için 2 yeterli.", gorus)));
        return p;
    }

    static JComponent localEkleIcerik(JTextField nick, JPasswordField sifre, JCheckBox hatirla) {
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(sol(Bilesenler.etiket("Minecraft adı", Font.BOLD, 12.5f, Tema.METIN)));
        p.add(Box.createVerticalStrut(6));
        // The preferred width decides the dialog width after pack. The maximum lets BoxLayout
        // widen the field but never make it taller than 38 pixels.
        nick.setPreferredSize(new Dimension(380, 38));
        nick.setMaximumSize(new Dimension(Integer.MAX_VALUE, 38));
        // A client property only has an effect if the installed look and feel reads it; otherwise
        // the field simply stays empty.
        nick.putClientProperty("JTextField.placeholderText", "Oyundaki adın");
        p.add(sol(nick));
        p.add(Box.createVerticalStrut(14));
        p.add(sol(Bilesenler.etiket("Sunucu şifresi (/login)", Font.BOLD, 12.5f, Tema.METIN)));
        p.add(Box.createVerticalStrut(6));
        sifre.setPreferredSize(new Dimension(380, 38));
        sifre.setMaximumSize(new Dimension(Integer.MAX_VALUE, 38));
        sifre.putClientProperty("JTextField.placeholderText", "Sitede/oyunda kullandığın şifre");
        sifre.putClientProperty("JPasswordField.showRevealButton", true);
        p.add(sol(sifre));
        p.add(Box.createVerticalStrut(12));
        p.add(sol(hatirla));
        p.add(sol(Bilesenler.etiket(
                "<html><body style='width:340px'>İşaretlersen şifre bu bilgisayarda saklanır, kopunca istemci kendisi tekrar girer. İşaretlemezsen her açılışta sorulur.</body></html>",
                Font.PLAIN, 11.5f, Tema.SOLUK)));
        return p;
    }

    /** Ortak şık diyalog iskeleti; başlık, yazı alanı ve alt butonlar. */
    private static final class Pencere {
        final JDialog diyalog;
        final JPanel govde = new JPanel();
        /**
         * Only the confirm button sets this to true. Vazgeç, Escape and the window's close button
         * leave it untouched, so goster returns false for them.
         */
        boolean tamam;

        Pencere(Window sahip, String baslik, String ust, String aciklama) {
            // APPLICATION_MODAL makes setVisible(true) in goster block until the dialog is
            // disposed or hidden.
            diyalog = new JDialog(sahip, baslik, Dialog.ModalityType.APPLICATION_MODAL);
            diyalog.setResizable(false);
            JPanel kok = new JPanel(new BorderLayout());
            kok.setBackground(Tema.PANEL);
            kok.setBorder(BorderFactory.createEmptyBorder(24, 28, 20, 28));
            JPanel bas = new JPanel();
            bas.setOpaque(false);
            bas.setLayout(new BoxLayout(bas, BoxLayout.Y_AXIS));
            bas.add(sol(Bilesenler.poppins(ust, 700, 18f)));
            // A null description skips both the text and its gap, so the title sits directly above
            // the 18-pixel strut.
            if (aciklama != null) {
                bas.add(Box.createVerticalStrut(6));
                bas.add(sol(Bilesenler.etiket(
                        "<html><body style='width:340px'>" + aciklama + "</body></html>",
                        Font.PLAIN, 12.5f, Tema.SOLUK)));
            }
            bas.add(Box.createVerticalStrut(18));
            kok.add(bas, BorderLayout.NORTH);
            govde.setOpaque(false);
            govde.setLayout(new BoxLayout(govde, BoxLayout.Y_AXIS));
            kok.add(govde, BorderLayout.CENTER);
            diyalog.setContentPane(kok);
        }

        /**
         * Must run after the constructor and before goster, because it adds the row to the content
         * pane's south slot and pack only sizes what is present at that point.
         */
        void butonlar(String tamamMetni) {
            JPanel alt = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
            alt.setOpaque(false);
            alt.setBorder(BorderFactory.createEmptyBorder(22, 0, 0, 0));
            Bilesenler.IkinciButon iptal = new Bilesenler.IkinciButon("Vazgeç");
            Bilesenler.AnaButon ok = new Bilesenler.AnaButon(tamamMetni);
            iptal.addActionListener(e -> diyalog.dispose());
            ok.addActionListener(e -> {
                tamam = true;
                diyalog.dispose();
            });
            alt.add(iptal);
            alt.add(ok);
            diyalog.getContentPane().add(alt, BorderLayout.SOUTH);
            // Enter in any field triggers the confirm button; the Escape binding below closes the
            // dialog like Vazgeç and leaves tamam false.
            diyalog.getRootPane().setDefaultButton(ok);
            diyalog.getRootPane().registerKeyboardAction(e -> diyalog.dispose(),
                    KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        /**
         * Packs and centres the dialog on its owner on every call, so it can be called again on
         * the same disposed dialog, as localEkle does. It returns tamam as left by whichever
         * action closed the dialog.
         */
        boolean goster() {
            diyalog.pack();
            diyalog.setLocationRelativeTo(diyalog.getOwner());
            diyalog.setVisible(true);
            return tamam;
        }
    }

    /**
     * A vertical BoxLayout aligns children by their alignmentX. Giving every child the same left
     * value keeps the rows flush instead of shifting them against each other. The method returns
     * the same typed component, so it can be used inline inside add.
     */
    private static <T extends JComponent> T sol(T c) {
        c.setAlignmentX(Component.LEFT_ALIGNMENT);
        return c;
    }

    static JComponent mesafe(String ad, String aciklama, JSlider s) {
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        JPanel ust = new JPanel(new BorderLayout());
        ust.setOpaque(false);
        ust.add(Bilesenler.etiket(ad, Font.BOLD, 13f, Tema.METIN), BorderLayout.WEST);
        // The label starts empty; yaz fills it right after the listener is attached and again on
        // every change.
        JLabel deger = Bilesenler.etiket("", Font.BOLD, 13f, Tema.VURGU_METIN);
        ust.add(deger, BorderLayout.EAST);
        // Example: 0 or 1 shows the server-default text, and 6 shows "6 chunk".
        Runnable yaz = () -> deger.setText(
                s.getValue() <= 1 ? "Sunucu varsayılanı" : s.getValue() + " chunk");
        s.addChangeListener(e -> {
            // 1 kalıcı bir değer değil; kaydırma bırakılınca 2'ye yuvarlanır.
            if (s.getValue() == 1) {
                // Calling setValue(2) here fires this listener again; the value is then 2, so the
                // second pass only refreshes the label.
                s.setValue(s.getValueIsAdjusting() ? 1 : 2);
            }
            yaz.run();
        });
        yaz.run();
        s.setOpaque(false);
        // Caps the header's height so BoxLayout gives any extra vertical space to other rows.
        ust.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        p.add(sol(ust));
        p.add(Box.createVerticalStrut(2));
        p.add(sol(s));
        p.add(sol(Bilesenler.etiket(
                "<html><body style='width:340px'>" + aciklama + "</body></html>",
                Font.PLAIN, 11.5f, Tema.SOLUK)));
        return p;
    }

    static JSlider kaydirac(int deger) {
        // Range is 0 to 12 with the start value clamped: 20 becomes 12 and -3 becomes 0.
        JSlider s = new JSlider(0, 12, Math.max(0, Math.min(12, deger)));
        s.setPreferredSize(new Dimension(380, 30));
        return s;
    }

    static JCheckBox kutu(String ad, boolean secili) {
        JCheckBox c = new JCheckBox(ad, secili);
        c.setFont(Tema.font(Font.BOLD, 13f));
        c.setOpaque(false);
        c.setFocusPainted(false);
        c.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 6));
        return c;
    }

    /** Bulut hesabı ayarlarını sorar; vazgeçilirse null döner. */
    static BulutAyar bulutAyar(Window sahip, String nick, boolean mob, int sim, int gorus) {
        Pencere p = new Pencere(sahip, "Ayarlar", nick + " ayarları",
                "Değişiklik birkaç saniye içinde oyundaki hesaba uygulanır.");
        JCheckBox m = kutu("Mob doğurma", mob);
        JSlider s = kaydirac(sim);
        JSlider g = kaydirac(gorus);
        p.govde.add(bulutAyarIcerik(m, s, g));
        p.butonlar("Kaydet");
        // Cancel returns before any input is read. Otherwise a slider left at 0 or 1 is stored as
        // 0, so sliders at 1 and 7 give sim 0 and gorus 7.
        if (!p.goster()) {
            return null;
        }
        // 0 sunucu varsayılanı demektir.
        return new BulutAyar(m.isSelected(), s.getValue() <= 1 ? 0 : s.getValue(),
                g.getValue() <= 1 ? 0 : g.getValue());
    }

    /** Yerel hesabın görüş mesafesini sorar; vazgeçilirse null döner. */
    static Integer localAyar(Window sahip, String nick, int gorus) {
        Pencere p = new Pencere(sahip, "Ayarlar", nick + " ayarları",
                "Local hesap senin bilgisayarından bağlanır. Mob doğurma ve simülasyon ayarı yalnız bulut hesaplarında var.");
        JSlider g = kaydirac(gorus);
        p.govde.add(mesafe("Görüş mesafesi",
                "Hesaba gönderilen chunk alanı. AFK için 2 yeterli. Değişiklik bir sonraki bağlanışta geçerli.",
                g));
        p.butonlar("Kaydet");
        if (!p.goster()) {
            return null;
        }
        // Unlike bulutAyar, this returns no zero value: 0 or 1 becomes 2, while 5 stays 5.
        return g.getValue() <= 1 ? 2 : g.getValue();
    }

    /** Yeni yerel hesap bilgilerini sorar; geçersiz girişte diyalog yeniden açılır. */
    static LocalYeni localEkle(Window sahip) {
        Pencere p = new Pencere(sahip, "Hesap ekle", "Local hesap ekle",
                "Hesap senin bilgisayarından, bilgisayarın açık kaldığı sürece bağlı kalır. İlk kez eklediğin hesapla önce bir kez normal Minecraft'tan gir (bot doğrulaması).");
        JTextField n = new JTextField();
        JPasswordField s = new JPasswordField();
        JCheckBox h = kutu("Şifreyi hatırla", true);
        p.govde.add(localEkleIcerik(n, s, h));
        p.butonlar("Ekle");
        // Each pass reshows the same dialog, and the typed text is still in it. The loop ends
        // either with a record for valid input or with null when the user leaves without
        // confirming.
        while (p.goster()) {
            String nick = n.getText().trim();
            String sifre = new String(s.getPassword());
            // After trimming, the name must be 3 to 16 letters, digits or underscores, so "ab" and
            // "my-name" both fail. The password must contain at least one non-whitespace
            // character.
            if (nick.matches("[A-Za-z0-9_]{3,16}") && !sifre.isBlank()) {
                return new LocalYeni(nick, sifre, h.isSelected());
            }
            // Resets the flag so the next goster reports false unless confirm is pressed again;
            // without this reset, a later cancel would still read true and loop forever.
            p.tamam = false;
            // Outlines only the failing field, and clears the outline on a field that has since
            // become valid.
            n.putClientProperty("JComponent.outline", nick.matches("[A-Za-z0-9_]{3,16}") ? null : "error");
            s.putClientProperty("JComponent.outline", sifre.isBlank() ? "error" : null);
        }
        return null;
    }

    /** Kaydedilmemiş şifreyi sorar; boş veya vazgeçilirse null döner. */
    static String sifreSor(Window sahip, String nick) {
        Pencere p = new Pencere(sahip, "Şifre", nick + " için şifre",
                "Şifre kaydedilmediği için soruyoruz. Yalnız bu oturumda bellekte tutulur.");
        JPasswordField s = new JPasswordField();
        s.setPreferredSize(new Dimension(380, 38));
        s.putClientProperty("JPasswordField.showRevealButton", true);
        p.govde.add(sol(s));
        p.butonlar("Başlat");
        if (!p.goster()) {
            return null;
        }
        String v = new String(s.getPassword());
        // Blank input is treated like cancelling: "   " returns null, the same as pressing Vazgeç.
        return v.isBlank() ? null : v;
    }
}
