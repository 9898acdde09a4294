/*
 * Renders the Swing interface to PNG files without a display. It points the data-folder property
 * at a fresh temporary directory and saves two sample local accounts. It then switches one
 * AnaPanel through several sample states, drawing it after each one. Finally it draws the two
 * dialog bodies filled with sample values and writes the 256-pixel icon.
 */
package net.prilania.afk.istemci;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Arayüzü gizli (headless) Java ile PNG dosyalarına çizer.
 * Çalıştır: {@code Ekran [çıktı-klasörü]}; klasöre numaralı PNG'ler ve simge-256.png düşer.
 */
public final class Ekran {

    private Ekran() {
    }

    public static void main(String[] args) throws Exception {
        // Set before any toolkit or Swing use, since AWT reads headless mode once when it
        // initialises.
        System.setProperty("java.awt.headless", "true");
        File klasor = new File(args.length > 0 ? args[0] : ".");
        klasor.mkdirs();

        // Örnek veriler geçici bir klasöre yazılır; gerçek kullanıcı dizinine dokunulmaz.
        Path gecici = Files.createTempDirectory("roninafk-onizleme");
        System.setProperty("roninafk.klasor", gecici.toString());
        Tema.kur();
        Depo depo = Depo.ac();
        depo.localKaydet(List.of(
                new Depo.LocalHesap("ornekoyuncu", "x", 2, "skyblock"),
                new Depo.LocalHesap("ornekoyuncu2", null, 4, "smp")));

        // One panel is reused throughout; each ornek call changes its state before the next ciz
        // draws it.
        AnaPanel p = new AnaPanel(depo, false);

        p.ornekBulut();
        ciz(p, 1120, 720, new File(klasor, "1-bulut.png"));

        p.ornekGiris();
        ciz(p, 1120, 720, new File(klasor, "2-giris.png"));

        p.ornekLocal();
        ciz(p, 1120, 720, new File(klasor, "3-local.png"));

        p.ornekSecim(false);
        ciz(p, 1120, 720, new File(klasor, "6-secim-local.png"));

        p.ornekSecim(true);
        ciz(p, 1120, 720, new File(klasor, "7-secim-bulut.png"));

        p.ornekGuncelleme();
        ciz(p, 1120, 720, new File(klasor, "8-guncelleme.png"));

        // Diyalogların gerçek içeriği aynı düzenlerden üretilir; örnek değerlerle doldurulur.
        JPanel ayar = new JPanel(new BorderLayout());
        ayar.setBackground(Tema.PANEL);
        ayar.setBorder(BorderFactory.createEmptyBorder(24, 28, 24, 28));
        ayar.add(Diyaloglar.bulutAyarIcerik(Diyaloglar.kutu("Mob doğurma", true),
                Diyaloglar.kaydirac(0), Diyaloglar.kaydirac(2)));
        ciz(ayar, 500, 400, new File(klasor, "4-ayar.png"));

        JPanel ekle = new JPanel(new BorderLayout());
        ekle.setBackground(Tema.PANEL);
        ekle.setBorder(BorderFactory.createEmptyBorder(24, 28, 24, 28));
        ekle.add(Diyaloglar.localEkleIcerik(new JTextField("ornekoyuncu"),
                new JPasswordField("gizli123"), Diyaloglar.kutu("Şifreyi hatırla", true)));
        ciz(ekle, 500, 330, new File(klasor, "5-local-ekle.png"));

        // 256 piksellik uygulama simgesi.
        ImageIO.write(Tema.simge(256), "png", new File(klasor, "simge-256.png"));

        System.out.println("yazildi: " + klasor.getAbsolutePath());
        // Exits explicitly so that threads started by AWT while drawing do not keep the JVM
        // running.
        System.exit(0);
    }

    /**
     * Lays out top-down: a container places its children before recursing, so each child already
     * has a size when its own doLayout runs.
     */
    private static void yerlestir(Component c) {
        if (c instanceof Container kap) {
            kap.doLayout();
            for (Component ic : kap.getComponents()) {
                yerlestir(ic);
            }
        }
    }

    private static void ciz(JComponent bilesen, int genislik, int yukseklik, File cikti)
            throws Exception {
        bilesen.setSize(genislik, yukseklik);
        // With no window, addNotify makes the tree displayable. The passes are repeated so that
        // sizes settled in one pass are used by the next.
        for (int i = 0; i < 3; i++) {
            bilesen.addNotify();
            yerlestir(bilesen);
            bilesen.validate();
        }
        // The pixel size is doubled, so 1120×720 becomes 2240×1440; the scale below maps component
        // coordinates onto it.
        BufferedImage img = new BufferedImage(genislik * 2, yukseklik * 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.scale(2, 2); // retina benzeri çözünürlük
        // printAll paints the component and all of its children into the image graphics.
        bilesen.printAll(g);
        g.dispose();
        ImageIO.write(img, "png", cikti);
    }
}
