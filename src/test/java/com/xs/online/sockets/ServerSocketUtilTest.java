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
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ServerSocketUtilTest {

    /** A TCP client of the relay and the UDP socket on the same address and port number. */
    private static class Client {
        final Socket tcp;
        final DatagramSocket udp;

        Client(InetAddress from) throws Exception {
            Socket socket = null;
            for (int i = 0; socket == null; i++) {
                try {
                    socket = new Socket(InetAddress.getLoopbackAddress(), MySatatic.ACache_ServerSocketPort, from, 0);
                } catch (ConnectException e) {
                    if (i == 100) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
            tcp = socket;
            udp = new DatagramSocket(new InetSocketAddress(from, tcp.getLocalPort()));
            udp.setSoTimeout(5000);
        }

        void send(String text) throws Exception {
            tcp.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            tcp.getOutputStream().flush();
        }

        String receive() throws Exception {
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
        ServerSocketUtil server = ServerSocketUtil.getInstance();
        server.init(RuntimeEnvironment.getApplication());
        server.serverSocket();
        // two devices: 127.0.0.1 and 127.0.0.2 (both loopback; clients of one address replace each other)
        Client a = new Client(InetAddress.getLoopbackAddress());
        Client b = null;
        try {
            a.send("a0");
            assertEquals("a0", a.receive());
            b = new Client(InetAddress.getByAddress(new byte[]{127, 0, 0, 2}));
            b.send("b1");
            assertEquals("b1", a.receive());
            assertEquals("b1", b.receive());
            a.send("a2");
            assertEquals("a2", a.receive());
            assertEquals("a2", b.receive());
            // a's reader thread keeps reading a's stream after b has joined
            a.send("a3");
            assertEquals("a3", b.receive());
        } finally {
            server.close();
            a.close();
            if (b != null) {
                b.close();
            }
        }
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
}
