/*
 * Builds the server picker: a title above one row of photo cards, one card per SUNUCULAR entry.
 * Clicking an unlocked card passes that server's technical name to the caller's Consumer. Locked
 * cards show a badge, are dimmed and ignore clicks. secili marks the last visited server, and each
 * card redraws its photo, shading, logo, sentence, badge and colored border in paintComponent.
 */
package net.prilania.afk.istemci;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Sunucunun seçildiği büyük foto kartlar. */
final class SunucuSecim extends JPanel {

    record Sunucu(String ad, String gorunen, String cumle, Color renk) {}

    /**
     * Card order, grid column count and the kartlar array all follow this array.
     */
    static final Sunucu[] SUNUCULAR = {
            new Sunucu("smp", "Ronin SMP", "Hayatta kal, inşa et, kendi yolunu çiz.", new Color(0xE77000)),
            new Sunucu("skyblock", "Skyblock", "Adanı büyüt, sezonun zirvesine çık.", new Color(0xE0367F)),
            new Sunucu("genpvp", "GenPvP", "Jeneratörünü kur, üslere baskın yap.", new Color(0x6FDC8C)),
    };

    /** Sunucu teknik adının okunur halidir (örnek: smp -> Ronin SMP). */
    static String gorunen(String ad) {
        // Matching ignores case, and an unknown name is returned unchanged.
        for (Sunucu s : SUNUCULAR) if (s.ad().equalsIgnoreCase(ad)) return s.gorunen();
        return ad;
    }

    private final Kart[] kartlar = new Kart[SUNUCULAR.length];

    /** @param bulut true ise Skyblock kartı "BULUTTA YAKINDA" olarak kilitlenir */
    SunucuSecim(boolean bulut, Consumer<String> sec) {
        super(new BorderLayout());
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(26, 24, 24, 24));

        JLabel baslik = Bilesenler.poppins("Nereye gitsin?", 700, 18f);
        baslik.setBorder(BorderFactory.createEmptyBorder(0, 2, 14, 0));
        add(baslik, BorderLayout.NORTH);

        // One row with a column per server and 14 px between columns.
        JPanel sira = new JPanel(new GridLayout(1, SUNUCULAR.length, 14, 0));
        sira.setOpaque(false);
        for (int i = 0; i < SUNUCULAR.length; i++) {
            Sunucu s = SUNUCULAR[i];
            // Only genpvp is always locked. Skyblock is locked only when bulut is true, and a null
            // label means the card can be picked.
            String kilit = switch (s.ad()) {
                case "skyblock" -> bulut ? "BULUTTA YAKINDA" : null;
                case "genpvp" -> "YAKINDA";
                default -> null;
            };
            kartlar[i] = new Kart(s, kilit, sec);
            sira.add(kartlar[i]);
        }
        // kartlar dikeyde gerilmesin diye üste yaslanır
        JPanel ust = new JPanel(new BorderLayout());
        ust.setOpaque(false);
        ust.add(sira, BorderLayout.NORTH);
        add(ust, BorderLayout.CENTER);
    }

    /** Son gidilen sunucunun kartını işaretle. */
    void secili(String ad) {
        for (Kart k : kartlar) {
            // Exactly the matching card is flagged and all others are cleared. A null or unknown
            // name clears every card.
            k.son = k.sunucu.ad().equalsIgnoreCase(ad);
            k.repaint();
        }
    }

    private static BufferedImage oku(String ad) {
        // The path is relative to this class's package on the classpath. A missing resource or any
        // read error yields null, and the card then skips that image.
        try (InputStream in = SunucuSecim.class.getResourceAsStream("sunucu/" + ad)) {
            return in == null ? null : ImageIO.read(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static final class Kart extends JComponent {
        private final Sunucu sunucu;
        private final String kilit;
        private final BufferedImage sahne;
        private final BufferedImage yazi;
        /**
         * Hover flag, set by the mouse listener and read only for the border alpha.
         */
        private boolean uzerinde;
        /**
         * Set by secili; drawn as a "SON GİTTİĞİ" badge only when the card is not locked.
         */
        boolean son;

        Kart(Sunucu sunucu, String kilit, Consumer<String> secici) {
            this.sunucu = sunucu;
            this.kilit = kilit;
            this.sahne = oku(sunucu.ad() + "-sahne.jpg");
            this.yazi = oku(sunucu.ad() + "-yazi.png");
            setPreferredSize(new Dimension(240, 250));
            // Locked cards keep the default cursor, and the click handler below also ignores them.
            if (kilit == null) setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter() {
                @Override public void mouseEntered(MouseEvent e) { uzerinde = true; repaint(); }
                @Override public void mouseExited(MouseEvent e) { uzerinde = false; repaint(); }
                @Override public void mouseClicked(MouseEvent e) {
                    if (kilit == null) secici.accept(sunucu.ad());
                }
            });
        }

        @Override
        protected void paintComponent(Graphics g0) {
            // Works on a copy, so the hints, clip and paints set here never reach the shared
            // Graphics; the copy is disposed at the end.
            Graphics2D g = (Graphics2D) g0.create();
            Tema.yumusak(g);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            int w = getWidth(), h = getHeight();
            Shape yuvarlak = new RoundRectangle2D.Float(0, 0, w, h, 18, 18);
            g.setClip(yuvarlak);

            // kapak fotoğrafı (kapsayarak ortala)
            g.setColor(Tema.PANEL2);
            g.fillRect(0, 0, w, h);
            if (sahne != null) {
                // Scales by the larger ratio so the photo covers the whole card and the overflow
                // is cropped evenly. A 240x250 card with a 1920x1080 photo gives s = max(0.125,
                // 0.2315); the photo is drawn 445x250 at x = -102, cutting both sides.
                double s = Math.max(w / (double) sahne.getWidth(),
                        h / (double) sahne.getHeight());
                int gw = (int) Math.ceil(sahne.getWidth() * s);
                int gh = (int) Math.ceil(sahne.getHeight() * s);
                g.drawImage(sahne, (w - gw) / 2, (h - gh) / 2, gw, gh, null);
            }
            // alttan uzun gölge — yazılar okunsun diye
            g.setPaint(new LinearGradientPaint(0, h, 0, 0,
                    new float[] {0f, .45f, .8f},
                    new Color[] {new Color(0, 0, 0, 179), new Color(0, 0, 0, 77), new Color(0, 0, 0, 0)}));
            // The gradient runs from the bottom up: alpha 179 at the bottom, 77 at 45% of the
            // height, and clear from 80% upward.
            g.fillRect(0, 0, w, h);

            // sunucunun kendi renginden ince gradyan
            Color r = sunucu.renk();
            // The server's color fades in from 60% of the height, fully clear there, to alpha 70
            // at the bottom edge.
            g.setPaint(new GradientPaint(0, h * .6f, new Color(r.getRed(), r.getGreen(), r.getBlue(), 0),
                    0, h, new Color(r.getRed(), r.getGreen(), r.getBlue(), 70)));
            g.fillRect(0, 0, w, h);

            if (kilit != null) { // kilitliyken hafif karart
                g.setColor(new Color(10, 10, 12, 150));
                g.fillRect(0, 0, w, h);
            }

            int pad = 16;
            // büyük logo
            if (yazi != null) {
                // Width is 62% of the image but never more than the card minus padding; height
                // keeps the aspect with integer math. A 400x120 logo on a 240-wide card gives
                // 208x62, with its bottom edge 22 px above the sentence area.
                int lw = Math.min(w - pad * 2, (int) (yazi.getWidth() * 0.62));
                int lh = yazi.getHeight() * lw / yazi.getWidth();
                // A separate copy holds the 55% alpha for locked cards, so the sentence and badge
                // drawn later stay unaffected.
                Graphics2D lg = (Graphics2D) g.create();
                if (kilit != null) lg.setComposite(AlphaComposite.getInstance(
                        AlphaComposite.SRC_OVER, .55f));
                lg.drawImage(yazi, pad, h - pad - 22 - lh, lw, lh, null);
                lg.dispose();
            }
            // altta küçük cümle
            g.setFont(Tema.font(Font.BOLD, 12));
            g.setColor(new Color(255, 255, 255, kilit != null ? 140 : 235));
            // The baseline sits 2 px above the bottom padding, below the logo's reserved band.
            g.drawString(sunucu.cumle(), pad, h - pad - 2);

            // etiketler
            if (kilit != null) {
                g.setFont(Tema.font(Font.BOLD, 10.5f));
                FontMetrics fm = g.getFontMetrics();
                // The text width plus 8 px padding on each side; the pill is 22 px high, with the
                // text baseline at 15 px.
                int ew = fm.stringWidth(kilit) + 16;
                g.setColor(new Color(r.getRed(), r.getGreen(), r.getBlue(), 230));
                g.fill(new RoundRectangle2D.Float(pad, pad, ew, 22, 8, 8));
                g.setColor(new Color(0x0E0E10));
                g.drawString(kilit, pad + 8, pad + 15);
            } else if (son) {
                g.setFont(Tema.font(Font.BOLD, 10.5f));
                String etiket = "SON GİTTİĞİ";
                FontMetrics fm = g.getFontMetrics();
                int ew = fm.stringWidth(etiket) + 16;
                g.setColor(new Color(0, 0, 0, 150));
                g.fill(new RoundRectangle2D.Float(pad, pad, ew, 22, 8, 8));
                g.setColor(Color.WHITE);
                g.drawString(etiket, pad + 8, pad + 15);
            }

            // The clip is lifted so the rounded clip cannot cut off the outer half of the border
            // stroke.
            g.setClip(null);
            // çerçeve — sunucunun rengiyle, üstünde ise parlar
            int alfa = kilit != null ? 60 : (uzerinde ? 255 : 140);
            g.setColor(new Color(r.getRed(), r.getGreen(), r.getBlue(), alfa));
            g.setStroke(new BasicStroke(1.5f));
            // A 0.75 inset equals half the 1.5 stroke, so the border stays fully inside the
            // component bounds.
            g.draw(new RoundRectangle2D.Float(
                    0.75f, 0.75f, w - 1.5f, h - 1.5f, 18, 18));
            g.dispose();
        }
    }
}
