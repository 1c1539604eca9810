/*
 * Tests the relay in ServerSocketUtil, which accepts TCP clients on
 * MySatatic.ACache_ServerSocketPort and sends what each client writes as a UDP datagram to the
 * connected clients, plus serverWrite on a single socket. The Client helper pairs a TCP connection
 * with a UDP socket bound to the same local address and port, the place the test expects the
 * relay's datagrams to arrive. Clients bind different 127.0.0.x addresses so they count as
 * separate devices. One test runs the relay from start to close, with a default handler catching
 * reader-thread exceptions; the other writes twice through serverWrite on a plain socket pair.
 */
package com.xs.online.sockets;

import com.xs.online.utils.MySatatic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ServerSocketUtilTest {

    /** A TCP client of the relay and the UDP socket on the same address and port number. */
    private static class Client {
        /**
         * The connection to the relay; its local address and port decide where the UDP half
         * listens.
         */
        final Socket tcp;
        final DatagramSocket udp;

        Client(InetAddress from) throws Exception {
            Socket socket = null;
            // The relay may not be listening yet, so the connection is retried every 50 ms; a
            // failure at i == 100 is rethrown, after 101 attempts in about 5 s.
            for (int i = 0; socket == null; i++) {
                try {
                    // Binding the local address to from, with any port, lets one host act as
                    // several devices.
                    socket = new Socket(InetAddress.getLoopbackAddress(), MySatatic.ACache_ServerSocketPort, from, 0);
                } catch (ConnectException e) {
                    if (i == 100) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
            tcp = socket;
            // UDP on the TCP connection's local address and port, so datagrams aimed at this
            // client reach it.
            udp = new DatagramSocket(new InetSocketAddress(from, tcp.getLocalPort()));
            // A 5 s timeout makes receive() fail with SocketTimeoutException instead of hanging
            // when nothing is relayed.
            udp.setSoTimeout(5000);
        }

        void send(String text) throws Exception {
            tcp.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            tcp.getOutputStream().flush();
        }

        String receive() throws Exception {
            // Datagrams longer than 1024 bytes would be cut short; the payloads here are a few
            // bytes.
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            udp.receive(packet);
            return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        }

        void close() throws Exception {
            tcp.close();
            udp.close();
        }
    }

    // The singleton's flag stays false after close(): one test starts and stops the server.
    @Test
    public void relaysWhatEachClientSendsAsUdpToEveryClientUntilClosed() throws Exception {
        // Exceptions from the relay's threads are collected here and asserted after the handler is
        // restored.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        ServerSocketUtil server = ServerSocketUtil.getInstance();
        server.init(RuntimeEnvironment.getApplication());
        // Starts listening; Client's retry loop covers the time before the port is open.
        server.serverSocket();
        Client gone = new Client(InetAddress.getByAddress(new byte[]{127, 0, 0, 3}));
        Client a = null;
        Client b = null;
        try {
            // a device that leaves before anything was relayed: its connection is closed and dropped
            gone.tcp.shutdownOutput();
            gone.tcp.setSoTimeout(5000);
            assertEquals(-1, gone.tcp.getInputStream().read());
            // two devices: 127.0.0.1 and 127.0.0.2 (both loopback; clients of one address replace each other)
            a = new Client(InetAddress.getLoopbackAddress());
            a.send("a0");
            assertEquals("a0", a.receive());
            // Any datagram within 500 ms would mean the departed client was still in the relay's
            // list; the timeout is the expected outcome.
            gone.udp.setSoTimeout(500);
            try {
                fail("relayed to a closed connection: " + gone.receive());
            } catch (SocketTimeoutException expected) {
            }
            b = new Client(InetAddress.getByAddress(new byte[]{127, 0, 0, 2}));
            b.send("b1");
            // The sender gets its own datagram too: each message goes to every connected client.
            assertEquals("b1", a.receive());
            assertEquals("b1", b.receive());
            a.send("a2");
            assertEquals("a2", a.receive());
            assertEquals("a2", b.receive());
            // a's reader thread keeps reading a's stream after b has joined
            a.send("a3");
            assertEquals("a3", b.receive());
        } finally {
            // Closes the relay and all client sockets, even after a failure, then restores the
            // handler.
            server.close();
            gone.close();
            if (a != null) {
                a.close();
            }
            if (b != null) {
                b.close();
            }
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertTrue("reader thread crashed: " + crashes, crashes.isEmpty());
        // the listening socket goes once the blocked accept() has woken up
        for (int i = 0; ; i++) {
            try {
                new Socket(InetAddress.getLoopbackAddress(), MySatatic.ACache_ServerSocketPort).close();
            } catch (ConnectException expected) {
                break;
            }
            if (i == 40) {
                fail("still listening after close()");
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void serverWriteKeepsTheConnectionOpen() throws Exception {
        // A local listener with backlog 1; accepted is the server side that serverWrite writes to.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            ServerSocketUtil.getInstance().serverWrite("hello", accepted);
            ServerSocketUtil.getInstance().serverWrite(" again", accepted);
            // Neither write may close the socket.
            assertFalse(accepted.isClosed());
            client.setSoTimeout(5000);
            // 11 bytes are "hello" (5) plus " again" (6). A read may return fewer bytes, so the
            // loop continues until all have arrived, and a result of 0 or less means the
            // connection closed.
            byte[] got = new byte[11];
            for (int n = 0; n < got.length; ) {
                int r = client.getInputStream().read(got, n, got.length - n);
                assertTrue("connection closed after " + n + " bytes", r > 0);
                n += r;
            }
            assertEquals("hello again", new String(got, StandardCharsets.UTF_8));
        }
    }
}
