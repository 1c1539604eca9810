package com.xs.online.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SendDataToolsTest {

    private static String receive(DatagramSocket socket, int port) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        assertEquals(port, packet.getPort()); // sent from the monitor's own port
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    @Test
    public void monitorKeepsTheDatagramAndResendsItToTheListUntilClosed() throws Exception {
        int port;
        // Picks a port that is free, then releases it so the monitor can bind it.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        SendDataTools.setSENDPORT(port);
        SendDataTools.STARTMONITOR();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // The monitor's MulticastSocket is bound to the wildcard address with SO_REUSEADDR; a socket
        // bound to the loopback address on the same port is the closer match and gets what is sent there.
        DatagramSocket teammate = new DatagramSocket(null);
        teammate.setReuseAddress(true);
        teammate.bind(new InetSocketAddress(loopback, port));
        teammate.setSoTimeout(250);
        ArrayList<InetAddress> teammates = new ArrayList<>(Collections.singletonList(loopback));
        SendDataTools.SendOne(teammates);
        assertNull(receive(teammate, port)); // nothing received yet, so nothing is resent

        String room = "room announce";
        try (DatagramSocket game = new DatagramSocket()) {
            game.send(new DatagramPacket(room.getBytes(StandardCharsets.UTF_8), room.length(),
                    InetAddress.getByName("127.0.0.2"), port));
        }
        String got = null;
        // At most 20 polls of 250 ms, about 5 seconds.
        for (int i = 0; i < 20 && got == null; i++) { // until the monitor has it
            SendDataTools.SendOne(teammates);
            got = receive(teammate, port);
        }
        assertEquals(room, got); // the datagram as received, not its 512-byte buffer

        teammate.setSoTimeout(5000);
        // Sendmax resends the kept datagram as well.
        SendDataTools.Sendmax(teammates);
        assertEquals(room, receive(teammate, port));

        SendDataTools.closeSocket();
        teammate.close();
        // the monitor's port is free again: a socket without SO_REUSEADDR can take it
        DatagramSocket after = new DatagramSocket(port);
        assertNotNull(after);
        after.close();
    }
}
