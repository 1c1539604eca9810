/*
 * Stand-in for the app's own backend (utils/MySatatic, http://server.example:6688/): the HTTP API
 * under api/, the user icons and the placeholder pictures that data.json names (PNGs beside it) under
 * xs-image/, and the chat WebSocket server that the settings name
 * (chat_url:chat_port). The real server can't be had; this one listens on the loopback address,
 * keeps its data in memory, seeded from data.json beside this class, and applies the rules itself
 * (Store). Started in-process by the tests and the start, or alone:
 *   mvn -q test-compile exec:java -Dexec.mainClass=stubserver.BackendServer -Dexec.classpathScope=test
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.StandardMBean;

public class BackendServer {

    public static final int PORT = 6688;
    // Robolectric may load this class once per sandbox, each copy with its own statics; only the
    // copy that bound the ports serves, so the test hooks reach its Store through this JVM-wide name.
    private static final String ADMIN = "stubserver:type=BackendServer";

    private static boolean started;

    /** The test hooks of the serving Store. */
    public interface Admin {
        void addCode(String code, int vip, int days);

        void ban(String account, String until);
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        final JsonObject data = loadData();
        final Store store = new Store(data);
        final int chatPort = data.getAsJsonObject("xs").get("chat_port").getAsInt();
        final Exception[] failure = new Exception[1];
        // Built on a daemon thread: the servers' threads inherit that and never keep a JVM alive.
        Thread boot = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress loopback = InetAddress.getLoopbackAddress();
                    HttpServer http = HttpServer.create(new InetSocketAddress(loopback, PORT), 0);
                    http.createContext("/", new Handler(store));
                    ChatServer chat = new ChatServer(new InetSocketAddress(loopback, chatPort));
                    http.start();
                    chat.start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        }, "backend-stand-in");
        boot.setDaemon(true);
        boot.start();
        try {
            boot.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null && !(failure[0] instanceof BindException)) {
            throw new IllegalStateException("backend stand-in failed to start", failure[0]);
        }
        if (failure[0] == null) {
            try {
                ManagementFactory.getPlatformMBeanServer().registerMBean(
                        new StandardMBean(store, Admin.class), new ObjectName(ADMIN));
            } catch (JMException e) {
                throw new IllegalStateException(e);
            }
        }
        // BindException: already running (another copy of this class started it)
        waitForPort(PORT);
        waitForPort(chatPort);
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in: http://127.0.0.1:" + PORT + "/ and its chat server are running");
        Thread.currentThread().join();
    }

    /** The only way a redeem code gets into the store: vip level 1 or 2, days added to vip_end_time. */
    public static void addCode(String code, int vip, int days) {
        admin("addCode", new Object[]{code, vip, days}, new String[]{String.class.getName(), "int", "int"});
    }

    /** Sets banned_time ("yyyy-MM-dd HH:mm:ss") of the user with that phone or e-mail. */
    public static void ban(String account, String until) {
        admin("ban", new Object[]{account, until}, new String[]{String.class.getName(), String.class.getName()});
    }

    private static void admin(String operation, Object[] params, String[] signature) {
        start();
        try {
            ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(ADMIN), operation, params, signature);
        } catch (RuntimeMBeanException e) {
            throw e.getTargetException();
        } catch (JMException e) {
            throw new IllegalStateException("the backend stand-in on port " + PORT + " does not run in this JVM", e);
        }
    }

    private static JsonObject loadData() {
        InputStream in = BackendServer.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IllegalStateException("stubserver/data.json is not on the class path");
        }
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void waitForPort(int port) {
        for (int i = 0; i < 100; i++) {
            try {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
                    return;
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            }
        }
        throw new IllegalStateException("port " + port + " does not accept connections");
    }

    /**
     * api/* answers JSON from the Store, xs-image/{name}.png the uploaded icon of user {name} or else
     * the placeholder picture {name}.png beside data.json, any other path a tiny page.
     */
    private static class Handler implements HttpHandler {
        private final Store store;

        Handler(Store store) {
            this.store = store;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String type;
            byte[] out;
            if (path.startsWith("/api/")) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String token = exchange.getRequestHeaders().getFirst("Authorization");
                out = store.call(path.substring("/api/".length()), token, body).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/xs-image/") && path.endsWith(".png")) {
                String name = path.substring("/xs-image/".length(), path.length() - ".png".length());
                out = store.icon(name);
                if (out == null) {
                    try (InputStream picture = BackendServer.class.getResourceAsStream(name + ".png")) {
                        out = picture == null ? null : readAll(picture);
                    }
                }
                type = "image/png";
                if (out == null) {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain; charset=utf-8";
                }
            } else {
                out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>联机平台</title></head>"
                        + "<body><p>本页面由后端替身提供。</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        }
    }
}
