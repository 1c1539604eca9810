/*
 * Java-WebSocket client whose four callbacks each log one line at error level under the tag
 * "test", naming the event and its details. Connecting and sending come from WebSocketClient.
 */
package com.xs.online.utils;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * WebSocket client of the chat hall. Its callbacks only log; the chat screen overrides them.
 */
public class JWebSocketClient extends WebSocketClient {
    private static final String TAG = "test";

    public JWebSocketClient(URI serverUri) {
        // The URI is only stored here; no connection opens until connect is called.
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.e(TAG, "JWebSocketClient onOpen: " + getURI());
    }

    @Override
    public void onMessage(String message) {
        Log.e(TAG, "JWebSocketClient onMessage: " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.e(TAG, "JWebSocketClient onClose: " + code + " " + reason + " remote=" + remote);
    }

    @Override
    public void onError(Exception ex) {
        Log.e(TAG, "JWebSocketClient onError", ex);
    }
}
