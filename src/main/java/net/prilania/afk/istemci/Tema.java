/*
 * Holds the app's colors and fonts and installs them as FlatLaf/UIManager defaults through kur,
 * which must run before any component is built. Font helpers pick Poppins weights for titles and
 * Inter SemiBold for bold text, each falling back to the default font. Small helpers map state
 * codes to colors and labels, set smooth rendering hints and produce a square window icon from one
 * logo resource.
 */
package net.prilania.afk.istemci;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.fonts.inter.FlatInterFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.UIManager;

/** Kırmızı/siyah tema. Inter + Poppins, yuvarlak köşeler. */
final class Tema {
    private Tema() {}

    // ── Renk paleti — koyu zemin + kırmızı vurgu ──
    static final Color ARKA         = new Color(0x0C0908);
    static final Color PANEL        = new Color(0x181210);
    static final Color PANEL2       = new Color(0x201815);
    static final Color PANEL3       = new Color(0x2B221E);
    static final Color KENAR        = new Color(0x2A2320);
    static final Color BASLIK_ZEMIN = new Color(0x1C1614);

    static final Color METIN        = new Color(0xFBF7F4);
    static final Color SOLUK        = new Color(0xAC9D96);
    static final Color SOLUK2       = new Color(0x6F625C);

    static final Color VURGU1       = new Color(0xB01F5C);
    static final Color VURGU2       = new Color(0xE0367F);
    static final Color VURGU_METIN  = new Color(0xFF6FAE);
    static final Color VURGU_ZEMIN  = new Color(0x2E1420);

    static final Color YESIL        = new Color(0x3FB950);
    static final Color SARI         = new Color(0xE3B341);
    static final Color KIRMIZI      = new Color(0xF85149);
    static final Color GRI          = new Color(0x6E615B);

    // ── Kurulum ───────────────────────────────────────────────────────────────
    static void kur() {
        FlatInterFont.install();
        FlatLaf.setPreferredFontFamily("Inter");
        FlatLaf.setPreferredLightFontFamily("Inter Light");
        FlatLaf.setPreferredSemiboldFontFamily("Inter SemiBold");
        // Font preferences and these global defaults are set before FlatDarkLaf.setup, so the look
        // and feel is built with them.
        FlatLaf.setGlobalExtraDefaults(Map.of(
                "@accentColor", "#E0367F",
                "@background", "#181210",
                "@foreground", "#FBF7F4"));
        FlatDarkLaf.setup();
        poppinsYukle();

        // Needs to run after setup, because "defaultFont" is the look and feel's own key and has
        // no value before it is installed.
        UIManager.put("defaultFont", UIManager.getFont("defaultFont").deriveFont(13f));
        UIManager.put("Component.arc", 10);
        UIManager.put("Button.arc", 10);
        UIManager.put("TextComponent.arc", 10);
        UIManager.put("Component.focusWidth", 1);
        UIManager.put("Component.innerFocusWidth", 0);
        UIManager.put("Component.borderColor", KENAR);
        UIManager.put("Component.focusedBorderColor", VURGU2);
        // The alpha flag is on, so 0x55 becomes about one third opacity over the accent color.
        UIManager.put("Component.focusColor", new Color(0x55E0367F, true));

        UIManager.put("TextField.background", PANEL2);
        UIManager.put("PasswordField.background", PANEL2);
        UIManager.put("Button.background", PANEL2);
        UIManager.put("Button.hoverBackground", PANEL3);
        UIManager.put("Button.borderColor", KENAR);

        UIManager.put("ScrollBar.width", 10);
        // An arc far larger than any bar width makes the scrollbar thumb ends fully round.
        UIManager.put("ScrollBar.thumbArc", 999);
        UIManager.put("ScrollBar.thumbInsets", new Insets(2, 2, 2, 2));
        UIManager.put("ScrollBar.track", PANEL);
        UIManager.put("ScrollBar.thumb", PANEL3);
        UIManager.put("ScrollBar.showButtons", false);
        UIManager.put("ScrollPane.border", BorderFactory.createEmptyBorder());

        UIManager.put("Slider.thumbColor", VURGU2);
        UIManager.put("Slider.trackValueColor", VURGU1);
        UIManager.put("Slider.trackColor", PANEL3);
        UIManager.put("CheckBox.icon.selectedBackground", VURGU1);
        UIManager.put("CheckBox.icon.checkmarkColor", Color.WHITE);
        UIManager.put("OptionPane.background", PANEL);
        UIManager.put("Panel.background", PANEL);
        UIManager.put("ToolTip.background", PANEL3);
    }

    // ── Poppins (başlıklar) ───────────────────────────────────────────────────
    private static final Map<Integer, Font> POPPINS = new HashMap<>();

    private static void poppinsYukle() {
        for (var e : Map.of(
                600, "SemiBold", 700, "Bold", 800, "ExtraBold").entrySet()) {
            try (InputStream in = Tema.class.getResourceAsStream("yazi/Poppins-" + e.getValue() + ".ttf")) {
                Font f = Font.createFont(Font.TRUETYPE_FONT, in);
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(f);
                POPPINS.put(e.getKey(), f);
            } catch (Exception ignored) {}
        }
    }

    static Font baslikFont(int agirlik, float boyut) {
        // Tries loading again when no weight is present, such as when kur has not run or every
        // load failed.
        if (POPPINS.isEmpty()) poppinsYukle();
        // agirlik must be 600, 700 or 800. Any other value, including Font.BOLD, falls back to
        // font(Font.BOLD, boyut).
        Font taban = POPPINS.get(agirlik);
        // The weight comes from the chosen file, so the style is reset to plain and only the size
        // changes.
        return taban != null ? taban.deriveFont(Font.PLAIN, boyut) : font(Font.BOLD, boyut);
    }

    // ── Yardımcılar ───────────────────────────────────────────────────────────
    static Font font(int stil, float boyut) {
        Font def = UIManager.getFont("defaultFont");
        if (stil == Font.BOLD) {
            // Java replaces an unknown family name with a fallback family, so comparing getFamily
            // shows whether Inter SemiBold is really installed. deriveFont then restores the
            // fractional size that the int constructor rounded.
            Font semi = new Font("Inter SemiBold", Font.PLAIN, Math.round(boyut));
            if (semi.getFamily().equals("Inter SemiBold")) return semi.deriveFont(boyut);
        }
        return def.deriveFont(stil, boyut);
    }

    static void yumusak(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    static GradientPaint gradyan(float x, float y, float w, float h) {
        // A diagonal from VURGU2 at the origin to VURGU1 at the side of the larger dimension: x=0,
        // y=0, w=100, h=40 ends at (100,100).
        return new GradientPaint(x, y, VURGU2, x + Math.max(w, h), y + Math.max(w, h), VURGU1);
    }

    static Color durumRengi(String kod) {
        // A null code is treated like an empty one. Codes are the state names sent by
        // LocalYonetici, and "DURDU" and any unknown code fall to gray.
        return switch (kod == null ? "" : kod) {
            case "OYUNDA" -> YESIL;
            case "GIRIS", "BAGLANIYOR" -> SARI;
            case "KOPTU" -> KIRMIZI;
            default -> GRI;
        };
    }

    static String durumMetni(String kod) {
        return switch (kod == null ? "" : kod) {
            case "BAGLANIYOR" -> "Bağlanıyor";
            case "GIRIS" -> "Giriş yapıyor";
            case "OYUNDA" -> "Oyunda";
            case "KOPTU" -> "Koptu";
            default -> "Durdu";
        };
    }

    // ── Logo (çerçeve simgesi) ───────────
    private static BufferedImage logo;

    /** Kaynağı yarıya yarıya küçülterek istenen boyuta indirir. */
    static synchronized BufferedImage simge(int en) {
        // Loaded once and kept; the method is synchronized so concurrent first calls don't both
        // load it. A read failure leaves a blank 1x1 image.
        if (logo == null) {
            try (InputStream in = Tema.class.getResourceAsStream("logo.png")) {
                logo = ImageIO.read(in);
            } catch (Exception e) {
                logo = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            }
        }
        int boy = logo.getWidth();
        BufferedImage parca = logo;
        // Halves the size step by step while half is still at least the target, then does one
        // final resize if needed. A 512-wide logo asked for 48 goes 256, 128, 64, then 64 to 48;
        // asked for 64 it stops exactly at 64.
        while (boy / 2 >= en) {
            parca = olcekle(parca, boy / 2);
            boy /= 2;
        }
        return boy == en ? parca : olcekle(parca, en);
    }

    private static BufferedImage olcekle(BufferedImage kaynak, int en) {
        // Always square, so the output is en x en whatever the source's aspect.
        BufferedImage cikti = new BufferedImage(en, en, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = cikti.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(kaynak, 0, 0, en, en, null);
        g.dispose();
        return cikti;
    }

    /** Pencere çerçevesi için küçükten büyüğe simge seti. */
    static List<BufferedImage> simgeler() {
        List<BufferedImage> l = new ArrayList<>();
        // Each size repeats the halving from the full logo; no result is shared between sizes.
        for (int s : new int[] {16, 20, 24, 32, 48, 64, 128, 256}) l.add(simge(s));
        return l;
    }
}
