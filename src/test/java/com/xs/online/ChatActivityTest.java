/*
 * Drives the hall chat screen end to end against the backend server's WebSocket chat port. Each
 * test logs a user in through TestSupport and may rewrite the cached user or server settings in
 * ACache before building ChatActivity, which reacts to those entries as it starts. The main test
 * adds a second raw WebSocket client acting as another user, to check history, input limits, the
 * send countdown, live messages and the state dialog. The other tests cover a speaking ban and
 * chat ports that refuse a connection or never answer one.
 */
package com.xs.online;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xs.online.bean.ChatMsgBean;
import com.xs.online.bean.UserDataBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * App cache, opened in setUp after the server has started; tests read and rewrite the user and
     * server-settings entries in it.
     */
    private ACache cache;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        // Leaves server settings cached under ACache_xs_Url; two tests later change their
        // chat_port to point the app elsewhere.
        TestSupport.settingsCached();
    }

    /** The row showing text, or null; own messages (item_chat_right) have the icon after the text. */
    private static View row(ListView list, String text) {
        // Each call asks the adapter for a new row by passing null as convertView, so the returned
        // view is detached from the ListView and only used to read its content.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.tv_message)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static boolean ownSide(View row) {
        // True only when the icon is exactly at index 1 of its direct parent.
        View icon = row.findViewById(R.id.iv_icon);
        return ((ViewGroup) icon.getParent()).indexOfChild(icon) == 1;
    }

    private static void click(View v) {
        v.performClick();
        // performClick only triggers what the listener posts; idling the main looper runs those
        // posted handlers and toasts before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /** A second chat client: another user in the hall. */
    private static WebSocketClient otherClient(BlockingQueue<String> received) throws Exception {
        // Every text frame received goes into the queue for the test to poll, and the other
        // callbacks ignore their events.
        WebSocketClient other = new WebSocketClient(new URI("ws://server.example:6689/")) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                received.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        // connectBlocking returns false if no connection is made within five seconds, which fails
        // the test here rather than at a later poll.
        assertTrue(other.connectBlocking(5, TimeUnit.SECONDS));
        assertNotNull(received.poll(5, TimeUnit.SECONDS)); // the history batch
        return other;
    }

    private static String otherMessage(int id, String text) {
        // Builds the JSON frame the second client sends, with the nickname 别人 that the history
        // check later expects on the left side.
        return new Gson().toJson(new ChatMsgBean(id, "别人", 0, "12:00:00", text, 1));
    }

    @Test
    public void hallFromHomeShowsHistorySendsWithCountdownAndShowsOthers() throws Exception {
        UserDataBean.UserBean me = TestSupport.loggedIn();
        // A nanoTime tag keeps this run's messages apart from history the server may already hold
        // from earlier runs.
        String tag = "t" + System.nanoTime();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient other = otherClient(received);
        // Adding 100000 to the logged-in id gives a sender id different from the user's own, so
        // the app must treat the message as someone else's.
        other.send(otherMessage(me.getId() + 100000, "before " + tag));
        // Waiting for the server to relay the frame back means it has been handled before
        // ChatActivity connects and receives its history.
        assertNotNull(received.poll(5, TimeUnit.SECONDS));

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // The hall tab is opened through MainActivity, and the intent it starts is then used to
        // build the real ChatActivity.
        main.findViewById(R.id.ll_chat).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = controller.get();
        ListView list = chat.findViewById(R.id.list_chat);
        EditText input = chat.findViewById(R.id.et_chat);
        TextView send = chat.findViewById(R.id.btn_send_chat);

        // history batch: another user's message on the left
        assertTrue(TestSupport.waitFor(() -> row(list, "before " + tag) != null));
        View history = row(list, "before " + tag);
        assertFalse(ownSide(history));
        assertEquals("别人", ((TextView) history.findViewById(R.id.tv_nickname)).getText().toString());

        // refused input
        input.setText("");
        click(send);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        // The tag padded with 长 reaches 51 characters, one over the limit; for example a
        // 14-character tag gets 37 padding characters, and the first 50 characters are then
        // accepted.
        StringBuilder longText = new StringBuilder(tag);
        while (longText.length() < 51) {
            longText.append('长');
        }
        input.setText(longText);
        click(send);
        assertEquals("输入内容过长", ShadowToast.getTextOfLatestToast());

        // 50 characters go through the server back into the list, on the right, then the countdown
        String mine = longText.substring(0, 50);
        input.setText(mine);
        click(send);
        // A successful send clears the input and disables the button at once; after a short pump
        // the label shows the 5-second countdown.
        assertEquals("", input.getText().toString());
        assertFalse(send.isEnabled());
        TestSupport.pump(100);
        assertEquals("5秒后才能发送", send.getText().toString());
        assertTrue(TestSupport.waitFor(() -> row(list, mine) != null));
        View own = row(list, mine);
        assertTrue(ownSide(own));
        assertEquals(me.getNickname(), ((TextView) own.findViewById(R.id.tv_nickname)).getText().toString());
        // One second later the button is still disabled; waitFor then covers the rest of the
        // countdown until the label returns to 发送.
        TestSupport.pump(1000);
        assertFalse(send.isEnabled());
        assertTrue(TestSupport.waitFor(() -> send.isEnabled()));
        assertEquals("发送", send.getText().toString());

        // a live message of another user (sent as type 1) is shown on the left; the list changes
        // only on the main thread, so until then the adapter holds what the ListView was told
        other.send(otherMessage(me.getId() + 100000, "live " + tag));
        String echo;
        do { // the other client gets the hall's earlier messages first
            echo = received.poll(5, TimeUnit.SECONDS);
        } while (!echo.contains("live " + tag));
        // The pause gives the app's WebSocket thread time to receive the same frame, so the count
        // comparison runs while that list update may still be pending on the main thread.
        Thread.sleep(200);
        assertEquals(list.getCount(), list.getAdapter().getCount()); // what ListView checks at layout
        assertTrue(TestSupport.waitFor(() -> row(list, "live " + tag) != null));
        assertFalse(ownSide(row(list, "live " + tag)));
        other.closeBlocking();

        // state dialog
        click(chat.findViewById(R.id.iv_state));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView state = dialog.findViewById(R.id.tv_state);
        // The expected text depends on whether this host has a tun0 interface, since getIpAddress
        // returns null when it has none.
        assertEquals(BaseActivity.getIpAddress("tun0") == null ? "未连接服务器" : "已连接", state.getText().toString());
        dialog.findViewById(R.id.iv_ref).performClick();
        assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        TestSupport.settle();
        // Both screens are taken through destroy so neither activity outlives this test.
        controller.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void speakingBanDisablesSending() throws Exception {
        TestSupport.loggedIn();
        // The cached user is edited as raw JSON so that only ban_speak_time changes; the
        // far-future date keeps the ban active whenever the test runs.
        JsonObject user = new Gson().fromJson(cache.getAsString(MySatatic.ACache_User), JsonObject.class);
        user.addProperty("ban_speak_time", "2099-01-01 00:00:00");
        cache.put(MySatatic.ACache_User, user.toString());
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        TextView send = controller.get().findViewById(R.id.btn_send_chat);
        // The ban is applied at creation: the button is disabled and labelled 禁言中, and the input
        // shows when the ban ends.
        assertFalse(send.isEnabled());
        assertEquals("禁言中", send.getText().toString());
        assertEquals("禁言到2099-01-01 00:00:00",
                ((EditText) controller.get().findViewById(R.id.et_chat)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void unreachableChatServerIsReportedAndSendingRefused() throws Exception {
        TestSupport.loggedIn();
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that is very likely unused,
        // so a connection attempt to it is refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        JsonObject xs = new Gson().fromJson(cache.getAsString(MySatatic.ACache_xs_Url), JsonObject.class);
        xs.addProperty("chat_port", closedPort);
        cache.put(MySatatic.ACache_xs_Url, xs.toString());
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        // A refused connection is reported by toast shortly after setup, and a later send is
        // refused with a different text, 网络异常 rather than 网络错误.
        TestSupport.pump(100);
        assertEquals("网络错误，连接服务器失败", ShadowToast.getTextOfLatestToast());
        ((EditText) controller.get().findViewById(R.id.et_chat)).setText("你好");
        click(controller.get().findViewById(R.id.btn_send_chat));
        assertEquals("网络异常，连接服务器失败", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void silentChatServerLeavesTheScreenFreeAndSendingRefused() throws Exception {
        TestSupport.loggedIn();
        try (ServerSocket silent = new ServerSocket(0)) { // takes the connection, never answers
            JsonObject xs = new Gson().fromJson(cache.getAsString(MySatatic.ACache_xs_Url), JsonObject.class);
            xs.addProperty("chat_port", silent.getLocalPort());
            cache.put(MySatatic.ACache_xs_Url, xs.toString());
            // Closing the silent socket after three seconds drops the app's pending connection, so
            // nothing stays open once the try block ends.
            new Thread(() -> {
                try {
                    Thread.sleep(3000);
                    silent.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            long start = System.currentTimeMillis();
            ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
            // Setup has to return within two seconds even though the handshake never completes, so
            // the connection attempt must not hold up the main thread.
            assertTrue(System.currentTimeMillis() - start < 2000);
            ((EditText) controller.get().findViewById(R.id.et_chat)).setText("你好");
            // While the connection is still pending, a send is refused with the same toast as for
            // an unreachable server.
            click(controller.get().findViewById(R.id.btn_send_chat));
            assertEquals("网络异常，连接服务器失败", ShadowToast.getTextOfLatestToast());
            controller.pause().stop().destroy();
        }
    }
}
