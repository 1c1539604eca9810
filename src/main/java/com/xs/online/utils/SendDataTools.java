/*
 * Relays UDP packets across a tunnel subnet: STARTMONITOR binds a shared MulticastSocket on
 * SENDPORT and stores the first datagram it receives, then SendOne, SendAll and Sendmax each start
 * a thread that resends that stored payload to given or scanned addresses on the same port. All of
 * them share the static SOCKET, the captured datagramPacket and the SEND run flag. STARTMONITOR
 * must run and receive something first, since the senders send nothing while datagramPacket is
 * null. closeSocket clears the flag, closes the socket and drops the packet, which ends the loops.
 */
package com.xs.online.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class SendDataTools {
    /**
     * UDP 端口号
     */
    private static int SENDPORT = 2345;
    /**
     * 值为0表示停止
     */
    private static volatile int SEND;

    private static volatile MulticastSocket SOCKET;

    /**
     * Latest captured datagram, written by the monitor thread and read by every sender; null means
     * there is nothing to send.
     */
    private static volatile DatagramPacket datagramPacket;

    boolean flag=false;

    /**
     * 开始监听接收到的数据
     */
    public static void STARTMONITOR() {
        try {
            SEND = 1;
            // If this throws, the monitor thread retries creating the socket, but only while
            // SOCKET is still null.
            SOCKET = new MulticastSocket(SENDPORT);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (SEND == 0) {
                            break;
                        }
                        Log.e("ceshi", "run: STARTMONITOR");
                        byte[] data = new byte[512];
                        DatagramPacket packet = new DatagramPacket(data, data.length);
                        if (SOCKET == null) {
                            SOCKET = new MulticastSocket(SENDPORT);
                        }
                        // Blocks until a datagram arrives; when closeSocket closes the socket this
                        // throws, and the next pass sees SEND as 0 and exits.
                        SOCKET.receive(packet);
                        datagramPacket = packet;
                        // The buffer is always 512 bytes long, so this holds after any received
                        // datagram and the thread stops after capturing one; longer datagrams are
                        // cut to 512 bytes.
                        if(datagramPacket.getData().length>0){
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(runnable).start();
    }


    /**
     * 发送到列表中的每个IP
     */
    public static void SendOne(final ArrayList<InetAddress> ipList) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    Log.e("ceshi", "run: SendOne");
                    if (datagramPacket != null) {
                        try {
                            for(InetAddress address:ipList){
                                Log.e("ceshi", "run: InetAddress");
                                // Only the received length is sent, not the whole 512-byte buffer.
                                DatagramPacket packets = new DatagramPacket(
                                        datagramPacket.getData(),
                                        datagramPacket.getLength(),
                                        address, SENDPORT);
                                SOCKET.send(packets);
                            }
                        }catch (IllegalArgumentException e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 发送所有设备
     */
    public static void SendAll(Context context) {
        // Read once on the calling thread; if tun0 has no IPv4 address this is null and no target
        // is skipped.
        String ipAddress = getIpAddress("tun0");
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (datagramPacket != null) {
                        int subnet = 0;
                        int host = 6;
                        // Scans hosts 6 to 253 in subnets 0, 1 and 2 of 10.8.x.x, 744 addresses in
                        // all, minus this device's own.
                        while (host < 255 ) {
                            if (SEND == 0) {
                                break;
                            }
                            // 到达254后切换到下一个网段，从6重新开始
                            swtich:{
                                if (host<254) {
                                    break swtich;
                                }
                                host = 6;
                                subnet++;
                            }
                            if (subnet == 3) {
                                break;
                            }
                            String address = "10.8." + (subnet + "") + "." + host;
                            if (!address.equals(ipAddress)) {
                                InetAddress destination = InetAddress.getByName(address);
                                DatagramPacket packets = new DatagramPacket(
                                        datagramPacket.getData(),
                                        datagramPacket.getLength(),
                                        destination, SENDPORT);
                                SOCKET.send(packets);
                                Log.e("ceshi", "已发送内容为：" + datagramPacket.getData().toString());
                            }
                            host++;
                        }
                        // The scan runs only once; after this pause the thread ends.
                        sleep(1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 发送，每5秒重复一次，最多180秒
     */
    public static void Sendmax(ArrayList<InetAddress> ipList) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                int period = 0;
                while (true) {
                    // period counts sleep time, so at most 36 rounds run, at 0 through 175000 ms,
                    // before the 180000 ms limit stops the loop.
                    if (SEND == 0 || period >= 180000) {
                        break;
                    }
                    try {
                        // With nothing captured yet, a round still waits and counts, so a packet
                        // captured later is only resent for the time remaining.
                        if (datagramPacket != null) {
                            for(InetAddress address:ipList){
                                DatagramPacket packets = new DatagramPacket(
                                        datagramPacket.getData(),
                                        datagramPacket.getLength(),
                                        address, SENDPORT);
                                try {
                                    SOCKET.send(packets);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        sleep(5000L);
                        period+=5000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * 关闭连接
     */
    public static void closeSocket() {
        // Clearing the flag first lets each running loop exit at its next check.
        SEND = 0;
        if (SOCKET != null) {
            SOCKET.close();
        }
        if (datagramPacket != null) {
            datagramPacket = null;
        }
    }

    /**
     * 匹配出网络适配器下的IPV4地址
     */
    public static String getIpAddress(String netInterface) {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // Labeled so the search stops after the first interface whose name matches, even when
            // that interface has no usable address.
            IP:while (en.hasMoreElements()) {

                NetworkInterface nif = en.nextElement();
                if (nif.getName().equals(netInterface)){
                    Enumeration<InetAddress> inet = nif.getInetAddresses();

                    while (inet.hasMoreElements()) {
                        InetAddress ip = inet.nextElement();
                        if (!(ip instanceof Inet6Address)) {
                            if (!"127.0.0.1".equals(ip.getHostAddress())) {
                                return ip.getHostAddress();
                            }
                        }
                    }
                    break IP;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getSENDPORT() {
        return SENDPORT;
    }

    /**
     * Only sockets created and packets built after this call use the new port; an already open
     * SOCKET stays bound to the old one.
     */
    public static void setSENDPORT(int port) {
        Log.e("test", "setSENDPORT: " + port);
        SENDPORT = port;
    }
}
