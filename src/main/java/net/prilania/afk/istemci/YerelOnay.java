/*
 * Asks the remote service, in one short WebSocket exchange, whether a local account's nick and
 * password are approved before it connects. iste sends one JSON message when the socket opens,
 * then blocks on a shared future until a reply, a close or an eight-second timeout settles it. A
 * null result means approved, and any string is the error to show the user.
 */
package net.prilania.afk.istemci;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Local hesabın bağlanmadan önceki onayı: Ronin AFK servisine (bulut.adres) tek kısa
 * WebSocket görüşmesiyle sorulur. null onay demektir; değilse kullanıcıya gösterilecek hata.
 */
final class YerelOnay {

    private static final Gson GSON = new Gson();
    private static final String ULASILAMADI =
            "Ronin AFK servisine ulaşılamadı. İnternetini kontrol edip tekrar başlat.";

    private YerelOnay() {}

    static String iste(String nick, String sifre) {
        // Completed from the socket's own threads, where the first complete wins and later calls
        // are ignored, so a close that follows a reply cannot replace the answer.
        CompletableFuture<String> sonuc = new CompletableFuture<>();
        WebSocketClient c = null;
        try {
            c = new WebSocketClient(URI.create(Depo.ac().bulutAdresi())) {
                @Override
                public void onOpen(ServerHandshake h) {
                    JsonObject o = new JsonObject();
                    o.addProperty("t", "onay");
                    o.addProperty("nick", nick);
                    o.addProperty("sifre", sifre);
                    send(GSON.toJson(o));
                }

                @Override
                public void onMessage(String mesaj) {
                    try {
                        JsonObject m = JsonParser.parseString(mesaj).getAsJsonObject();
                        // Other message types and unparsable text leave the future pending, so the
                        // wait goes on until close or timeout.
                        switch (m.get("t").getAsString()) {
                            case "onay" -> sonuc.complete(null);
                            case "hata" -> sonuc.complete(m.get("mesaj").getAsString());
                            default -> {}
                        }
                    } catch (Exception ignored) {}
                }

                // Yanıttan önce kapanırsa ulaşılamadı sayılır; yanıt geldiyse bunun etkisi yok.
                @Override
                public void onClose(int kod, String neden, boolean uzak) {
                    sonuc.complete(ULASILAMADI);
                }

                @Override
                public void onError(Exception ex) {
                }
            };
            c.connect();
            // connect does not wait for the handshake, so this single wait covers connecting,
            // sending and the reply, and a timeout falls into the catch below.
            return sonuc.get(8, TimeUnit.SECONDS);
        } catch (Exception e) {
            return ULASILAMADI;
        } finally {
            if (c != null) c.close();
        }
    }
}
