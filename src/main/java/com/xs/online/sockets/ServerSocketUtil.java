/*
 * Runs a TCP server on a configured port and keeps one connection per client host. It relays
 * whatever any client sends to every connected client as UDP datagrams sent from a shared
 * MulticastSocket. serverSocket() starts an accept thread; for each new connection it replaces an
 * older socket from the same host address and starts a reader thread through serverRead(). The
 * reader threads and close() share socketList, the multicast socket and the volatile flag. close()
 * clears flag and closes the sockets, which ends both kinds of loops. serverWrite() sends text
 * directly over one client's TCP stream.
 */
package com.xs.online.sockets;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.xs.online.utils.MySatatic;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerSocketUtil {

    private Context context;
    private ServerSocket serverSocket;//ServerSocket 监听客户端连接
    /**
     * Volatile so the accept thread and the reader threads see close() setting it to false without
     * extra locking.
     */
    private volatile boolean flag = true;
    private MulticastSocket multicastSocket = null;//组播
    /**
     * Copy-on-write so the accept thread can add and remove entries while reader threads iterate
     * the list to forward data.
     */
    private List<Socket> socketList = new CopyOnWriteArrayList<>();//客户端连接列表
    private DataInputStream inputStream;// 结构化输入流对象

    // <editor-fold desc="单例">
    private static volatile ServerSocketUtil instance;

    private ServerSocketUtil() {

    }

    /**
     * Double-checked locking: the volatile instance field makes the second null check see a fully
     * built object.
     */
    public static ServerSocketUtil getInstance() {
        if (instance == null) {
            synchronized (ServerSocketUtil.class) {
                if (instance == null) {
                    instance = new ServerSocketUtil();
                }
            }
        }
        return instance;
    }
    // </editor-fold>

    public void init(Application application) {
        context = application;
    }

    /**
     * Closing serverSocket makes the blocked accept() throw, and the accept thread exits through
     * its catch. Closing each client socket likewise makes that client's blocked read throw. An
     * IOException from one close() skips the remaining closes.
     */
    public void close() {
        try {
            flag = false;
            for (Socket socket : socketList) {
                if (socket != null) {
                    socket.close();
                }
            }

            if (serverSocket != null) {
                serverSocket.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 建立服务器连接
     */
    public void serverSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serverSocket = new ServerSocket(MySatatic.ACache_ServerSocketPort);
                    Socket socket;
                    // Each call to serverSocket() begins with a fresh, empty client list.
                    socketList = new CopyOnWriteArrayList<>();//初始化socket连接

                    while (flag) {
                        //accept() 阻塞等待客户端连接
                        socket = serverSocket.accept();
                        if (socket == null) {
                            continue;
                        }
                        // 移除同一地址的旧连接
                        Iterator<Socket> iterator = socketList.iterator();
                        // The iterator walks a snapshot of the copy-on-write list, so removing
                        // entries while iterating does not throw. For example, a host that
                        // reconnects from a new port has its old socket closed and dropped before
                        // the new one is added, which leaves one entry per host.
                        while (iterator.hasNext()) {
                            Socket s = iterator.next();
                            if (s.getInetAddress().getHostAddress().equals(socket.getInetAddress().getHostAddress())) {
                                s.close();
                                socketList.remove(s);
                            }
                        }
                        socketList.add(socket);
                        Log.e("test", "新连接请求:" + socket.getInetAddress().getHostAddress() + "端口" + socket.getPort() + "当前地址池大小" + socketList.size());
                        //为每个客户端开启读取线程
                        serverRead(socket);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();//服务器开始监听
    }

    // <editor-fold desc="read">
    public void serverRead(Socket socket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DataInputStream inputStream = new DataInputStream(socket.getInputStream());
                    // A single read returns at most 1024 bytes, and each read is forwarded as one
                    // datagram. A 2500-byte message may therefore arrive as reads of 1024, 1024
                    // and 452 bytes and be relayed as three datagrams.
                    byte[] bytes = new byte[1024];// 存储接收数据的字节数组
                    int length = 0;
                    // 采用循环不断从Socket中读取客户端发送过来的数据
                    while (flag) {
                        // Reached after the inner loop below has closed this socket at end of
                        // stream. The multicast socket is shared, so it is closed only when no
                        // client remains in the list.
                        if (socket.isClosed()) {
                            // 最后一个客户端断开时才关闭共用的组播
                            if (multicastSocket != null && socketList.isEmpty()) {
                                multicastSocket.close();
                            }
                            return;
                        }
                        // read() blocks until data arrives; -1 means the client closed its side.
                        while ((length = inputStream.read(bytes)) != -1) {
                            // Several reader threads may reach this point at once. Locking on this
                            // instance lets only one of them create the shared multicast socket,
                            // and a closed one is replaced.
                            synchronized (ServerSocketUtil.this) {
                                if (multicastSocket == null || multicastSocket.isClosed()) {
                                    multicastSocket = new MulticastSocket(26262);//绑定本地端口26262
                                }
                            }
                            // 将收到的数据转发给所有已连接的客户端
                            for (Socket client : socketList) {
                                // Every listed client, including the sender, is addressed at its
                                // remote TCP port, so a client receives the relay only if it
                                // listens for UDP on that same port number.
                                InetAddress adress = client.getInetAddress();// 客户端地址
                                int port = client.getPort();// 客户端端口

                                // Decoded only for the log line; the datagram carries the raw
                                // bytes.
                                String result = new String(bytes, 0, length, "utf-8");
                                Log.e("socket", "发送数据给" + adress.getHostAddress() + "端口" + port + "长度" + length + "数据" + result);

                                DatagramPacket dgp = new DatagramPacket(bytes, length, adress, port);//发往该客户端地址和端口的数据报
                                multicastSocket.send(dgp);
                            }
                        }
                        // 客户端已断开：移出列表并关闭连接
                        socketList.remove(socket);
                        socket.close();
                    }
                    // Reached only when flag has become false while this thread was between reads.
                    multicastSocket.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    // </editor-fold>

    // <editor-fold desc="写入">
    public void serverWrite(String str, Socket socket) {
        // A null socket is ignored without error.
        if (socket == null) {
            return;
        }
        try {
            OutputStream outputStream = socket.getOutputStream();
            // getBytes() encodes with the platform default charset.
            outputStream.write(str.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // </editor-fold>
}
