/*
 * Tests the home tab's menu and the floating tool window, including the UDP relays started from
 * the float window's start dialog. setUp clears cached settings, the selected game, the room role,
 * messages and teammate IPs, resets AFragment.READY_STATE, builds MainActivity and switches to
 * tab_a, so each test begins with no game chosen. Controls are found across every window root that
 * WindowManagerGlobal lists, because the popup menu, the float logo and the dialogs each live in
 * their own window. The selected game's online_type and the cached room types decide which IP and
 * start dialogs appear. Loopback DatagramSockets play the game, the teammates and a friend.
 */
package com.xs.online;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.xs.online.fragment.AFragment;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.BackendServer;

import static com.xs.online.TestSupport.dialogWith;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AFragment's menu, and the float window's tools with SendGameData's relays. */
@RunWith(RobolectricTestRunner.class)
public class FloatToolsTest {

    /**
     * Toast shown when IP or start is tapped before any game is cached under ACache_Select_Game.
     */
    private static final String NO_GAME = "您还未选择游戏，无法开启~";
    private ACache cache;
    /**
     * Replaced by the crash test after it destroys the first instance, so tearDown always has a
     * live activity to destroy.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        for (String key : new String[]{MySatatic.ACache_xs_Url, MySatatic.ACache_Select_Game, MySatatic.ACache_UserRoom,
                MySatatic.ACache_Message, "ip1", "ip2", "ip3"}) {
            cache.remove(key);
        }
        // READY_STATE is static, so it keeps the last test's value unless reset here.
        AFragment.READY_STATE = 0;
        // Drops activity starts queued by earlier tests, so next() sees only those from this test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get().findViewById(R.id.tab_a));
    }

    @After
    public void tearDown() throws Exception {
        // Runs pending work while MainActivity still exists, then takes it through destroy.
        TestSupport.settle();
        main.pause().stop().destroy();
    }

    @Test
    public void floatWindowNeedsOverlayPermissionShowsStateAndCloses() throws Exception {
        long asked = System.currentTimeMillis();
        menu(R.id.popup_float);
        assertEquals("请先授予悬浮窗权限噢！", ShadowToast.getTextOfLatestToast());
        assertNull(windowView("悬浮球"));
        // Without overlay permission the toast comes first, and the settings screen opens only
        // after a delay; the elapsed time shows that delay is at least two seconds.
        assertTrue(TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertTrue(System.currentTimeMillis() - asked >= 2000);
        Intent grant = next();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        // The permission screen targets this app's own package through a package: URI.
        assertEquals(Uri.parse("package:com.xs.online"), grant.getData());

        // Once permission is granted, the same menu entry adds the float logo, found by its 悬浮球
        // content description.
        ShadowSettings.setCanDrawOverlays(true);
        menu(R.id.popup_float);
        assertNotNull(windowView("悬浮球"));

        floatItem("状态");
        Dialog state = dialogWith(R.id.tv_state);
        click(state.findViewById(R.id.iv_ref));
        assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());
        // After refresh the test expects the not-connected text in both the state and the IP
        // field, and copying is then refused.
        assertEquals("未连接服务器", text(state, R.id.tv_state));
        assertEquals("未连接服务器", text(state, R.id.tv_ip));
        click(state.findViewById(R.id.iv_copy));
        assertEquals("未连接服务器，无法复制", ShadowToast.getTextOfLatestToast());
        click(state.findViewById(R.id.btn_confirm));
        assertFalse(state.isShowing());

        // Closing from the float row removes the window, so the logo can no longer be found.
        floatItem("关闭");
        assertEquals("小工具已关闭", ShadowToast.getTextOfLatestToast());
        assertNull(windowView("悬浮球"));
    }

    @Test
    public void menuOpensHelpAndSharesSettingsTextOrBuiltInText() throws Exception {
        // With settings cached, help opens WebViewActivity on the server's help page, and share
        // offers a text that ends with the download address.
        TestSupport.settingsCached();
        menu(R.id.popup_help);
        Intent help = next();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://server.example:6688/help.html", help.getBundleExtra("url_data").getString("url"));
        menu(R.id.popup_share);
        assertEquals("我在联机平台和好友一起联机开黑，延迟低还稳定，快来和我一起玩吧！下载地址：http://server.example:6688/download.html",
                sharedText(next()));

        // Without the settings, help starts nothing and share falls back to a fixed text.
        cache.remove(MySatatic.ACache_xs_Url);
        menu(R.id.popup_help);
        assertNull(next());
        menu(R.id.popup_share);
        assertEquals("老铁，来联机啊，我在像素联机平台等你~", sharedText(next()));
    }

    @Test
    public void teammateIpsAreValidatedThenReadyAndInviteRelayTheGameDatagram() throws Exception {
        // A port freePort has just released becomes the game's online_port, where the app receives
        // game datagrams.
        int port = freePort();
        showFloat();
        floatItem("IP");
        // Both float items refuse with NO_GAME until a game is selected.
        assertEquals(NO_GAME, ShadowToast.getTextOfLatestToast());
        floatItem("开始");
        assertEquals(NO_GAME, ShadowToast.getTextOfLatestToast());

        // online_type 1 gives the three-field teammate IP dialog and the ready/invite start
        // dialog.
        cache.put(MySatatic.ACache_Select_Game, game(1, port));
        floatItem("IP");
        Dialog ips = dialogWith(R.id.et_text3);
        // 300.1.1 is not a valid IPv4 address, so the dialog closes and nothing is stored, not
        // even the valid IP2.
        type(ips, R.id.et_text1, "300.1.1");
        type(ips, R.id.et_text2, "127.0.0.2");
        click(ips.findViewById(R.id.btn_confirm));
        assertEquals("队友IP1格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(ips.isShowing());
        assertNull(cache.getAsString("ip1"));
        assertNull(cache.getAsString("ip2"));
        floatItem("IP");
        ips = dialogWith(R.id.et_text3);
        type(ips, R.id.et_text1, "127.0.0.1");
        type(ips, R.id.et_text2, "127.0.0.2");
        type(ips, R.id.et_text3, "127.0.0.3");
        click(ips.findViewById(R.id.btn_confirm));
        assertEquals("修改队友IP成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2", "127.0.0.3"),
                Arrays.asList(cache.getAsString("ip1"), cache.getAsString("ip2"), cache.getAsString("ip3")));

        floatItem("开始");
        Dialog start = dialogWith(R.id.btn_send);
        // Ready sets READY_STATE to 1 and hides et_text1; an invite asked for before any game
        // datagram has arrived fails with a toast.
        click(start.findViewById(R.id.btn_ready));
        assertEquals("已准备", text(start, R.id.tv_ready));
        assertEquals("取消准备", text(start, R.id.btn_ready));
        assertEquals("已准备，可以打开游戏啦！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AFragment.READY_STATE);
        assertEquals(View.GONE, start.findViewById(R.id.et_text1).getVisibility());
        assertEquals("发送邀请失败，未获取游戏数据！", TestSupport.clickForToast(start.findViewById(R.id.btn_send)));
        // The send button comes back after the failed attempt, and waitFor covers its delay.
        assertTrue(TestSupport.waitFor(() -> start.findViewById(R.id.btn_send).isEnabled()));

        byte[] game = "game-hello".getBytes(StandardCharsets.UTF_8);
        // A datagram sent to the game port is taken as game data, after which an invite can be
        // sent.
        try (DatagramSocket out = new DatagramSocket()) {
            out.send(new DatagramPacket(game, game.length, InetAddress.getLoopbackAddress(), port));
        }
        assertTrue(TestSupport.waitFor(() -> "检测到游戏数据，您可以给队友发送邀请啦！".equals(ShadowToast.getTextOfLatestToast())));
        // The invite goes to each teammate at the port the app itself listens on (all addresses);
        // a socket bound to 127.0.0.1 on that port is the more specific match and receives it.
        try (DatagramSocket teammate = boundTo("127.0.0.1", port)) {
            click(start.findViewById(R.id.btn_send));
            DatagramPacket got = new DatagramPacket(new byte[2048], 2048);
            teammate.receive(got);
            assertEquals(game.length, got.getLength());
            assertArrayEquals(game, Arrays.copyOf(got.getData(), game.length));
            assertFalse(start.findViewById(R.id.btn_send).isEnabled());
            assertTrue(TestSupport.waitFor(() -> "发送邀请给IP127.0.0.3成功！".equals(ShadowToast.getTextOfLatestToast())));
        }
        assertTrue(TestSupport.waitFor(() -> start.findViewById(R.id.btn_send).isEnabled()));

        // A second tap on the same button undoes ready and resets READY_STATE to 0.
        click(start.findViewById(R.id.btn_ready));
        assertEquals("未准备", text(start, R.id.tv_ready));
        assertEquals("准备就绪", text(start, R.id.btn_ready));
        assertEquals(0, AFragment.READY_STATE);
    }

    @Test
    public void playerSetsRoomIpAndSearchResendsTheMatchedGameDatagram() throws Exception {
        int port = freePort();
        // online_type 3 with room types 0 makes this user a searching player: the IP dialog has a
        // single field and the start dialog toggles search.
        cache.put(MySatatic.ACache_Select_Game, game(3, port));
        cache.put(MySatatic.ACache_UserRoom, "{\"types\":0}");
        showFloat();
        floatItem("IP");
        Dialog room = dialogWith(R.id.et_text1);
        assertNull(room.findViewById(R.id.et_text2));
        type(room, R.id.et_text1, "room");
        click(room.findViewById(R.id.btn_confirm));
        assertEquals("IP格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(cache.getAsString("ip1"));
        floatItem("IP");
        room = dialogWith(R.id.et_text1);
        type(room, R.id.et_text1, "127.0.0.1");
        click(room.findViewById(R.id.btn_confirm));
        assertEquals("修改IP成功", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", cache.getAsString("ip1"));

        floatItem("开始");
        Dialog search = dialogWith(R.id.btn_ready);
        assertEquals("开启搜索", text(search, R.id.btn_ready));
        // The friend socket must be bound before search starts, since the resend is expected at
        // this loopback port.
        try (DatagramSocket friend = new DatagramSocket(46797, InetAddress.getLoopbackAddress())) {
            click(search.findViewById(R.id.btn_ready));
            assertEquals("已开启", text(search, R.id.tv_ready));
            assertEquals("关闭搜索", text(search, R.id.btn_ready));
            assertEquals("已开启搜索房间！", ShadowToast.getTextOfLatestToast());
            assertEquals(1, AFragment.READY_STATE);

            // The three-byte datagram is sent first and must be ignored, so the first packet the
            // friend receives has to be the matching one.
            byte[] other = {1, 2, 3};
            byte[] match = {7, (byte) 0xC4, 0x20, (byte) 0xB7, (byte) 0xE6, 0x7C, 0x3D, 0x25, 0x2B, 9};
            int gamePort;
            // The game socket's port is kept, because the resend must carry the original sender's
            // port as its source.
            try (DatagramSocket gameSocket = boundTo("127.0.0.1", 0)) {
                gamePort = gameSocket.getLocalPort();
                gameSocket.send(new DatagramPacket(other, other.length, InetAddress.getLoopbackAddress(), port));
                gameSocket.send(new DatagramPacket(match, match.length, InetAddress.getLoopbackAddress(), port));
            }
            // A five-second timeout turns a missing resend into a SocketTimeoutException instead
            // of a hang.
            friend.setSoTimeout(5000);
            DatagramPacket got = new DatagramPacket(new byte[2048], 2048);
            friend.receive(got);
            assertEquals(match.length, got.getLength());
            assertArrayEquals(match, Arrays.copyOf(got.getData(), match.length));
            assertEquals(gamePort, got.getPort());
        }
        // the resend loop runs for 2 s; closing during it races closeSocket's datagramPacket = null
        TestSupport.pump(2500);
        // Stopping the search restores the button label and resets READY_STATE.
        click(search.findViewById(R.id.btn_ready));
        assertEquals("已取消搜索房间！", ShadowToast.getTextOfLatestToast());
        assertEquals("开启搜索", text(search, R.id.btn_ready));
        assertEquals(0, AFragment.READY_STATE);
    }

    @Test
    public void hostRoomForwardsOnlyDatagramsFromOutsideTheTeam() throws Exception {
        int port = freePort();
        // online_type 2 with room types 1 makes this user the host, and ip1 names the single
        // teammate who gets forwarded traffic.
        cache.put(MySatatic.ACache_Select_Game, game(2, port));
        cache.put(MySatatic.ACache_UserRoom, "{\"types\":1}");
        cache.put("ip1", "127.0.0.2");
        showFloat();
        floatItem("开始");
        Dialog room = dialogWith(R.id.btn_ready);
        assertEquals("开启房间", text(room, R.id.btn_ready));
        click(room.findViewById(R.id.btn_ready));
        assertEquals("已开启", text(room, R.id.tv_ready));
        assertEquals("关闭房间", text(room, R.id.btn_ready));
        assertEquals("已开启房间！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AFragment.READY_STATE);

        // The teammate sends first on the game port; its own datagram must not be forwarded back,
        // so the first packet it receives has to be room-data from the outside socket.
        try (DatagramSocket teammate = boundTo("127.0.0.2", port); DatagramSocket game = new DatagramSocket()) {
            byte[] team = "from-team".getBytes(StandardCharsets.UTF_8);
            teammate.send(new DatagramPacket(team, team.length, InetAddress.getLoopbackAddress(), port));
            byte[] data = "room-data".getBytes(StandardCharsets.UTF_8);
            game.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
            DatagramPacket got = new DatagramPacket(new byte[2048], 2048);
            teammate.receive(got);
            assertEquals("room-data", new String(got.getData(), 0, got.getLength(), StandardCharsets.UTF_8));
            assertEquals(12345, got.getPort());
        }
        click(room.findViewById(R.id.btn_ready));
        assertEquals("已关闭房间！", ShadowToast.getTextOfLatestToast());
        assertEquals("开启房间", text(room, R.id.btn_ready));
        assertEquals(0, AFragment.READY_STATE);
    }

    @Test
    public void onlineGameWithoutAChosenRoleCountsAsPlayer() throws Exception {
        // online_type 2 without a cached room role counts as a player, so both items refuse;
        // switching to type 3 still opens the one-field IP dialog.
        cache.put(MySatatic.ACache_Select_Game, game(2, freePort()));
        showFloat();
        floatItem("IP");
        assertEquals("玩家不需要设置IP噢~", ShadowToast.getTextOfLatestToast());
        floatItem("开始");
        assertEquals("玩家不需要设置开始状态噢~", ShadowToast.getTextOfLatestToast());
        cache.put(MySatatic.ACache_Select_Game, game(3, freePort()));
        floatItem("IP");
        assertNull(dialogWith(R.id.et_text1).findViewById(R.id.et_text2));
    }

    @Test
    public void recreatedViewKeepsFourFloatItemsAndShowsTheTabPages() throws Exception {
        FragmentManager fm = main.get().getSupportFragmentManager();
        Fragment a = fm.findFragmentByTag("a");
        // Detaching and reattaching fragment a destroys and rebuilds its view; the float window
        // shown afterwards must still hold exactly one 关闭 item, so the rebuild adds no second set
        // of items.
        fm.beginTransaction().detach(a).commitNow();
        fm.beginTransaction().attach(a).commitNow();
        TestSupport.pump(100);
        assertNotNull(a.getView().findViewById(R.id.btn_connect));
        showFloat();
        click(windowView("悬浮球"));
        ArrayList<View> closeItems = new ArrayList<>();
        for (View root : windows()) {
            root.findViewsWithText(closeItems, "关闭", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        assertEquals(1, closeItems.size());
    }

    @Test
    public void leavingTheScreenDuringSendOrPermissionDelayDoesNotCrash() throws Exception {
        // Starts an invite send and a delayed permission prompt, then destroys MainActivity while
        // both are still pending.
        cache.put(MySatatic.ACache_Select_Game, game(1, freePort()));
        cache.put("ip1", "127.0.0.2");
        showFloat();
        floatItem("开始");
        View send = dialogWith(R.id.btn_send).findViewById(R.id.btn_send);
        click(send);
        assertFalse(send.isEnabled());
        ShadowSettings.setCanDrawOverlays(false);
        menu(R.id.popup_float);
        assertEquals("请先授予悬浮窗权限噢！", ShadowToast.getTextOfLatestToast());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads during the teardown are collected rather than
        // reported, and the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            main.pause().stop().destroy();
            // 3500 of pumping outlasts the permission delay of at least two seconds seen in the
            // first test, as well as the send button's re-enable.
            TestSupport.pump(3500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(reporter);
            // A fresh MainActivity gives tearDown something to destroy even if the test fails.
            main = Robolectric.buildActivity(MainActivity.class).setup();
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
        // The button of the destroyed screen is still re-enabled, and no permission screen is
        // started once the activity is gone.
        assertTrue(send.isEnabled());
        assertNull(next());
    }

    // ---- helpers ----

    private static String game(int onlineType, int port) {
        // The id is onlineType + 1; for example game(1, 5000) gives id 2, online_type 1 and
        // online_port "5000" as a JSON string.
        return "{\"id\":" + (onlineType + 1) + ",\"name\":\"测试游戏\",\"types\":1,\"online_type\":" + onlineType
                + ",\"online_port\":\"" + port + "\"}";
    }

    private void showFloat() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        menu(R.id.popup_float);
    }

    /** Opens the more-button popup and taps one of its entries. */
    private void menu(int entry) throws Exception {
        // The popup has its own window, so all roots are searched; the last visible match is
        // tapped, and the assert fails if none is shown.
        click(main.get().findViewById(R.id.iv_menu));
        View item = null;
        for (View root : windows()) {
            View v = root.findViewById(entry);
            if (v != null && v.isShown()) {
                item = v;
            }
        }
        assertNotNull("menu entry", item);
        click(item);
    }

    /** Taps the float logo to open its row, then the item with this title. */
    private void floatItem(String title) throws Exception {
        // The logo has to be tapped first, since the titled items are only found after it opens
        // its row.
        click(windowView("悬浮球"));
        click(windowView(title));
    }

    /**
     * findViewsWithText matches substrings and ignores case, so the contentEquals check keeps a
     * title from matching a longer description.
     */
    private static View windowView(String description) {
        for (View root : windows()) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            for (View v : found) {
                if (description.contentEquals(v.getContentDescription())) {
                    return v;
                }
            }
        }
        return null;
    }

    private static List<View> windows() {
        // WindowManagerGlobal holds every root added to the window manager, including popups,
        // dialogs and overlay windows that the activity's own view tree does not contain.
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            roots.add(global.getRootView(name));
        }
        return roots;
    }

    private static DatagramSocket boundTo(String address, int port) throws Exception {
        // Creating the socket unbound allows setReuseAddress before bind, so it can share a port
        // the app already has bound on all addresses.
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        // A five-second receive timeout keeps a missing datagram from hanging the test.
        socket.setSoTimeout(5000);
        return socket;
    }

    private static int freePort() throws Exception {
        // The socket is closed on return, so the port is free again for the app to bind.
        try (DatagramSocket s = new DatagramSocket()) {
            return s.getLocalPort();
        }
    }

    private static String sharedText(Intent chooser) {
        // Share wraps its send intent in a chooser, and the text sits in the inner intent's
        // EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static Intent next() {
        // getNextStartedActivity consumes the intent and returns null when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(View view) throws InterruptedException {
        // Each tap is followed by TestSupport.pump(100), so what the tap posts is handled before
        // the next step asserts.
        view.performClick();
        TestSupport.pump(100);
    }
}
