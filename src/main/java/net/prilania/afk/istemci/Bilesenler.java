/*
 * Supplies the custom-painted Swing pieces shared by the client screens: two button styles, a
 * rounded card panel, a status dot, a logo and a segmented tab selector. It also has factory
 * methods that build a titled card and ready-made labels. Each paint override works on a copy of
 * the Graphics made with create and disposes it, so its paint and stroke changes never reach the
 * default painting that super.paintComponent does afterwards.
 */
package net.prilania.afk.istemci;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.function.IntConsumer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Ortak bileşenler: düğmeler, hap sekmeler, kartlar, durum noktası, logo. */
final class Bilesenler {

    /** Ana eylem düğmesi: gradyan dolgulu, yuvarlak köşeli. */
    static final class AnaButon extends JButton {
        /**
         * Content filling and border painting are turned off so the look and feel paints nothing
         * behind the text. The empty border still gives the 10 and 20 pixel padding that sets the
         * preferred size.
         */
        AnaButon(String metin) {
            super(metin);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setFocusPainted(false);
            setForeground(Color.WHITE);
            setFont(Tema.baslikFont(700, 13));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
            setRolloverEnabled(true);
        }

        /**
         * Paints the rounded background first, then lets the superclass draw only the text on top
         * of it.
         */
        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            Tema.yumusak(g);
            int w = getWidth(), h = getHeight();
            // A disabled button gets a flat panel colour in place of the gradient, which otherwise
            // spans the full width and height.
            if (!isEnabled()) {
                g.setColor(Tema.PANEL3);
            } else {
                g.setPaint(Tema.gradyan(0, 0, w, h));
            }
            g.fill(new RoundRectangle2D.Float(0, 0, w, h, 14, 14));
            // Hovering adds a translucent white layer over the same shape, with alpha 20. It drops
            // to 8 while the mouse is also pressed, so pressing looks darker than hovering.
            if (isEnabled() && getModel().isRollover()) {
                g.setColor(new Color(255, 255, 255, getModel().isPressed() ? 8 : 20));
                g.fill(new RoundRectangle2D.Float(0, 0, w, h, 14, 14));
            }
            g.dispose();
            // The text colour is reset on every paint to follow the enabled state before the
            // superclass draws the text.
            setForeground(isEnabled() ? Color.WHITE : Tema.SOLUK);
            super.paintComponent(g0);
        }
    }

    /** İkincil düğme: panel yüzeyi + kenar; istenirse kırmızı yazılı. */
    static final class IkinciButon extends JButton {
        private final boolean tehlike;

        IkinciButon(String metin) {
            this(metin, false);
        }

        IkinciButon(String metin, boolean tehlike) {
            super(metin);
            this.tehlike = tehlike;
            setContentAreaFilled(false);
            setBorderPainted(false);
            setFocusPainted(false);
            setForeground(tehlike ? Tema.KIRMIZI : Tema.METIN);
            setFont(Tema.baslikFont(600, 12.5f));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setBorder(BorderFactory.createEmptyBorder(8, 14, 8, 14));
            setRolloverEnabled(true);
        }

        /**
         * The panel colour is lighter only under an enabled, hovered button. The outline is offset
         * by half a pixel and shrunk by one, so the 1 pixel stroke stays fully inside the
         * component and is not clipped at the right and bottom.
         */
        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            Tema.yumusak(g);
            int w = getWidth(), h = getHeight();
            g.setColor(getModel().isRollover() && isEnabled() ? Tema.PANEL3 : Tema.PANEL2);
            g.fill(new RoundRectangle2D.Float(0, 0, w, h, 14, 14));
            g.setColor(Tema.KENAR);
            g.setStroke(new BasicStroke(1f));
            g.draw(new RoundRectangle2D.Float(0.5f, 0.5f, w - 1, h - 1, 14, 14));
            g.dispose();
            super.paintComponent(g0);
        }
    }

    /** Yuvarlak köşeli kart; dolgu rengi ve yarıçapı verilebilir. */
    static class Kart extends JPanel {
        private final Color dolgu;
        private final int yaricap;
        private final boolean kenar;

        /**
         * The fill colour, corner diameter and outline flag are fixed for the whole life of the
         * card.
         */
        Kart(LayoutManager l, Color dolgu, int yaricap, boolean kenar) {
            super(l);
            this.dolgu = dolgu;
            this.yaricap = yaricap;
            this.kenar = kenar;
            // Not opaque, so the rectangular background is not filled and the corners outside the
            // rounded shape stay transparent.
            setOpaque(false);
        }

        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            Tema.yumusak(g);
            g.setColor(dolgu);
            g.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), yaricap, yaricap));
            if (kenar) {
                g.setColor(Tema.KENAR);
                g.draw(new RoundRectangle2D.Float(0.5f, 0.5f, getWidth() - 1, getHeight() - 1,
                        yaricap, yaricap));
            }
            g.dispose();
            super.paintComponent(g0);
        }
    }

    /** Durum noktası. */
    static final class Nokta extends JComponent {
        private Color renk = Tema.GRI;

        Nokta() {
            setPreferredSize(new Dimension(12, 12));
            setMinimumSize(new Dimension(12, 12));
        }

        void renk(Color c) {
            this.renk = c;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            Tema.yumusak(g);
            // The dot uses the smaller side, so it stays round and centred in a non-square area.
            // Its diameter is half that side, inset by a quarter: at 12 by 12 it is a 6 pixel
            // circle at 3,3.
            int s = Math.min(getWidth(), getHeight());
            float x = (getWidth() - s) / 2f, y = (getHeight() - s) / 2f;
            g.setColor(renk);
            g.fill(new Ellipse2D.Float(x + s * 0.25f, y + s * 0.25f, s * 0.5f, s * 0.5f));
            g.dispose();
        }
    }

    /** Marka simgesi + iki renkli yazı: RONIN ve AFK. */
    static final class Logo extends JComponent {
        Logo() {
            setPreferredSize(new Dimension(200, 42));
        }

        /**
         * The icon is requested at twice the size it is drawn at, 76 for 38 pixels, and is centred
         * vertically.
         */
        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            Tema.yumusak(g);
            int s = 38;
            g.drawImage(Tema.simge(s * 2), 0, (getHeight() - s) / 2, s, s, null);

            g.setFont(Tema.baslikFont(800, 18));
            FontMetrics fm = g.getFontMetrics();
            // The text starts 12 pixels right of the icon, and the baseline formula centres the
            // glyphs vertically. For example, height 42, ascent 17 and descent 4 give (42 + 17 -
            // 4) / 2 = 27.
            int x = s + 12, y = (getHeight() + fm.getAscent() - fm.getDescent()) / 2;
            g.setColor(Tema.METIN);
            g.drawString("RONIN", x, y);
            g.setColor(Tema.VURGU2);
            // The second word starts after the width of the first word plus a space, so the two
            // read as one title in two colours.
            g.drawString("AFK", x + fm.stringWidth("RONIN "), y);
            g.dispose();
        }
    }

    /** Hap (pill) sekme seçici: seçili öğe gradyanla, diğerleri soluk çizilir. */
    static final class Secici extends JComponent {
        private final String[] secenekler;
        private final String[] etiketler; // her sekmenin yanındaki rozet etiketi (isteğe bağlı, aynı indeks)
        /**
         * The index of the highlighted tab starts at 0 and changes on a click or through
         * secili(int).
         */
        private int secili;
        /**
         * The tab under the mouse, or -1 when there is none; it only brightens that tab's text.
         */
        private int uzerinde = -1;
        /**
         * A no-op by default, so clicks made before dinle is called need no null check.
         */
        private IntConsumer dinleyici = i -> {};
        /**
         * The hit areas are filled only while painting, so before the first paint indeks finds
         * nothing and clicks are ignored.
         */
        private final Rectangle[] alanlar;

        Secici(String[] secenekler, String[] etiketler) {
            this.secenekler = secenekler;
            this.etiketler = etiketler;
            this.alanlar = new Rectangle[secenekler.length];
            setFont(Tema.baslikFont(600, 13));
            setPreferredSize(new Dimension(260, 46));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            MouseAdapter m = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    int i = indeks(e.getX());
                    // A click does nothing if it lands outside every tab, on the tab already
                    // selected, or while the selector is disabled. Otherwise the selection changes
                    // and the component repaints before the listener gets the new index.
                    if (i >= 0 && i != secili && isEnabled()) {
                        secili = i;
                        repaint();
                        dinleyici.accept(i);
                    }
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    // Repaints only when the hovered tab actually changes, not on every mouse
                    // move.
                    int i = indeks(e.getX());
                    if (i != uzerinde) {
                        uzerinde = i;
                        repaint();
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    uzerinde = -1;
                    repaint();
                }
            };
            addMouseListener(m);
            addMouseMotionListener(m);
        }

        /**
         * Only x is checked, because each hit area spans the full height. The left edge counts and
         * the right edge does not, so two neighbouring tabs never both match.
         */
        private int indeks(int x) {
            for (int i = 0; i < alanlar.length; i++) {
                if (alanlar[i] != null && x >= alanlar[i].x && x < alanlar[i].x + alanlar[i].width) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Sets the selection from code without calling the listener and without a range check.
         */
        void secili(int i) {
            this.secili = i;
            repaint();
        }

        int secili() {
            return secili;
        }

        void dinle(IntConsumer d) {
            this.dinleyici = d;
        }

        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0.create();
            Tema.yumusak(g);
            int w = getWidth(), h = getHeight();
            g.setColor(Tema.PANEL);
            g.fill(new RoundRectangle2D.Float(0, 0, w, h, 18, 18));
            g.setColor(Tema.KENAR);
            g.draw(new RoundRectangle2D.Float(0.5f, 0.5f, w - 1, h - 1, 18, 18));

            Font yazi = getFont();
            Font kucuk = Tema.baslikFont(700, 10);
            FontMetrics fm = g.getFontMetrics(yazi);
            FontMetrics km = g.getFontMetrics(kucuk);
            // The 6 pixel margin is taken off both sides and the rest is split by integer
            // division. At width 260 with two options, each slot is (260 - 12) / 2 = 124 pixels,
            // starting at x 6 and x 130.
            int ic = 6, pw = (w - ic * 2) / secenekler.length;
            for (int i = 0; i < secenekler.length; i++) {
                int x = ic + i * pw;
                // Hit areas are rebuilt on every paint, so they follow size changes.
                alanlar[i] = new Rectangle(x, 0, pw, h);
                if (i == secili) {
                    g.setPaint(Tema.gradyan(x, ic, pw, h - ic * 2));
                    g.fill(new RoundRectangle2D.Float(x, ic, pw, h - ic * 2, 12, 12));
                }
                // A badge is drawn only if etiketler exists, has an entry at this index and that
                // entry is not null.
                String et = etiketler != null && i < etiketler.length ? etiketler[i] : null;
                int yw = fm.stringWidth(secenekler[i]);
                int ew = et == null ? 0 : km.stringWidth(et) + 12;
                // The text and badge are centred together, and the badge adds its width plus an 8
                // pixel gap. With a 124 slot, text 40 wide and badge text 20 wide (a 32 pixel
                // badge), tx = x + (124 - 40 - 40) / 2 = x + 22.
                int tx = x + (pw - yw - (et == null ? 0 : ew + 8)) / 2, ty = (h + fm.getAscent() - fm.getDescent()) / 2;
                g.setFont(yazi);
                g.setColor(i == secili ? Color.WHITE : i == uzerinde ? Tema.METIN : Tema.SOLUK);
                g.drawString(secenekler[i], tx, ty);
                if (et != null) {
                    // The badge is 18 pixels high and centred vertically. Using that height as the
                    // arc makes both ends fully round.
                    int ex = tx + yw + 8, eh = 18, ey = (h - eh) / 2;
                    g.setColor(i == secili ? new Color(255, 255, 255, 46) : Tema.VURGU_ZEMIN);
                    g.fill(new RoundRectangle2D.Float(ex, ey, ew, eh, eh, eh)); // etiket pilli rozet
                    g.setFont(kucuk);
                    g.setColor(i == secili ? Color.WHITE : Tema.VURGU_METIN);
                    g.drawString(et, ex + 6, ey + (eh + km.getAscent() - km.getDescent()) / 2);
                }
            }
            g.dispose();
        }
    }

    /** Başlıklı, yuvarlak köşeli kart; başlığın sağına isteğe bağlı bir bileşen eklenir. */
    static Kart widget(String baslik, JComponent sag) {
        // The header goes at the top of the card's BorderLayout, which leaves the centre free for
        // the caller's content.
        Kart k = new Kart(new BorderLayout(), Tema.PANEL, 22, true);
        JPanel bas = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g0) {
                // başlık: üst köşeleri yuvarlatılmış bir şerit ve altında ince çizgi
                Graphics2D g = (Graphics2D) g0.create();
                Tema.yumusak(g);
                g.setColor(Tema.BASLIK_ZEMIN);
                // The strip is drawn 22 pixels taller than the header, so its lower rounded
                // corners fall outside and are clipped, leaving only the top corners round. The
                // inset of 1 and the arc of 21 keep it inside the card's outline.
                g.fill(new RoundRectangle2D.Float(1, 1, getWidth() - 2, getHeight() + 22, 21, 21));
                g.setColor(Tema.KENAR);
                // A 1 pixel line along the header's bottom edge separates it from the body of the
                // card.
                g.fillRect(1, getHeight() - 1, getWidth() - 2, 1);
                g.dispose();
            }
        };
        bas.setOpaque(false);
        bas.setBorder(BorderFactory.createEmptyBorder(14, 20, 14, 20));
        JLabel b = new JLabel(baslik);
        b.setFont(Tema.baslikFont(600, 14));
        b.setForeground(Tema.METIN);
        bas.add(b, BorderLayout.WEST);
        if (sag != null) {
            bas.add(sag, BorderLayout.EAST);
        }
        k.add(bas, BorderLayout.NORTH);
        return k;
    }

    /** Verilen stil, boyut ve renkte etiket. */
    static JLabel etiket(String metin, int stil, float boyut, Color renk) {
        JLabel l = new JLabel(metin);
        l.setFont(Tema.font(stil, boyut));
        l.setForeground(renk);
        l.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        return l;
    }

    /** Başlık yazı tipinde, verilen ağırlıkta etiket. */
    static JLabel poppins(String metin, int agirlik, float boyut) {
        // The colour and padding come from etiket, but its font is replaced right away by the
        // heading font at the given weight.
        JLabel l = etiket(metin, Font.BOLD, boyut, Tema.METIN);
        l.setFont(Tema.baslikFont(agirlik, boyut));
        return l;
    }

    /** Kart başlığı için etiket. */
    static JLabel baslik(String metin) {
        JLabel l = etiket(metin, Font.BOLD, 14, Tema.METIN);
        l.setFont(Tema.baslikFont(600, 14));
        return l;
    }

    /** Düğmeye el (pointer) imleci. */
    static void imlec(AbstractButton b) {
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private Bilesenler() {}
}
