/*
 * Builds a two-pane Swing screen with an account list on the left and the selected account on the
 * right, and forwards every account action to a Kaynak. Outside code pushes state in through
 * hesaplar, durum, konum, satir and gecmis. These update the list model, the per-nick chat buffers
 * and the location map, and repaint the right pane only for the selected nick. Selecting a row
 * runs sec, which refreshes the header and redraws the chat, and asks for history the first time a
 * nick is opened.
 */
package net.prilania.afk.istemci;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Local ve Bulut sekmelerinin ortak ekran iskeleti: sol liste (durum
 * noktalariyla), sag panel. Sag panel calisan bir hesabin StyledDocument
 * tabanli renkli sohbetini + sade girdi seridini gosterir; hesap dururken
 * sunucu secimini, hic hesap secili degilken bos metni sunar.
 */
final class HesapEkrani extends JPanel {

    /** Bir hesabin canli gorunumu: liste satirini ve sag panel basligini surer. */
    record Hesap(String nick, String durum, String neden, String ayrinti,
                 boolean calissin, String sunucu) {}

    /**
     * Hesaplara etki eden eylemlerin kaynagi. Local ve Bulut ayri baglar;
     * ekran ortak, sadece baglantisi degisir.
     */
    interface Kaynak {
        /**
         * Starts the named account on the given server; the server picker calls it with the nick
         * that is selected when the picker fires.
         */
        void baslat(String nick, String sunucu);
        /**
         * The stop button calls this for the selected nick only; nothing is called when no account
         * is selected.
         */
        void durdur(String nick);
        /**
         * Receives each line sent from the input strip or a quick button, already stripped and cut
         * to at most 256 characters.
         */
        void yaz(String nick, String komut);
        /**
         * Invoked by the settings button with the selected nick.
         */
        void ayarlar(String nick);
        /** Hesabin sohbet gecmisini ister. Varsayilan yok sayar. */
        default void gecmis(String nick) {}
        /** Yeni hesap ekle. Varsayilan yok sayar. */
        default void ekle() {}
        /** Hesabi kaldirir. Varsayilan yok sayar. */
        default void sil(String nick) {}
    }

    /**
     * Line kinds stored in Satir.tur: GIDEN lines are drawn with a "» " prefix in the accent
     * color, SISTEM lines in the muted color, and GELEN or any other value in the normal text
     * color.
     */
    static final int GELEN = 0, GIDEN = 1, SISTEM = 2;

    private static final DateTimeFormatter SAAT = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Per-nick cap on stored chat lines; the text pane itself is trimmed once it holds more than
     * this plus 20 paragraphs.
     */
    private static final int SATIR_SINIRI = 500;

    /**
     * True for the cloud screen: it picks the left card title and keeps the delete button out of
     * the header.
     */
    private final boolean bulut;
    private final Kaynak kaynak;
    /**
     * Server picker shown in the center while the selected account is in the "DURDU" state.
     */
    private final SunucuSecim secim;

    /**
     * Assigned in sagPanel and hidden by ayrintiGoster while the account is in the "DURDU" state.
     */
    private JComponent girisSeridi;

    private final DefaultListModel<Hesap> model = new DefaultListModel<>();
    /**
     * Single-selection list whose selection listener is the main path into sec.
     */
    private final JList<Hesap> liste = new JList<>(model);
    /** nick (kucuk harf) → renkli sohbet satirlari. */
    private final Map<String, Deque<Satir>> sohbetler = new HashMap<>();
    /** Bir kez secilmis hesaplar (nick kucuk harf); gecmis yalniz ilk secimde istenir. */
    private final Set<String> acilanlar = new HashSet<>();
    private final JLabel ustBilgi = Bilesenler.etiket("", Font.PLAIN, 11.5f, Tema.SOLUK);

    // ---- sag panel bilesenleri ----
    private final JLabel nickEtiketi = Bilesenler.etiket("",
            Font.BOLD, 20f, Tema.METIN);
    private final Bilesenler.Nokta nokta = new Bilesenler.Nokta();
    private final JLabel durumEtiketi = Bilesenler.etiket("",
            Font.PLAIN, 12.5f, Tema.SOLUK);
    private final JLabel ayrintiEtiketi = Bilesenler.etiket("",
            Font.PLAIN, 12f, Tema.SOLUK);
    private final Bilesenler.IkinciButon durdurButonu = new Bilesenler.IkinciButon("Durdur", true);
    private final Bilesenler.IkinciButon ayarButonu = new Bilesenler.IkinciButon("Ayarlar");
    private final Bilesenler.IkinciButon silButonu = new Bilesenler.IkinciButon("Sil", true);
    /**
     * Read-only styled view that sohbetiCiz rebuilds and yazSatir appends to.
     */
    private final JTextPane sohbet = new JTextPane();
    private final JTextField giris = new JTextField();

    /**
     * Switches between the "bos" card, shown with no selection, and the "ayrinti" card.
     */
    private final CardLayout sagKart = new CardLayout();
    private final JPanel sag = new JPanel(sagKart);
    /**
     * Switches the detail center between "sohbet", the chat, and "sec", the server picker.
     */
    private final CardLayout ortaKart = new CardLayout();
    private final JPanel orta = new JPanel(ortaKart);
    private final JLabel bosMetin = Bilesenler.etiket("",
            Font.PLAIN, 13f, Tema.SOLUK);
    /** Gonderilmis son komutlar; ok tuslariyla geri cagrilir. */
    private final List<String> gecmisKomut = new ArrayList<>();
    /**
     * -1 means the user is not browsing recall history; otherwise it is an index into gecmisKomut
     * set by the arrow keys.
     */
    private int gecmisIndeks = -1;

    /**
     * Nick of the shown account in the list's own case, or null while the empty card is shown;
     * every comparison against it ignores case.
     */
    private String secili;

    /** Konum ozeti: nick (kucuk) → ozet. Seciliyken durum satirina duser. */
    private final Map<String, String> konumlar = new HashMap<>();

    /**
     * @param altKart sol panelin altina gomulen eylem karti; null ise verilmez
     */
    HesapEkrani(Kaynak kaynak, boolean bulut, JComponent altKart) {
        super(new BorderLayout());
        this.kaynak = kaynak;
        this.bulut = bulut;
        // The callback reads secili when the picker fires, so it starts whichever account is
        // selected then, and does nothing with no selection.
        this.secim = new SunucuSecim(bulut, ad -> {
            if (secili != null) kaynak.baslat(secili, ad);
        });
        nickEtiketi.setFont(Tema.baslikFont(700, 21f));
        setBackground(Tema.ARKA);
        setBorder(BorderFactory.createEmptyBorder(14, 20, 12, 20));
        JComponent sol = solPanel(altKart);
        sol.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 16));
        add(sol, BorderLayout.WEST);
        add(sagPanel(), BorderLayout.CENTER);
    }

    private JComponent solPanel(JComponent altKart) {
        Bilesenler.Kart p = Bilesenler.widget(bulut ? "Bulut hesapları" : "Local hesaplar", ustBilgi);
        ustBilgi.setFont(Tema.font(Font.PLAIN, 12f));

        JPanel dis = new JPanel(new BorderLayout());
        dis.setOpaque(false);
        // Sets the left column's width to 288 px; the height is nominal because the west slot of
        // BorderLayout stretches it to full height.
        dis.setPreferredSize(new Dimension(288, 10));
        dis.add(p);

        liste.setCellRenderer(new HucreCizici());
        liste.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        liste.setBackground(Tema.PANEL);
        // Each row is 62 px tall, and the renderer's dot and text offsets are placed against that
        // height.
        liste.setFixedCellHeight(62);
        liste.setBorder(BorderFactory.createEmptyBorder(8, 10, 0, 10));
        liste.addListSelectionListener(e -> {
            // Adjusting events are skipped so sec runs once per settled selection; a cleared
            // selection passes null and shows the empty card.
            if (!e.getValueIsAdjusting()) sec(liste.getSelectedValue());
        });
        var kay = new JScrollPane(liste);
        kay.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
        kay.setOpaque(false);
        kay.getViewport().setBackground(Tema.PANEL);
        p.add(kay, BorderLayout.CENTER);

        if (altKart != null) {
            JPanel alt = new JPanel(new BorderLayout());
            alt.setOpaque(false);
            alt.setBorder(BorderFactory.createEmptyBorder(10, 14, 14, 14));
            alt.add(altKart);
            p.add(alt, BorderLayout.SOUTH);
        } else {
            // Without an action card, a 14 px tall empty panel keeps the same gap under the list.
            JPanel alt = new JPanel();
            alt.setOpaque(false);
            alt.setPreferredSize(new Dimension(1, 14));
            p.add(alt, BorderLayout.SOUTH);
        }
        return dis;
    }

    /* ---------------- sol liste hucresi ---------------- */

    /** Canli nokta + isim + durum satiriyla cizen liste hucresi. */
    private final class HucreCizici extends JComponent implements ListCellRenderer<Hesap> {

        /**
         * One renderer instance paints every row in turn, so these fields hold only the row set by
         * the latest getListCellRendererComponent call.
         */
        private Hesap h;
        private boolean secim;

        @Override
        public Component getListCellRendererComponent(JList<? extends Hesap> jl, Hesap deger,
                                                      int indeks, boolean secildi, boolean odak) {
            // The index and focus flag are ignored; only the value and the selection flag affect
            // painting.
            this.h = deger;
            this.secim = secildi;
            return this;
        }

        @Override
        protected void paintComponent(Graphics tuval) {
            if (h == null) return;
            // Painting uses a copy of the graphics so antialiasing, color and font changes do not
            // leak, and the copy is disposed at the end.
            Graphics2D g = (Graphics2D) tuval.create();
            Tema.yumusak(g);
            int w = getWidth(), hh = getHeight();
            // The selection background is inset 3 px at the top and bottom: in a 62 px cell it
            // spans y 3 to 59.
            float y0 = 3, kh = hh - 6;

            if (secim) {
                g.setColor(Tema.PANEL2);
                g.fill(new RoundRectangle2D.Float(0, y0, w, kh, 14, 14));
                g.setColor(Tema.KENAR);
                g.draw(new RoundRectangle2D.Float(0.5f, y0 + 0.5f, w - 1, kh - 1f, 14, 14));
            }

            // durum noktasi
            Color renk = Tema.durumRengi(h.durum());
            // The status dot is 8 px wide and centered at x 16 at mid-height, which is y 31 in a
            // 62 px row.
            float nx = 16, ny = hh / 2f;
            g.setColor(renk);
            g.fill(new Ellipse2D.Float(nx - 4, ny - 4, 8, 8));

            g.setFont(Tema.baslikFont(600, 14f));
            g.setColor(Tema.METIN);
            // The nick baseline sits 2 px above the middle and the status baseline 15 px below it,
            // at y 29 and 46 for 62 px, both at x 34 to clear the dot.
            g.drawString(h.nick(), 34, hh / 2 - 2);

            g.setFont(Tema.font(Font.PLAIN, 12f));
            g.setColor(Tema.SOLUK);
            String alt = Tema.durumMetni(h.durum());
            g.drawString(alt, 34, hh / 2 + 15);
            g.dispose();
        }
    }

    /* ---------------- sag panel ---------------- */

    private JComponent sagPanel() {
        sag.setOpaque(false);

        // bos durum
        JPanel bos = new Bilesenler.Kart(new GridBagLayout(), Tema.PANEL, 22, true);
        bosMetin.setHorizontalAlignment(SwingConstants.CENTER);
        bos.add(bosMetin);
        sag.add(bos, "bos");

        // ayrinti: ust serit + orta (sohbet ya da secim) + alt girdi
        JPanel ayrinti = new Bilesenler.Kart(new BorderLayout(), Tema.PANEL, 22, true);
        ayrinti.setBorder(BorderFactory.createEmptyBorder(1, 1, 12, 1));
        ayrinti.add(ustSerit(), BorderLayout.NORTH);

        orta.setOpaque(false);
        orta.add(sohbetAlani(), "sohbet");
        orta.add(secim, "sec");
        ayrinti.add(orta, BorderLayout.CENTER);

        girisSeridi = girisSeridi();
        ayrinti.add(girisSeridi, BorderLayout.SOUTH);

        sag.add(ayrinti, "ayrinti");
        // The screen starts on the empty card until sec picks an account.
        sagKart.show(sag, "bos");
        return sag;
    }

    /** Nick, durum + konum ozeti ve eylem butonlari. */
    private JComponent ustSerit() {
        JPanel p = new JPanel(new BorderLayout());
        p.setOpaque(false);
        p.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Tema.KENAR),
                BorderFactory.createEmptyBorder(18, 24, 16, 20)));

        JPanel sol = new JPanel();
        sol.setOpaque(false);
        sol.setLayout(new BoxLayout(sol, BoxLayout.Y_AXIS));
        nickEtiketi.setAlignmentX(Component.LEFT_ALIGNMENT);

        sol.add(nickEtiketi);
        sol.add(Box.createVerticalStrut(6));
        JPanel durumSatiri = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        durumSatiri.setOpaque(false);
        durumSatiri.setAlignmentX(Component.LEFT_ALIGNMENT);
        nokta.setPreferredSize(new Dimension(14, 14));
        durumSatiri.add(nokta);
        durumSatiri.add(Box.createHorizontalStrut(6));
        durumSatiri.add(durumEtiketi);
        sol.add(durumSatiri);
        sol.add(Box.createVerticalStrut(4));
        ayrintiEtiketi.setAlignmentX(Component.LEFT_ALIGNMENT);
        sol.add(ayrintiEtiketi);
        p.add(sol, BorderLayout.CENTER);

        JPanel butonlar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        butonlar.setOpaque(false);
        if (!bulut) butonlar.add(silButonu);   // silme yalniz Local'de
        butonlar.add(ayarButonu);
        butonlar.add(durdurButonu);
        JPanel sar = new JPanel(new GridBagLayout());
        sar.setOpaque(false);
        sar.add(butonlar);
        p.add(sar, BorderLayout.EAST);

        // All three buttons act on the nick selected at click time and do nothing when none is
        // selected.
        durdurButonu.addActionListener(e -> {
            if (secili != null) kaynak.durdur(secili);
        });
        ayarButonu.addActionListener(e -> {
            if (secili != null) kaynak.ayarlar(secili);
        });
        silButonu.addActionListener(e -> {
            if (secili != null) kaynak.sil(secili);
        });
        return p;
    }

    private JComponent sohbetAlani() {
        sohbet.setEditable(false);
        sohbet.setBackground(Tema.PANEL);
        sohbet.setForeground(Tema.METIN);
        sohbet.setFont(Tema.font(Font.PLAIN, 13f));
        sohbet.setBorder(BorderFactory.createEmptyBorder(14, 24, 14, 24));
        var kay = new JScrollPane(sohbet);
        kay.setBorder(BorderFactory.createEmptyBorder());
        kay.getViewport().setBackground(Tema.PANEL);
        kay.getVerticalScrollBar().setUnitIncrement(16);
        return kay;
    }

    /** Hizli komut dugmeleri + girdi + gonder dugmesi. */
    private JComponent girisSeridi() {
        JPanel p = new JPanel(new GridBagLayout());
        p.setOpaque(false);
        p.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, Tema.KENAR),
                BorderFactory.createEmptyBorder(12, 20, 0, 20)));

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 8);

        // Each quick button sends its fixed command through gonder, so it needs a selection and
        // enters recall history, but it leaves typed text in place because gonder clears the field
        // only when the sent text equals it.
        String[] hizli = {"/afk", "/spawn", "/home"};
        for (String k : hizli) {
            Bilesenler.IkinciButon b = new Bilesenler.IkinciButon(k);
            b.setFont(Tema.font(Font.PLAIN, 12f));
            b.setBorder(BorderFactory.createEmptyBorder(8, 11, 8, 11));
            b.addActionListener(e -> gonder(k));
            p.add(b, c);
        }

        // The field is the only cell with weight, so it takes all spare width between the quick
        // buttons and the send button.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        giris.putClientProperty("JTextField.placeholderText",
                "Mesaj ya da /komut yaz, Enter ile gönder");
        giris.putClientProperty("JComponent.minimumHeight", 36);
        giris.setFont(Tema.font(Font.PLAIN, 13f));
        p.add(giris, c);

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        Bilesenler.AnaButon gonder = new Bilesenler.AnaButon("Gönder");
        p.add(gonder, c);

        gonder.addActionListener(e -> gonder(giris.getText()));
        // Enter in the field and the send button both send the field's current text.
        giris.addActionListener(e -> gonder(giris.getText()));
        giris.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Up walks back and stops at the oldest entry; Down walks forward, and going past
                // the newest entry ends browsing. With three entries at -1: Up gives 2, Up gives
                // 1, Down gives 2, and Down gives 3, which resets to -1 and clears the field.
                if (gecmisKomut.isEmpty()) return;
                if (e.getKeyCode() == KeyEvent.VK_UP) {
                    gecmisIndeks = gecmisIndeks < 0 ? gecmisKomut.size() - 1
                            : Math.max(0, gecmisIndeks - 1);
                    giris.setText(gecmisKomut.get(gecmisIndeks));
                } else if (e.getKeyCode() == KeyEvent.VK_DOWN && gecmisIndeks >= 0) {
                    gecmisIndeks++;
                    if (gecmisIndeks >= gecmisKomut.size()) {
                        gecmisIndeks = -1;
                        giris.setText("");
                    } else giris.setText(gecmisKomut.get(gecmisIndeks));
                }
            }
        });
        return p;
    }

    private void gonder(String metin) {
        // Nothing is sent when no account is selected or the text is null or blank.
        if (secili == null || metin == null || metin.isBlank()) return;
        String m = metin.strip();
        // Text is stripped and cut to its first 256 characters before it is forwarded and echoed,
        // so a 300-character entry reaches the Kaynak as 256.
        if (m.length() > 256) m = m.substring(0, 256);
        kaynak.yaz(secili, m);
        // The outgoing line is echoed into the chat as GIDEN right away, without waiting for the
        // source.
        satir(secili, m, GIDEN);
        // Repeating the newest entry adds no duplicate, and the list keeps only the 50 newest
        // entries by dropping the oldest.
        if (gecmisKomut.isEmpty() || !gecmisKomut.get(gecmisKomut.size() - 1).equals(m))
            gecmisKomut.add(m);
        if (gecmisKomut.size() > 50) gecmisKomut.remove(0);
        gecmisIndeks = -1;
        if (metin.equals(giris.getText())) giris.setText("");
    }

    /* ---------------- disaridan beslenen durum ---------------- */

    /** Bir hesabin konum ozetini gunceller; seciliyse sag panele yansir. */
    void konum(String nick, String ozet) {
        // Stored under the lowercase nick; null becomes an empty string, which shows no summary.
        konumlar.put(nick.toLowerCase(), ozet == null ? "" : ozet);
        // Only the selected nick refreshes the header, and the summary appears there only in the
        // "OYUNDA" state.
        if (nick.equalsIgnoreCase(secili))
            for (int k = 0; k < model.size(); k++)
                if (model.get(k).nick().equalsIgnoreCase(nick)) ayrintiGoster(model.get(k));
    }

    void ustBilgi(String metin) {
        ustBilgi.setText(metin);
    }

    void bosMetni(String html) {
        bosMetin.setText(html);
    }

    /** Hesap listesini yeniler; secimi mumkun oldugunca korur. */
    void hesaplar(List<Hesap> yeni) {
        // The old selection is read before clearing because clearing the model drops the list
        // selection, and the listener may then reset secili to null.
        String onceki = secili;
        model.clear();
        for (var h : yeni) model.addElement(h);
        // Picks the last row whose nick matches the old selection, ignoring case. With no match or
        // no earlier selection, the first row is chosen, and an empty list shows the empty card.
        int i = -1;
        for (int k = 0; k < model.size(); k++)
            if (model.get(k).nick().equalsIgnoreCase(Objects.toString(onceki, "")))
                i = k;
        if (i < 0 && !model.isEmpty()) i = 0;
        if (i >= 0) {
            // Setting the index may already run sec through the listener. The explicit call then
            // finds the same nick, so it only refreshes the header without redrawing or asking for
            // history again.
            liste.setSelectedIndex(i);
            sec(model.get(i));
        } else {
            sec(null);
        }
    }

    /** Bir hesabin durumunu gunceller; degistiyse sohbete sistem satiri dusurur. */
    void durum(String nick, String durum, String neden) {
        for (int k = 0; k < model.size(); k++) {
            Hesap h = model.get(k);
            if (h.nick().equalsIgnoreCase(nick)) {
                // The calissin flag stays true once set and becomes true whenever the new state is
                // not "DURDU"; the remaining fields are copied from the old row.
                Hesap y = new Hesap(h.nick(), durum, neden, h.ayrinti(),
                        h.calissin() || !durum.equals("DURDU"), h.sunucu());
                model.set(k, y);
                if (h.nick().equalsIgnoreCase(secili)) ayrintiGoster(y);
                String eski = h.durum();
                // A system line is added only when the state string changes. A reason is appended
                // after a colon, with newlines turned into spaces so satir keeps it on one line.
                if (!durum.equals(eski)) {
                    String ek = (neden == null || neden.isBlank()) ? ""
                            : ": " + neden.replace('\n', ' ');
                    satir(nick, Tema.durumMetni(durum) + ek, SISTEM);
                }
            }
        }
    }

    /** Bir hesabin sohbetine canli satir duser. */
    void satir(String nick, String metin, int tur) {
        // Buffers are keyed by lowercase nick and created on first use, so lines for an unselected
        // or not yet listed nick are kept for later.
        var d = sohbetler.computeIfAbsent(nick.toLowerCase(), k -> new ArrayDeque<>());
        // Each newline-separated piece becomes its own timestamped Satir, and the buffer drops its
        // oldest lines past 500. Only lines for the selected nick are drawn immediately.
        for (String parça : metin.split("\n")) {
            var s = new Satir(LocalTime.now(), parça, tur);
            d.addLast(s);
            while (d.size() > SATIR_SINIRI) d.removeFirst();
            if (nick.equalsIgnoreCase(secili)) yazSatir(s);
        }
    }

    /** Hesabin eski sohbetini (zamansiz satirlar) yerlestirir; seciliyse yeniden cizer. */
    void gecmis(String nick, List<String> satirlar) {
        // History lines carry no time and are stored as GELEN, and the new buffer replaces any
        // lines already kept for the nick, including live ones.
        var d = new ArrayDeque<Satir>();
        for (String s : satirlar) d.addLast(new Satir(null, s, GELEN));
        sohbetler.put(nick.toLowerCase(), d);
        if (nick.equalsIgnoreCase(secili)) sohbetiCiz();
    }

    /** Sag panelde secili hesabin nick'i. */
    String secili() {
        return secili;
    }

    /** Verilen nick'teki hesabi listede ve sag panelde acar. */
    void secNick(String nick) {
        // Each matching row is selected in turn, so with duplicate nicks the last one ends up
        // shown.
        for (int k = 0; k < model.size(); k++)
            if (model.get(k).nick().equalsIgnoreCase(nick)) {
                liste.setSelectedIndex(k);
                sec(model.get(k));
            }
    }

    private void sec(Hesap h) {
        if (h == null) {
            secili = null;
            sagKart.show(sag, "bos");
            return;
        }
        // yeni is true only when the nick differs from the current one ignoring case, so
        // reselecting the same account just refreshes the header.
        boolean yeni = !h.nick().equalsIgnoreCase(secili);
        secili = h.nick();
        ayrintiGoster(h);
        sagKart.show(sag, "ayrinti");
        // Only a change of account redraws the chat. The history request goes out once per nick
        // for the life of this screen, since the set's add returns false for a nick already
        // opened.
        if (yeni) {
            sohbetiCiz();
            // Daha once hic acilmamis bir hesapsa eski sohbetini iste.
            if (acilanlar.add(h.nick().toLowerCase())) kaynak.gecmis(h.nick());
        }
    }

    private void ayrintiGoster(Hesap h) {
        nickEtiketi.setText(h.nick());
        nokta.renk(Tema.durumRengi(h.durum()));
        // The location summary is added after a separator only in the "OYUNDA" state, which also
        // switches the status text to the normal color.
        String yerde = h.durum().equals("OYUNDA")
                ? konumlar.getOrDefault(h.nick().toLowerCase(), "") : "";
        durumEtiketi.setText(Tema.durumMetni(h.durum())
                + (yerde.isEmpty() ? "" : "   ·   " + yerde));
        durumEtiketi.setForeground(h.durum().equals("OYUNDA") ? Tema.METIN : Tema.SOLUK);
        ayrintiEtiketi.setText(h.ayrinti());
        // In the "DURDU" state the stop button and input strip are hidden and the center shows the
        // server picker. The field is enabled only in "OYUNDA", so other running states show a
        // disabled field.
        boolean calisiyor = !h.durum().equals("DURDU");
        durdurButonu.setVisible(calisiyor);
        // The account's server is handed to the picker each time the header refreshes.
        secim.secili(h.sunucu());
        ortaKart.show(orta, calisiyor ? "sohbet" : "sec");
        girisSeridi.setVisible(calisiyor);
        giris.setEnabled(h.durum().equals("OYUNDA"));
    }

    /* ---------------- sohbet cizimi (StyledDocument) ---------------- */

    private void sohbetiCiz() {
        // Clears the pane and replays the selected nick's buffer; with no selection or an empty
        // buffer it writes the placeholder line instead.
        sohbet.setText("");
        var d = secili == null ? null : sohbetler.get(secili.toLowerCase());
        if (d == null || d.isEmpty()) {
            yaz(Tema.SOLUK2, "Henüz mesaj yok. Hesap oyundayken sohbet burada akar.", false);
            return;
        }
        for (var s : d) yazSatir(s);
    }

    /** Sohbete tek satir ekler; belge cok uzarsa bastan kirpar. */
    private void yazSatir(Satir s) {
        var doc = sohbet.getStyledDocument();
        // A short document that starts with the placeholder is cleared before the first real line;
        // the length bound limits the text read to the placeholder-only case.
        if (doc.getLength() > 0 && doc.getLength() < 80) {
            try {
                if (doc.getText(0, doc.getLength()).startsWith("Henüz mesaj yok"))
                    sohbet.setText("");
            } catch (BadLocationException ignored) {}
        }
        // Live lines get an "HH:mm" time prefix, and history lines, whose time is null, get none.
        if (s.zaman() != null) yaz(Tema.SOLUK2, SAAT.format(s.zaman()) + "  ", false);
        switch (s.tur()) {
            case GIDEN -> yaz(Tema.VURGU_METIN, "» " + s.metin(), false);
            case SISTEM -> yaz(Tema.SOLUK, s.metin(), false);
            default -> yaz(Tema.METIN, s.metin(), false);
        }
        // Each line ends with its own newline, making one paragraph per line for the trimming
        // below.
        yaz(Tema.METIN, "\n", false);
        // Past 520 root paragraphs, everything before paragraph 20 is removed, so the oldest 20
        // lines go at once: 521 elements drop to 501.
        if (doc.getDefaultRootElement().getElementCount() > SATIR_SINIRI + 20) {
            try {
                int son = doc.getDefaultRootElement().getElement(20).getStartOffset();
                doc.remove(0, son);
            } catch (BadLocationException ignored) {}
        }
        // Moves the caret to the end so the view follows the newest line.
        sohbet.setCaretPosition(doc.getLength());
    }

    /**
     * Appends the text at the end of the document with the given color and italic flag; an insert
     * failure is ignored.
     */
    private void yaz(Color renk, String metin, boolean italik) {
        var stil = new SimpleAttributeSet();
        StyleConstants.setForeground(stil, renk);
        StyleConstants.setItalic(stil, italik);
        try {
            sohbet.getStyledDocument().insertString(
                    sohbet.getStyledDocument().getLength(), metin, stil);
        } catch (BadLocationException ignored) {}
    }

    /** Sohbetteki tek satir; zaman null ise gecmisten gelmistir. */
    private record Satir(LocalTime zaman, String metin, int tur) {}
}
