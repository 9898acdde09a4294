/*
 * Builds the main Swing panel of the AFK client: a top strip with a Local/Bulut mode selector, a
 * CardLayout centre and a bottom status strip. Local mode runs a LocalYonetici over accounts
 * stored in Depo. Cloud mode creates a BulutBaglantisi only when first needed, logs in with a code
 * or a stored token, and mirrors the server's account list. Both modes reuse HesapEkrani, which
 * calls back through its own Kaynak implementation. Events from either backend are moved onto the
 * event dispatch thread before they touch the screens or the status line. The panel also shows an
 * update banner, runs the download-and-restart flow, and has ornek methods that fill the views
 * with sample data for previews.
 */
package net.prilania.afk.istemci;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Üst şeritteki mod seçici: Local / Bulut. Ekran buna göre değişir. */
final class AnaPanel extends JPanel {

    /**
     * Read once from the jar manifest's Implementation-Version. When the class runs outside a
     * packaged jar (no manifest entry), it falls back to "gelistirme". The value is shown in the
     * bottom strip and sent to the update check.
     */
    static final String SURUM = surum();

    private final Depo depo;
    private final boolean ag;

    /**
     * Index 0 is Local and index 1 is Bulut. The rest of the class depends on this order:
     * mod.secili() == 1 means cloud mode everywhere.
     */
    private final Bilesenler.Secici mod = new Bilesenler.Secici(
            new String[]{"Local", "Bulut"}, new String[]{null, "VIP"});
    /**
     * One layout holds the four centre cards "giris", "bekle", "bulut" and "local". Only one card
     * is visible at a time, switched by name with kartlar.show(orta, ...).
     */
    private final CardLayout kartlar = new CardLayout();
    private final JPanel orta = new JPanel(kartlar);

    private final BulutGiris giris;
    /**
     * Both screens are the same HesapEkrani class. They differ only in the Kaynak passed in
     * (BulutKaynak or LocalKaynak), the boolean flag and the panel placed under the list.
     */
    private final HesapEkrani bulutEkrani, localEkrani;

    private final JLabel hesapAdi = Bilesenler.etiket("", Font.BOLD, 13, Tema.METIN);
    private final Bilesenler.IkinciButon cikis = new Bilesenler.IkinciButon("Çıkış");
    private final Bilesenler.Nokta servisNoktasi = new Bilesenler.Nokta();
    private final JLabel servisMetni = Bilesenler.etiket("", Font.PLAIN, 11.5f, Tema.SOLUK);
    private final JLabel sagAlt = Bilesenler.etiket("", Font.PLAIN, 11.5f, Tema.SOLUK2);

    // ---- local ----
    private final LocalYonetici local;
    /** Bu oturumda sorulan şifreler (hatırla kapalı olan hesaplar için). */
    private final Map<String, String> oturumSifreleri = new HashMap<>();

    // ---- bulut ----
    private BulutBaglantisi bulut;
    /**
     * This list is only ever replaced with a new list, never changed in place. The durum callback
     * relies on that: it builds a fresh list and swaps it in.
     */
    private List<BulutBaglantisi.Hesap> bulutHesaplari = new ArrayList<>();
    /**
     * Number of accounts the server allows to run. bulutUstBilgi shows "VIP yok" when this is zero
     * or negative.
     */
    private int hak;
    private String sahipAdi;
    /**
     * Tracks whether the connection itself is up, which is separate from having a logged-in
     * session (bulut.oturumVar()). servisDurumu uses it to choose between the green and the yellow
     * status.
     */
    private boolean bulutBagli;

    AnaPanel(Depo depo, boolean ag) {
        super(new BorderLayout());
        this.depo = depo;
        this.ag = ag;
        setBackground(Tema.ARKA);

        // A login code entered in BulutGiris goes to kodGirildi, which opens the cloud connection
        // with that code.
        giris = new BulutGiris(this::kodGirildi);
        bulutEkrani = new HesapEkrani(new BulutKaynak(), true, bulutIpucu());
        bulutEkrani.bosMetni("<html><div style='text-align:center'>Henüz bulut hesabın yok.<br><br>"
                + "SMP'de <b>/afkhesap ekle &lt;isim&gt;</b> yaz,<br>"
                + "hesap birkaç saniye içinde burada görünür.</div></html>");

        localEkrani = new HesapEkrani(new LocalKaynak(), false, localAlt());
        localEkrani.bosMetni("<html><div style='text-align:center'>Henüz local hesap eklemedin.<br><br>"
                + "Soldaki <b>Hesap ekle</b> ile kendi Minecraft hesabını ekle.</div></html>");

        // local yöneticisi: konuşmalar yerel ekranda canlı akar
        local = new LocalYonetici(new LocalYonetici.Dinleyici() {
            public void durum(String nick, String durum, String neden) {
                // Listener methods may be called from any thread, so every Swing update is posted
                // with invokeLater. A status change also refreshes the counter and the bottom
                // status line.
                SwingUtilities.invokeLater(() -> { localEkrani.durum(nick, durum, neden); localUstBilgi(); });
            }
            public void sohbet(String nick, String metin) {
                SwingUtilities.invokeLater(() -> localEkrani.satir(nick, metin, HesapEkrani.GELEN));
            }
            public void bilgi(String nick, String metin) {
                SwingUtilities.invokeLater(() -> localEkrani.satir(nick, metin, HesapEkrani.SISTEM));
            }
            public void konum(String nick, String ozet) {
                SwingUtilities.invokeLater(() -> localEkrani.konum(nick, ozet));
            }
        });

        orta.setBackground(Tema.ARKA);
        orta.add(giris, "giris");
        orta.add(bekleme(), "bekle");
        orta.add(bulutEkrani, "bulut");
        orta.add(localEkrani, "local");

        JPanel kuzey = new JPanel(new BorderLayout());
        kuzey.setOpaque(false);
        kuzey.add(ustSerit(), BorderLayout.NORTH);
        // guncellemeSeridi is declared further down, but it is already non-null here: all instance
        // field initializers run before the constructor body. It starts hidden and only appears
        // when guncellemeGoster is called.
        kuzey.add(guncellemeSeridi, BorderLayout.SOUTH);
        guncellemeSeridi.setVisible(false);
        add(kuzey, BorderLayout.NORTH);
        add(orta, BorderLayout.CENTER);
        add(altSerit(), BorderLayout.SOUTH);

        // Switching tabs maps index 1 to "bulut" and anything else to "local". modGoster saves
        // that choice in Depo, so the next start opens the same mode.
        mod.dinle(i -> modGoster(i == 1 ? "bulut" : "local"));
        cikis.addActionListener(e -> cikisYap());

        // Fills the local list from Depo before any mode is shown, so the local card is never
        // empty while saved accounts exist.
        localYenile();

        // Restores the saved mode. Any stored value other than "bulut" opens Local.
        int baslangic = depo.mod().equals("bulut") ? 1 : 0;
        mod.secili(baslangic);
        // When networking is off (ag false), there is no update check and no cloud reconnect.
        // Cloud mode then stays on the login card.
        if (ag) {
            Guncelleme.kontrol(SURUM, b -> SwingUtilities.invokeLater(() -> guncellemeGoster(b)));
        }

        if (ag) {
            // With a saved token, the connection is opened and authenticated without asking for a
            // code. Until the server confirms the session, modGoster keeps the cloud side on the
            // "bekle" card.
            String token = depo.token();
            if (token != null) {
                bulutAc().tokenla(token);
                kartlar.show(orta, "bekle");
            }
        }
        // Chooses the final card from the restored mode and the connection state just set up, and
        // updates the account name, the logout button and the status line.
        modGoster(baslangic == 1 ? "bulut" : "local");
    }

    // -------------------------------------------------- güncelleme --------------------------------------------------

    /** Tek satırlık bildirim: sürüm numarası + Güncelle düğmesi. */
    private final JPanel guncellemeSeridi = new JPanel(new BorderLayout());

    void guncellemeGoster(Guncelleme.Bilgi b) {
        // Clears any earlier banner first, so calling this more than once replaces the content
        // instead of stacking boxes.
        guncellemeSeridi.removeAll();
        guncellemeSeridi.setBackground(Tema.ARKA);
        guncellemeSeridi.setBorder(BorderFactory.createEmptyBorder(12, 20, 0, 20));
        Bilesenler.Kart kutu = new Bilesenler.Kart(new BorderLayout(), Tema.PANEL, 18, true);
        kutu.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 12));
        JLabel yazi = Bilesenler.etiket("Ronin AFK " + b.surum() + " çıktı.", Font.PLAIN, 13, Tema.METIN);

        // When Guncelleme.kurulu() is false, the button only opens the download page; guncelle
        // checks the same condition.
        Bilesenler.AnaButon dugme = new Bilesenler.AnaButon(
                Guncelleme.kurulu() ? "Güncelle" : "İndirme sayfası");
        dugme.setBorder(BorderFactory.createEmptyBorder(6, 16, 6, 16));
        dugme.addActionListener(e -> guncelle(b, yazi, dugme));
        JPanel sag = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        sag.setOpaque(false);
        sag.add(dugme);

        kutu.add(yazi, BorderLayout.WEST);
        kutu.add(sag, BorderLayout.EAST);
        guncellemeSeridi.add(kutu);
        guncellemeSeridi.setVisible(true);
        revalidate();
        repaint();
    }

    private void guncelle(Guncelleme.Bilgi b, JLabel yazi, JButton dugme) {
        if (!Guncelleme.kurulu()) { Guncelleme.sayfayiAc(); return; }
        // Updating exits the process, which stops every local bot. The user is asked to confirm
        // only when at least one is running. OK returns 0, which equals YES_OPTION.
        int c = localCalisan();
        if (c > 0 && JOptionPane.showConfirmDialog(this, c + " local hesabın çalışıyor. Güncelleme için istemci "
                + "kapanacak, hesaplar oyundan çıkar.\nKurulumdan sonra tekrar başlatabilirsin.",
                "Ronin AFK", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.YES_OPTION) return;

        // The button is disabled so a second click cannot start a parallel download while this one
        // runs.
        dugme.setEnabled(false);
        // The download runs on a daemon thread so the UI stays responsive. Each progress value y
        // is posted back to the EDT as button text, for example "İndiriliyor %40".
        Thread t = new Thread(() -> {
            try {
                Path exe = Guncelleme.indir(b,
                        y -> SwingUtilities.invokeLater(() -> dugme.setText("İndiriliyor %" + y)));
                // The downloaded file is launched as a separate process. On success, kapat stops
                // local and cloud connections on the EDT, then the JVM exits. On any exception,
                // the message is shown and the button comes back as "Tekrar dene".
                new ProcessBuilder(exe.toString()).start();
                SwingUtilities.invokeLater(() -> { kapat(); System.exit(0); });
            } catch (Exception ex) {
                SwingUtilities.invokeLater(() -> {
                    yazi.setText("Güncelleme olmadı: " + ex.getMessage());
                    dugme.setText("Tekrar dene");
                    dugme.setEnabled(true);
                });
            }
        }, "roninafk-indir");
        t.setDaemon(true);
        t.start();
    }

    /** Önizleme için: seridi zorla gösterir. */
    void ornekGuncelleme() {
        // Sample data with no download details, so the banner can be seen without a real update
        // check.
        guncellemeGoster(new Guncelleme.Bilgi("0.4.0", null, null));
    }

    private static String surum() {
        String v = AnaPanel.class.getPackage().getImplementationVersion();
        return v == null ? "gelistirme" : v;
    }

    // -------------------------------------------------- üst şerit --------------------------------------------------

    private JComponent ustSerit() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBackground(Tema.ARKA);
        p.setBorder(BorderFactory.createEmptyBorder(16, 20, 4, 20));

        Bilesenler.Logo logo = new Bilesenler.Logo();
        // Logo and right-hand box get the same preferred width of 236. The BorderLayout centre
        // between them is then symmetric, and the mode selector sits in the middle of the strip.
        logo.setPreferredSize(new Dimension(236, 38));
        p.add(logo, BorderLayout.WEST);

        // GridBagLayout with a single default-constrained child centres it at its preferred size
        // instead of stretching it.
        JPanel ortaKap = new JPanel(new GridBagLayout());
        ortaKap.setOpaque(false);
        ortaKap.add(mod);
        p.add(ortaKap, BorderLayout.CENTER);

        JPanel sag = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        sag.setOpaque(false);
        sag.setPreferredSize(new Dimension(236, 38));
        cikis.setBorder(BorderFactory.createEmptyBorder(8, 14, 8, 14));
        sag.add(hesapAdi);
        sag.add(cikis);
        JPanel sar = new JPanel(new BorderLayout());
        sar.setOpaque(false);
        sar.add(sag, BorderLayout.CENTER);
        sar.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
        p.add(sar, BorderLayout.EAST);
        return p;
    }

    private JComponent altSerit() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBackground(Tema.ARKA);
        p.setBorder(BorderFactory.createEmptyBorder(0, 24, 10, 24));
        JPanel sol = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        sol.setOpaque(false);
        servisNoktasi.setPreferredSize(new Dimension(12, 12));
        sol.add(servisNoktasi);
        sol.add(servisMetni);
        p.add(sol, BorderLayout.WEST);
        // The server shown is depo.sunucu(), read once when the strip is built.
        sagAlt.setText("Ronin AFK " + SURUM + "  ·  " + depo.sunucu());
        p.add(sagAlt, BorderLayout.EAST);
        return p;
    }

    private JComponent bekleme() {
        JPanel p = new JPanel(new GridBagLayout());
        p.setBackground(Tema.ARKA);
        p.add(Bilesenler.etiket("Bulut servisine bağlanılıyor...", Font.PLAIN, 14, Tema.SOLUK));
        return p;
    }

    private JComponent bulutIpucu() {
        Bilesenler.Kart k = new Bilesenler.Kart(new BorderLayout(), Tema.PANEL2, 14, true);
        k.setBorder(BorderFactory.createEmptyBorder(12, 14, 12, 14));
        JPanel ic = new JPanel();
        ic.setOpaque(false);
        ic.setLayout(new BoxLayout(ic, BoxLayout.Y_AXIS));
        ic.add(Bilesenler.baslik("Hesap ekle / sil"));
        ic.add(Box.createVerticalStrut(6));
        ic.add(Bilesenler.etiket(
                "<html><body style='width:190px'>SMP'de <b>/afkhesap ekle &lt;isim&gt;</b><br>"
                        + "Silmek için <b>/afkhesap sil &lt;isim&gt;</b></body></html>",
                Font.PLAIN, 12, Tema.SOLUK));
        k.add(ic);
        return k;
    }

    /** Local modda listenin altı: tek büyük "Hesap ekle" düğmesi. */
    private JComponent localAlt() {
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        Bilesenler.AnaButon ekle = new Bilesenler.AnaButon("Hesap ekle");
        ekle.setAlignmentX(Component.LEFT_ALIGNMENT);
        ekle.setMaximumSize(new Dimension(Integer.MAX_VALUE, 40));
        ekle.addActionListener(e -> localEkle());
        p.add(ekle);
        p.add(Box.createVerticalStrut(10));
        JLabel not = Bilesenler.etiket("<html><body style='width:200px'>Local hesaplar bu bilgisayar "
                + "açıkken çalışır. Bilgisayar kapalıyken de AFK kalmak için bulut (VIP).</body></html>",
                Font.PLAIN, 11.5f, Tema.SOLUK2);
        not.setAlignmentX(Component.LEFT_ALIGNMENT);
        p.add(not);
        return p;
    }

    private Window pencere() { return SwingUtilities.getWindowAncestor(this); }

    // -------------------------------------------------- mod --------------------------------------------------------

    private void modGoster(String m) {
        depo.mod(m);
        if (m.equals("local")) {
            kartlar.show(orta, "local");
            hesapAdi.setText("");
            cikis.setVisible(false);
        } else {
            boolean oturum = bulut != null && bulut.oturumVar();
            kartlar.show(orta, oturum ? "bulut" : (bulut != null && depo.token() != null ? "bekle" : "giris"));
            // The owner name appears only once a session exists, and only if the server has sent
            // one.
            hesapAdi.setText(oturum && sahipAdi != null ? sahipAdi : "");
            cikis.setVisible(oturum);
        }
        servisDurumu();
    }

    private void servisDurumu() {
        // Three cases. In Local mode the dot is green when at least one local bot runs, otherwise
        // grey. In Cloud mode a live connection is green. Without one, the dot is grey when no
        // connection object exists, or yellow when one exists but is down.
        if (mod.secili() == 0) {
            int c = local.calisan();
            servisNoktasi.renk(c > 0 ? Tema.YESIL : Tema.GRI);
            servisMetni.setText(c > 0 ? c + " local hesap çalışıyor" : "Local: çalışan hesap yok");
        } else if (bulutBagli) {
            servisNoktasi.renk(Tema.YESIL);
            servisMetni.setText("Bulut servisine bağlı  ·  pencere kapansa da bulut hesapların çalışır");
        } else {
            servisNoktasi.renk(bulut == null ? Tema.GRI : Tema.SARI);
            servisMetni.setText(bulut == null ? "Bulut: bağlı değil" : "Bulut servisine bağlanılamadı, tekrar deneniyor");
        }
    }

    // -------------------------------------------------- bulut ----------------------------------------------------

    private BulutBaglantisi bulutAc() {
        // The connection is created at most once and reused. It is set back to null only in
        // cikisYap and ornekGiris, which lets the next call build a fresh one.
        if (bulut != null) return bulut;
        bulut = new BulutBaglantisi(depo.bulutAdresi(), new BulutBaglantisi.Dinleyici() {
            public void baglanti(boolean acik, String neden) {
                SwingUtilities.invokeLater(() -> {
                    bulutBagli = acik;
                    // The "unreachable" error goes on the login card only during a first code
                    // login. With a session or a stored token, the user sees the waiting card or
                    // the status line instead.
                    if (!acik && !bulut.oturumVar() && depo.token() == null)
                        giris.hata("Sunucuya ulaşılamadı. İnternetini kontrol edip tekrar dene.");
                    servisDurumu();
                });
            }
            public void oturum(String ad, String yeniToken) {
                SwingUtilities.invokeLater(() -> {
                    // A token is saved only when the server sends a new one. A session restored
                    // from the existing token keeps the stored value.
                    if (yeniToken != null) depo.token(yeniToken);
                    sahipAdi = ad;
                    giris.sifirla();
                    // The view is redrawn only when the cloud tab is active. Otherwise the next
                    // tab switch picks the right card.
                    if (mod.secili() == 1) modGoster("bulut");
                });
            }
            public void hesaplar(int h, List<BulutBaglantisi.Hesap> l) {
                // A private copy is stored, so the later swap in durum never touches the list the
                // listener passed in.
                SwingUtilities.invokeLater(() -> { hak = h; bulutHesaplari = new ArrayList<>(l); bulutListele(); });
            }
            public void durum(String nick, String durum, String neden) {
                SwingUtilities.invokeLater(() -> {
                    // Rebuilds the list with the matching account (case-insensitive) carrying the
                    // new state. calissin becomes true for any state other than "DURDU"; for
                    // example, "OYUNDA" gives true and "DURDU" gives false.
                    List<BulutBaglantisi.Hesap> y = new ArrayList<>();
                    for (BulutBaglantisi.Hesap h : bulutHesaplari)
                        y.add(h.nick().equalsIgnoreCase(nick)
                                ? new BulutBaglantisi.Hesap(h.nick(), durum, neden, h.mob(), h.sim(), h.gorus(),
                                        !durum.equals("DURDU")) : h);
                    bulutHesaplari = y;
                    bulutEkrani.durum(nick, durum, neden);
                    bulutUstBilgi();
                });
            }
            public void sohbet(String nick, String metin) {
                SwingUtilities.invokeLater(() -> bulutEkrani.satir(nick, metin, HesapEkrani.GELEN));
            }
            public void gecmis(String nick, List<String> satirlar) {
                SwingUtilities.invokeLater(() -> bulutEkrani.gecmis(nick, satirlar));
            }
            public void hata(String kod, String mesaj) {
                SwingUtilities.invokeLater(() -> bulutHata(kod, mesaj));
            }
        });
        return bulut;
    }

    private void kodGirildi(String kod) {
        // Device label sent with the code, made from OS name and user name. Empty strings are used
        // when either property is missing.
        String cihaz = System.getProperty("os.name", "") + " / " + System.getProperty("user.name", "");
        if (ag) bulutAc().kodla(kod, cihaz);
    }

    private void bulutHata(String kod, String mesaj) {
        switch (kod) {
            // Invalid-code and too-many-tries errors go to the login form.
            case "kod-gecersiz", "cok-deneme" -> giris.hata(mesaj);
            case "oturum-gecersiz" -> {
                // An invalid session drops the stored token. modGoster then finds no token and,
                // unless a session is still reported, falls back to the login card.
                depo.token(null);
                giris.hata("Oturumun sona ermiş. Oyunda yeni kod al ve tekrar bağlan.");
                if (mod.secili() == 1) modGoster("bulut");
            }
            default -> {
                // Other errors are added as an info line to the selected account's log.
                // Only when no account is selected do they pop up a dialog.
                String s = bulutEkrani.secili();
                if (s != null) bulutEkrani.satir(s, mesaj, HesapEkrani.SISTEM);
                else JOptionPane.showMessageDialog(pencere(), mesaj, "Ronin AFK", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    private static String bulutAyrinti(BulutBaglantisi.Hesap h) {
        // Zero or negative sim and gorus mean the server default. For example, mob true, sim 0,
        // gorus 6 gives "Mob doğurma açık · Simülasyon varsayılan · Görüş 6 chunk".
        return "Mob doğurma " + (h.mob() ? "açık" : "kapalı")
                + "   ·   Simülasyon " + (h.sim() <= 0 ? "varsayılan" : h.sim() + " chunk")
                + "   ·   Görüş " + (h.gorus() <= 0 ? "varsayılan" : h.gorus() + " chunk");
    }

    private void bulutListele() {
        List<HesapEkrani.Hesap> l = new ArrayList<>();
        for (BulutBaglantisi.Hesap h : bulutHesaplari)
            l.add(new HesapEkrani.Hesap(h.nick(), h.durum(), h.neden(), bulutAyrinti(h), h.calissin(), "smp"));
        bulutEkrani.hesaplar(l);
        bulutUstBilgi();
    }

    private void bulutUstBilgi() {
        // Counts accounts whose state is not "DURDU". With hak 2 and states OYUNDA, BAGLANIYOR,
        // DURDU, the text is "2 / 2 çalışıyor".
        long calisan = bulutHesaplari.stream().filter(h -> !h.durum().equals("DURDU")).count();
        bulutEkrani.ustBilgi(hak <= 0 ? "VIP yok" : calisan + " / " + hak + " çalışıyor");
    }

    private BulutBaglantisi.Hesap bulutHesap(String nick) {
        // Case-insensitive search that returns the first match, or null when the nick is not in
        // the current list.
        return bulutHesaplari.stream().filter(h -> h.nick().equalsIgnoreCase(nick)).findFirst().orElse(null);
    }

    private void cikisYap() {
        int c = JOptionPane.showConfirmDialog(pencere(),
                "Bu bilgisayardaki bulut oturumu kapatılsın mı?\nBulut hesapların sunucuda çalışmaya devam eder.",
                "Çıkış", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (c != JOptionPane.YES_OPTION) return;
        // Only the local session is closed; the text in the dialog states that cloud accounts keep
        // running on the server.
        if (bulut != null) bulut.cikis();
        // Clearing bulut and the token makes modGoster choose the "giris" card, and the next code
        // entry creates a fresh connection.
        bulut = null; bulutBagli = false;
        depo.token(null); sahipAdi = null; bulutHesaplari = new ArrayList<>();
        bulutEkrani.hesaplar(List.of());
        giris.sifirla();
        modGoster("bulut");
    }

    private final class BulutKaynak implements HesapEkrani.Kaynak {
        /**
         * Every action is ignored when no connection exists, for example after logout or when
         * networking is off.
         */
        public void baslat(String nick, String sunucu) { if (bulut != null) bulut.baslat(nick); }
        public void durdur(String nick) { if (bulut != null) bulut.durdur(nick); }
        public void yaz(String nick, String metin) { if (bulut != null) bulut.yaz(nick, metin); }
        public void gecmis(String nick) { if (bulut != null) bulut.gecmis(nick); }
        public void ayarlar(String nick) {
            BulutBaglantisi.Hesap h = bulutHesap(nick);
            if (h == null) return;
            // A null result means the dialog was cancelled, so nothing is sent.
            Diyaloglar.BulutAyar a = Diyaloglar.bulutAyar(pencere(), nick, h.mob(), h.sim(), h.gorus());
            if (a != null && bulut != null) bulut.ayar(nick, a.mob(), a.sim(), a.gorus());
        }
    }

    // -------------------------------------------------- local ----------------------------------------------------

    private Depo.LocalHesap localHesap(String nick) {
        // Reads the current list from Depo each time, matching nicks without regard to case, and
        // returns null when none matches.
        return depo.localHesaplar().stream().filter(h -> h.nick().equalsIgnoreCase(nick)).findFirst().orElse(null);
    }

    private void localYenile() {
        List<HesapEkrani.Hesap> l = new ArrayList<>();
        for (Depo.LocalHesap h : depo.localHesaplar()) {
            // The detail line shows the server's display text, the view distance, and whether the
            // password is saved on disk or asked for again each session.
            String ayrinti = SunucuSecim.gorunen(h.sunucu()) + "   ·   Görüş " + h.gorus() + " chunk   ·   "
                    + (h.sifre() != null ? "Şifre bu bilgisayarda kayıtlı" : "Şifre her açılışta sorulur");
            // A local account counts as running for any state other than "DURDU".
            String d = local.durum(h.nick());
            l.add(new HesapEkrani.Hesap(h.nick(), d, "", ayrinti, !d.equals("DURDU"), h.sunucu()));
        }
        localEkrani.hesaplar(l);
        localUstBilgi();
    }

    private void localUstBilgi() {
        int c = local.calisan();
        // Local count against all saved accounts, for example "1 / 3 çalışıyor". servisDurumu then
        // updates the bottom strip too.
        localEkrani.ustBilgi(c + " / " + depo.localHesaplar().size() + " çalışıyor");
        servisDurumu();
    }

    private void localEkle() {
        Diyaloglar.LocalYeni y = Diyaloglar.localEkle(pencere());
        if (y == null) return;
        List<Depo.LocalHesap> l = new ArrayList<>(depo.localHesaplar());
        // Adding a nick that already exists (ignoring case) replaces the old entry instead of
        // creating a duplicate.
        l.removeIf(h -> h.nick().equalsIgnoreCase(y.nick()));
        // New accounts start with view distance 2 and server "smp". The password is written to
        // Depo only when "remember" was ticked.
        l.add(new Depo.LocalHesap(y.nick(), y.hatirla() ? y.sifre() : null, 2, "smp"));
        depo.localKaydet(l);
        // Without "remember", the password is kept only in memory so the account can start without
        // another prompt during this run.
        if (!y.hatirla()) oturumSifreleri.put(y.nick().toLowerCase(), y.sifre());
        localYenile();
    }

    private final class LocalKaynak implements HesapEkrani.Kaynak {
        public void baslat(String nick, String sunucu) {
            Depo.LocalHesap h0 = localHesap(nick);
            if (h0 == null) return;
            // Seçilen sunucu farklıysa hesaba kalıcı olarak kaydedilir.
            Depo.LocalHesap h = new Depo.LocalHesap(h0.nick(), h0.sifre(), h0.gorus(), sunucu);
            if (!sunucu.equals(h0.sunucu())) {
                List<Depo.LocalHesap> l = new ArrayList<>();
                for (Depo.LocalHesap x : depo.localHesaplar()) l.add(x.nick().equalsIgnoreCase(nick) ? h : x);
                depo.localKaydet(l);
                localYenile();
            }
            // The password comes from three places in order: the one saved in Depo, then this
            // session's map, then a prompt. Cancelling the prompt aborts the start. A typed
            // password is remembered for the rest of the session.
            String sifre = h.sifre() != null ? h.sifre() : oturumSifreleri.get(nick.toLowerCase());
            if (sifre == null) {
                sifre = Diyaloglar.sifreSor(pencere(), nick);
                if (sifre == null) return;
                oturumSifreleri.put(nick.toLowerCase(), sifre);
            }
            local.baslat(h, sifre, depo.sunucu());
        }
        public void durdur(String nick) {
            local.durdur(nick);
            // The row is marked "DURDU" immediately, without waiting for a status event from the
            // local manager, and the counter is refreshed.
            localEkrani.durum(nick, "DURDU", "");
            localUstBilgi();
        }
        public void yaz(String nick, String metin) { local.yaz(nick, metin); }
        public void ayarlar(String nick) {
            Depo.LocalHesap h = localHesap(nick);
            if (h == null) return;
            // null means the dialog was cancelled. Otherwise the account is saved again with the
            // new view distance and everything else kept.
            Integer g = Diyaloglar.localAyar(pencere(), nick, h.gorus());
            if (g == null) return;
            List<Depo.LocalHesap> l = new ArrayList<>();
            for (Depo.LocalHesap x : depo.localHesaplar())
                l.add(x.nick().equalsIgnoreCase(nick)
                        ? new Depo.LocalHesap(x.nick(), x.sifre(), g, x.sunucu()) : x);
            depo.localKaydet(l);
            localYenile();
        }
        public void sil(String nick) {
            int c = JOptionPane.showConfirmDialog(pencere(),
                    nick + " bu listeden silinsin mi?\n(Minecraft hesabına bir şey olmaz.)",
                    "Hesabı sil", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (c != JOptionPane.YES_OPTION) return;
            // The bot is stopped before its entry is removed. Its in-memory password is also
            // dropped, so re-adding the nick asks afresh.
            local.durdur(nick);
            List<Depo.LocalHesap> l = new ArrayList<>(depo.localHesaplar());
            l.removeIf(h -> h.nick().equalsIgnoreCase(nick));
            depo.localKaydet(l);
            oturumSifreleri.remove(nick.toLowerCase());
            localYenile();
        }
    }

    /**
     * Used by guncelle to decide whether the restart warning is needed.
     */
    int localCalisan() { return local.calisan(); }

    void kapat() {
        // Stops every local bot and closes the cloud connection if one exists. The update flow
        // calls this just before System.exit.
        local.hepsiniDurdur();
        if (bulut != null) bulut.kapat();
    }

    // -------------------------------------------------- önizleme verisi ------------------------------------------

    void ornekBulut() {
        sahipAdi = "demo";
        bulutBagli = true;
        hak = 2;
        // A connection object whose listener overrides nothing. onizlemeOturumu is called before
        // modGoster, which shows the "bulut" card only when bulut.oturumVar() is true.
        bulut = new BulutBaglantisi("ws://127.0.0.1:1", new BulutBaglantisi.Dinleyici() {});
        bulut.onizlemeOturumu();
        // Three sample accounts covering a running, a connecting and a stopped state. With hak 2,
        // the counter reads "2 / 2 çalışıyor".
        bulutHesaplari = new ArrayList<>(List.of(
                new BulutBaglantisi.Hesap("demoAFK", "OYUNDA", "", true, 0, 0, true),
                new BulutBaglantisi.Hesap("demoFarm", "BAGLANIYOR", "", false, 4, 2, true),
                new BulutBaglantisi.Hesap("demoBalik", "DURDU", "", false, 0, 0, false)));
        bulutListele();
        String n = "demoAFK";
        bulutEkrani.satir(n, "Oyunda", HesapEkrani.SISTEM);
        bulutEkrani.satir(n, "[SMP] Prilania SMP'ye hoş geldin!", HesapEkrani.GELEN);
        bulutEkrani.satir(n, "/afk", HesapEkrani.GIDEN);
        bulutEkrani.satir(n, "AFK alanına ışınlandın.", HesapEkrani.GELEN);
        bulutEkrani.satir(n, "<KirmiziTilki> herkese iyi akşamlar", HesapEkrani.GELEN);
        bulutEkrani.satir(n, "<MaviKedi42> etkinlik 21:00'de başlıyor, /etkinlik", HesapEkrani.GELEN);
        bulutEkrani.satir(n, "selam, ben afk farmdayım", HesapEkrani.GIDEN);
        bulutEkrani.satir(n, "<demoAFK> selam, ben afk farmdayım", HesapEkrani.GELEN);
        bulutEkrani.satir(n, "+1 cevher (AFK alanı)", HesapEkrani.GELEN);
        mod.secili(1);
        modGoster("bulut");
    }

    void ornekGiris() {
        // Clearing the connection makes servisDurumu show the grey "Bulut: bağlı değil" state
        // while the login card is visible.
        bulut = null; bulutBagli = false;
        mod.secili(1);
        kartlar.show(orta, "giris");
        hesapAdi.setText("");
        cikis.setVisible(false);
        servisDurumu();
    }

    void ornekLocal() {
        mod.secili(0);
        modGoster("local");
        localEkrani.satir("demo", "Bağlanıyor", HesapEkrani.SISTEM);
        localEkrani.satir("demo", "Giriş » Giriş için /login <şifre> yaz.", HesapEkrani.GELEN);
        localEkrani.satir("demo", "Giriş başarılı, iyi oyunlar!", HesapEkrani.GELEN);
        localEkrani.durum("demo", "OYUNDA", "");
    }

    void ornekSecim(boolean bulutMu) {
        // "demoBalik" is the stopped account from ornekBulut's sample list, so the preview opens
        // with that row selected.
        if (bulutMu) { ornekBulut(); bulutEkrani.secNick("demoBalik"); }
        else { ornekLocal(); localEkrani.secNick("demo2"); }
    }
}
