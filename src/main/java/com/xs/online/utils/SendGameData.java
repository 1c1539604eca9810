/*
 * Listens on a UDP multicast socket for datagrams and relays captured ones to a list of peer
 * addresses, reporting each outcome through RxToast and a MessageEntity stored in ACache. Each
 * start method calls closeSocket, sets flag back to true, binds multicastSocket to sendPort and
 * spawns a background thread. startSocKet keeps the first received datagram for a later sendOne;
 * startAutoSocKet3 waits for a datagram carrying a fixed marker and hands it to sendMyGameData;
 * startAutoSocKet2 forwards datagrams through relaySocket. Every thread shares the sockets,
 * myGameBytes, datagramPacket and the volatile flag, so closeSocket stops all loops together.
 */
package com.xs.online.utils;

import android.content.Context;
import android.util.Log;

import com.xs.online.bean.MessageEntity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 发送组播数据类
 */

public class SendGameData {
    /**
     * Local port bound by every start method, and the destination port used by sendOne and by
     * startAutoSocKet2's forwarding.
     */
    private int sendPort = 23333;
    private MulticastSocket multicastSocket = null;  //组播对象，用于接受和发送游戏数据
    /**
     * Bound only in startAutoSocKet2; it and sendMyGameData2 send through it, so forwarded
     * datagrams leave from that local port.
     */
    private MulticastSocket relaySocket = null;  //组播对象，用于接受和发送游戏数据

    /**
     * Reused as the receive buffer by several threads; startAutoSocKet3 replaces it with a copy
     * trimmed to the matched datagram's length before sendMyGameData sends it.
     */
    byte[] myGameBytes = null;  //我的游戏组播
    byte[] myRoomBytes = null;
    /**
     * Overwritten with the source port of the datagram matched in startAutoSocKet3; sendMyGameData
     * then binds to it, so relayed datagrams leave from that same port.
     */
    private int gamePort = 26262;  //游戏端口
    Socket socket = null;
    /**
     * Holds either the datagram captured by startSocKet or the last packet built by
     * sendMyGameData; sendOne reads it, closeSocket clears it.
     */
    private DatagramPacket datagramPacket = null;
    /**
     * Shared by every worker thread. One start method or closeSocket stops all loops at once.
     */
    volatile boolean flag = true;  //控制循环
    /**
     * Used for ACache and to give RxToast the application context.
     */
    Context context;


    public SendGameData(Context context) {
        this.context = context;
    }

    /**
     * 开启组播对象，准备监听游戏信息
     */
    public void startSocKet() {
        try {
            // Closing the old sockets frees sendPort, so the constructor below can bind it again
            // without a port-in-use failure.
            closeSocket();  //先停止之前的任务，释放其端口
            flag = true;
            multicastSocket = new MulticastSocket(sendPort);  //组播对象初始化
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (flag) {
                        try {
                            byte[] bytes = new byte[512]; // 接受数据
                            DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
                            if (multicastSocket == null) {
                                multicastSocket = new MulticastSocket(sendPort);
                            }
                            multicastSocket.receive(packet);
                            // The field is set only once a datagram has been received; any
                            // received datagram counts as game data and ends the thread.
                            datagramPacket = packet;
                            if (datagramPacket.getData().length > 0) {
                                RxToast.success("检测到游戏数据，您可以给队友发送邀请啦！");
                                ACache.get(context).put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "检测到游戏数据，您可以给队友发送邀请啦！", System
                                        .currentTimeMillis()));

                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            // Reached when binding fails, for example because another socket already holds
            // sendPort; the failure is both stored as a message and shown as an error toast.
            e.printStackTrace();
            RxToast.setContext(context.getApplicationContext());
            ACache.get(context).put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "准备失败，可能您的游戏已开启，请退出游戏后再进行准备！", System
                    .currentTimeMillis()));
            RxToast.error("准备失败，可能您的游戏已开启，请退出游戏后再进行准备");
        }
    }

    /**
     * 手动把接收到的游戏数据，发送给好友对应的IP
     *
     * @param list 好友IP合集
     */
    public void sendOne(final ArrayList<InetAddress> list) {
        // All sending happens on a new thread, since Android rejects network calls on the main
        // thread.
        Log.e("test", "sendOne: 运行");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ACache aCache = ACache.get(context);
                    // The waiting message is stored before the check, so it is written even when
                    // the send then fails.
                    aCache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "等待获取游戏数据中，如果长时间在获取状态，请重新准备并重新打开游戏~", System
                            .currentTimeMillis()));
                    // datagramPacket is set only once startSocKet's receiver has received a
                    // datagram, or by sendMyGameData.
                    if (datagramPacket != null) {  //判断之前是否已收到游戏数据
                        for (InetAddress address : list) {  //遍历好友ip，逐一发送
                            // Each copy carries only getLength bytes of the captured datagram,
                            // addressed to sendPort on the friend's IP; with three addresses this
                            // makes three sends and three success messages.
                            DatagramPacket packet = new DatagramPacket(datagramPacket.getData(), datagramPacket
                                    .getLength(), address, sendPort);
                            // Sending through multicastSocket means the source port is sendPort,
                            // the port the capture was received on.
                            multicastSocket.send(packet);
                            RxToast.setContext(context.getApplicationContext());
                            aCache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "发送邀请给IP" + address.getHostAddress() + "成功！", System
                                    .currentTimeMillis()));
                            RxToast.success("发送邀请给IP" + address.getHostAddress() + "成功！");
                        }
                    } else {
                        Log.e("test", "run: datagramPacket false");
                        aCache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "发送邀请失败，未获取游戏数据！", System
                                .currentTimeMillis()));
                        RxToast.setContext(context.getApplicationContext());
                        RxToast.error("发送邀请失败，未获取游戏数据！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reporting is wrapped again so a failure while storing or showing the error
                    // cannot escape the thread.
                    try {
                        ACache.get(context).put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "发送邀请失败！", System
                                .currentTimeMillis()));
                        RxToast.setContext(context.getApplicationContext());
                        RxToast.error("发送邀请失败！");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 监听到自己的游戏组播后，将其发送给好友们
     *
     * @param ipList 发送的好友IP合集
     */
    public void startAutoSocKet3(final ArrayList<InetAddress> ipList) {
        try {
            closeSocket();  //先停止之前的任务，释放其端口
            flag = true;
            multicastSocket = new MulticastSocket(sendPort);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (flag) {
                        try {
                            // A fresh 1024-byte buffer each pass, because a match replaces
                            // myGameBytes with a trimmed copy.
                            myGameBytes = new byte[1024]; // 接受数据
                            DatagramPacket packet = new DatagramPacket(myGameBytes, myGameBytes.length);
                            multicastSocket.receive(packet);
                            if (packet.getData().length > 0) {

                                Log.e("test", "\n" +
                                        "数据IP" + packet.getAddress().getHostAddress() + "\n" +
                                        "数据内容" + new String(packet.getData()) + "\n" +
                                        "数据端口" + packet.getPort());
                                // The hex covers the whole 1024-byte buffer, including trailing
                                // bytes a short datagram did not fill.
                                String hex = bytes2HexString(packet.getData());
                                Log.e("test", "16进制数据 " + hex);
                                // Datagrams whose hex lacks this marker are only logged, and the
                                // loop keeps receiving.
                                if (hex.contains("C420B7E67C3D252B")) {
                                    gamePort = packet.getPort();
                                    myGameBytes = Arrays.copyOf(packet.getData(), packet.getLength());
                                    // sendMyGameData starts its own thread, so this one goes on to
                                    // break out of the loop immediately.
                                    sendMyGameData(ipList, 46797);
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // After the match, the sending thread loops on flag; setting it false after
                    // two seconds stops that loop, so the relay runs for about two seconds.
                    try {
                        Thread.sleep(2000);
                        flag = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.setContext(context.getApplicationContext());
            ACache.get(context).put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "准备失败，可能您的游戏已开启，请退出游戏后再进行准备！", System
                    .currentTimeMillis()));
            RxToast.error("准备失败，可能您的游戏已开启，请退出游戏后再进行准备");
        }
    }

    /**
     * 开始监听并发送数据
     *
     * @param ipList 发送的好友IP合集
     */
    public void startAutoSocKet2(final ArrayList<InetAddress> ipList) {
        try {
            closeSocket();  //先停止之前的任务，释放其端口
            flag = true;
            multicastSocket = new MulticastSocket(sendPort);
            // Fails and lands in the catch below if the port is already taken, leaving
            // multicastSocket open.
            relaySocket = new MulticastSocket(12345);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (flag) {
                        try {
                            // Each pass of the for loop receives one datagram and forwards it to
                            // one address, so with two friends successive datagrams alternate
                            // between them rather than each going to both.
                            for (InetAddress address : ipList) {
                                myGameBytes = new byte[1024]; // 接受数据
                                DatagramPacket packet = new DatagramPacket(myGameBytes, myGameBytes.length);
                                multicastSocket.receive(packet);
                                // 只转发不是来自好友IP的数据
                                if (packet.getData().length > 0 && !ipList.contains(packet.getAddress())) {
                                    // The received packet is reused: only its destination changes,
                                    // and its length stays the received length.
                                    packet.setPort(sendPort);
                                    packet.setAddress(address);

                                    relaySocket.send(packet);
                                    Log.e("test", "发送数据：本地端口12345目标端口:" + sendPort + "IP:" + address.getHostAddress() + "数据：" + new String(myGameBytes, "utf-8"));
                                }
                                try {
                                    // The pause follows every received datagram, so at most about
                                    // one datagram per second is forwarded.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.setContext(context.getApplicationContext());
            ACache.get(context).put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "准备失败，可能您的游戏已开启，请退出游戏后再进行准备！", System
                    .currentTimeMillis()));
            RxToast.error("准备失败，可能您的游戏已开启，请退出游戏后再进行准备");
        }
    }


    /**
     * 循环把我的游戏数据发送到列表中各IP的指定端口
     *
     * @param list 目标IP合集
     * @param port 目标端口
     */
    public void sendMyGameData(final ArrayList<InetAddress> list, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Closing the socket bound to sendPort before rebinding lets the new socket
                    // take gamePort, even when the two port numbers are equal.
                    multicastSocket.close();
                    multicastSocket = new MulticastSocket(gamePort);  //组播对象初始化
                } catch (Exception e) {
                    // Binding to gamePort failed: the socket is closed, so nothing can be sent.
                    e.printStackTrace();
                    return;
                }
                // Sends back-to-back with no pause until flag turns false; on the startAutoSocKet3
                // path that happens about two seconds after the match.
                while (flag) {
                    for (InetAddress address : list) {
                        // Overwriting datagramPacket here means a later sendOne would send these
                        // bytes instead of startSocKet's capture.
                        datagramPacket = new DatagramPacket(myGameBytes, myGameBytes.length, address, port);
                        Log.e("test", "发送数据：本地端口" + gamePort + "目标端口:" + port + "IP:" + address.getHostAddress() + "数据：" + new String
                                (myGameBytes));
                        try {
                            // A failed send is logged and the loop moves on to the next address.
                            multicastSocket.send(datagramPacket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * 循环接收游戏数据并转发到列表中各IP的指定端口
     *
     * @param list 目标IP合集
     * @param port 目标端口
     */
    public void sendMyGameData2(final ArrayList<InetAddress> list, final int port) {
        // Receives on multicastSocket as left by an earlier start method, so one of them must have
        // bound it first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (flag) {
                    for (InetAddress address : list) {

                        myGameBytes = new byte[1024]; // 接受数据
                        DatagramPacket packet = new DatagramPacket(myGameBytes, myGameBytes.length);

                        try {
                            multicastSocket.receive(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Skipping goes on to the next address, so that address gets nothing
                            // in this round.
                            continue;  //未收到数据，不转发
                        }
                        // Only packet.getLength bytes are forwarded, not the whole 1024-byte
                        // buffer.
                        datagramPacket = new DatagramPacket(myGameBytes, packet.getLength(), address, port);
                        Log.e("test", "发送数据：本地端口" + gamePort + "目标端口:" + port + "IP:" + address.getHostAddress() + "数据：" + new String
                                (myGameBytes));
                        try {
                            // relaySocket is created only in startAutoSocKet2. Without that
                            // call this line throws NullPointerException, and that exception is
                            // not caught here.
                            relaySocket.send(datagramPacket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * 数据解析
     *
     * @param src 数组
     * @return 返回数组的16进制
     */
    public static String bytes2HexString(byte[] src) {
        // Each byte becomes two uppercase hex digits: 5 gives "5", padded to "05"; -1 masks to
        // 255, giving "ff", then "FF". An empty array returns an empty string.
        String strHex = "";
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF drops sign extension; without it -1 would give "ffffffff".
            String hex = Integer.toHexString(src[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            strHex += hex.toUpperCase();
        }
        return strHex;
    }

    /**
     * 停止当前所有任务
     */
    public void closeSocket() {
        try {
            // Clearing flag before closing means a thread woken by the close, through the
            // SocketException from its blocked receive, sees flag false and leaves its loop.
            flag = false;
            if (multicastSocket != null) {
                multicastSocket.close();
            }
            if (relaySocket != null) {
                relaySocket.close();
            }
            // With datagramPacket cleared, sendOne reports that no game data was captured until a
            // new datagram arrives.
            if (datagramPacket != null) {
                datagramPacket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置循环控制标志
     *
     * @param flag 是否继续循环
     */
    public void setFlag(boolean flag) {
        // Clearing the flag without closing sockets leaves a thread blocked in receive waiting
        // until one more datagram arrives.
        this.flag = flag;
    }

    /**
     * 设置数据分发端口
     *
     * @param sendPort 分发端口
     */
    public void setSendPort(int sendPort) {
        Log.e("test", "setSendPort: " + sendPort);
        // The new port takes effect only for later binds in the start methods and for later sends
        // by sendOne and startAutoSocKet2.
        this.sendPort = sendPort;
    }
}
