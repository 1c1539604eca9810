/*
 * Stand-in for the chat server of the app's own backend (the settings' chat_url:chat_port, used by
 * ChatActivity): a new client gets the last 30 messages as one JSON array; each message received
 * (a ChatMsgBean JSON object) is kept and sent to every client, the sender included.
 */
package stubserver;

import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.LinkedList;

class ChatServer extends WebSocketServer {

    private static final int KEPT = 30;

    private final LinkedList<String> history = new LinkedList<>();

    ChatServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
        // no ping timer: its thread is not a daemon and would keep the JVM alive
        setConnectionLostTimeout(0);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (history) {
            StringBuilder batch = new StringBuilder("[");
            for (String message : history) {
                batch.append(batch.length() > 1 ? "," : "").append(message);
            }
            conn.send(batch.append(']').toString());
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            if (!JsonParser.parseString(message).isJsonObject()) {
                return;
            }
        } catch (RuntimeException e) {
            return;
        }
        synchronized (history) {
            history.add(message);
            if (history.size() > KEPT) {
                history.removeFirst();
            }
            broadcast(message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();
        }
    }
}
