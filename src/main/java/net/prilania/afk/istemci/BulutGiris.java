/*
 * Builds a centered card where the user types a six-digit code and presses a button to connect. A
 * document filter keeps the field to digits only, at most six. Clicking the button or pressing
 * Enter in the field runs the same submit step. That step checks the length, shows a busy label
 * and disabled button, and passes the code to the callback. The button comes back only when the
 * owner calls hata to report a failure or sifirla to clear the form.
 */
package net.prilania.afk.istemci;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Bulut modundaki giris ekrani: kurulum aciklamasi, 6 haneli kod kutusu ve
 * Baglan butonu. Girilen kod geri cagriya verilir.
 */
final class BulutGiris extends JPanel {

    private final JTextField kod = new JTextField();
    private final Bilesenler.AnaButon baglan = new Bilesenler.AnaButon("Bağlan");
    /**
     * The text is a single space, not empty, so the label keeps one line of height and the layout
     * does not jump when an error appears.
     */
    private final JLabel hata = Bilesenler.etiket(" ", Font.PLAIN, 12f, Tema.KIRMIZI);

    BulutGiris(Consumer<String> kodGirildi) {
        super(new GridBagLayout());
        setBackground(Tema.ARKA);
        Bilesenler.Kart kart = new Bilesenler.Kart(new BorderLayout(), Tema.PANEL, 22, true);
        kart.setBorder(BorderFactory.createEmptyBorder(32, 36, 30, 36));

        JPanel ic = new JPanel();
        ic.setOpaque(false);
        ic.setLayout(new BoxLayout(ic, BoxLayout.Y_AXIS));

        ic.add(sol(Bilesenler.poppins("Bulut hesabını bağla", 700, 22f)));
        ic.add(Box.createVerticalStrut(10));
        ic.add(sol(Bilesenler.etiket(
                "<html><body style='width:330px'>Ronin SMP'de <b>/afkhesap baglan</b> yaz, "
                        + "sohbette çıkan 6 haneli kodu buraya gir. Bulut hesapların bilgisayarın "
                        + "kapalıyken de oyunda kalır.</body></html>",
                Font.PLAIN, 13.5f, Tema.SOLUK)));
        ic.add(Box.createVerticalStrut(22));

        kod.setFont(Tema.baslikFont(700, 26f));
        kod.setHorizontalAlignment(SwingConstants.CENTER);
        // This is a client property that only some look-and-feels read; others ignore it and show
        // an empty field.
        kod.putClientProperty("JTextField.placeholderText", "000000");
        // Preferred and maximum size are set to the same value because BoxLayout stretches a child
        // up to its maximum size; without the cap the field would fill the card's width.
        kod.setPreferredSize(new Dimension(400, 58));
        kod.setMaximumSize(new Dimension(400, 58));
        ((AbstractDocument) kod.getDocument())
                .setDocumentFilter(new AltiRakam());
        // Because of the filter installed just above, getText can only return digits, and at most
        // six of them, so submit only needs a length check.
        ic.add(sol(kod));

        ic.add(Box.createVerticalStrut(6));
        ic.add(sol(hata));
        ic.add(Box.createVerticalStrut(8));
        baglan.setMaximumSize(new Dimension(400, 44));
        baglan.setPreferredSize(new Dimension(400, 44));
        ic.add(sol(baglan));

        ic.add(Box.createVerticalStrut(18));
        ic.add(sol(Bilesenler.etiket(
                "<html><body style='width:330px'>Bulut VIP'lere özel: VIP 1 hesap, VIP+ 2, MVP 3, "
                        + "MVP+ 4, Ronin+ 5. VIP'in yoksa üstten <b>Local</b> modu seç, "
                        + "bilgisayarın açıkken herkes kullanabilir.</body></html>",
                Font.PLAIN, 12f, Tema.SOLUK2)));

        kart.add(ic);
        add(kart);

        // Shared by the button and the field's Enter key. It returns early on a short code, so the
        // button is never disabled for an input that was refused.
        Runnable gonder = () -> {
            String k = kod.getText().trim();
            // For example, "12345" gives length 5, so the error is shown and the callback is not
            // called.
            if (k.length() != 6) {
                hata("Kod 6 haneli olmalı.");
                return;
            }
            hata(" ");
            // The button stays disabled with the busy text until hata or sifirla runs again.
            baglan.setEnabled(false);
            baglan.setText("Bağlanıyor...");
            kodGirildi.accept(k);
        };
        baglan.addActionListener(e -> gonder.run());
        kod.addActionListener(e -> gonder.run());
    }

    void hata(String mesaj) {
        // A null or blank message falls back to the placeholder space. Every call also restores
        // the button, including the clearing call with " ".
        hata.setText(mesaj == null || mesaj.isBlank() ? " " : mesaj);
        baglan.setEnabled(true);
        baglan.setText("Bağlan");
    }

    void sifirla() {
        kod.setText("");
        hata(" ");
    }

    /**
     * With a Y_AXIS BoxLayout, children are placed by their alignmentX, so every row is given the
     * same left alignment to keep the column straight.
     */
    private static JComponent sol(JComponent c) {
        c.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        return c;
    }

    /** Yalnizca rakam kabul eder, en fazla 6 karakter. */
    private static final class AltiRakam extends DocumentFilter {
        @Override
        public void insertString(FilterBypass fb, int ofs, String s, AttributeSet a)
                throws BadLocationException {
            // Typing is routed through replace with a removed length of 0, so insert and replace
            // follow one rule.
            replace(fb, ofs, 0, s, a);
        }

        @Override
        public void replace(FilterBypass fb, int ofs, int uz, String s, AttributeSet a)
                throws BadLocationException {
            // Strips every non-digit; a null string becomes empty.
            String temiz = s == null ? "" : s.replaceAll("\\D", "");
            // Room left is six minus what stays after the replaced span is removed. Example: the
            // document holds "1234", one character is selected and "a5b67" is pasted; temiz is
            // "567" and bos = 6 - (4 - 1) = 3, so all three digits fit.
            int bos = 6 - (fb.getDocument().getLength() - uz);
            // If the document already holds more than six characters, bos is negative, and
            // Math.max keeps substring from throwing by cutting to empty.
            if (temiz.length() > bos) temiz = temiz.substring(0, Math.max(0, bos));
            // This runs even when nothing fits, so a selected span is still deleted.
            super.replace(fb, ofs, uz, temiz, a);
        }
    }
}
