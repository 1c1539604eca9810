/*
 * Robolectric tests for the online tab (AFragment_Tab1), the accelerator tab (AFragment_Tab2),
 * ServerActivity and GameSelectActivity, all run against BackendServer. setUp clears every cache
 * key these screens use and resets the static AFragment_Abstract.SelectView and ConnectState,
 * which outlive activities. openTab builds MainActivity and opens tab a, find locates a tab
 * fragment in the fragment manager or one child manager, and launch starts further activities from
 * captured intents. Both openTab and launch record their controllers in opened so tearDown can
 * destroy them. click and launch pump the main thread, and next reads started intents from the
 * application shadow.
 */
package com.xs.online;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xs.online.bean.GameDataBean;
import com.xs.online.bean.ServerDataBean;
import com.xs.online.fragment.AFragment_Abstract;
import com.xs.online.fragment.AFragment_Tab1;
import com.xs.online.fragment.AFragment_Tab2;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.base.VpnFragment;
import stubserver.BackendServer;

import static com.xs.online.TestSupport.dialogWith;
import static com.xs.online.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online tab, accelerator tab and game select, with ServerActivity between. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTabsTest {

    private ACache cache;
    /**
     * The MainActivity from the latest openTab; main.pause().resume() is how a test makes the tab
     * show a server chosen meanwhile.
     */
    private ActivityController<MainActivity> main;
    /**
     * Controllers from openTab and launch, destroyed in tearDown in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        BackendServer.start();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        for (String key : new String[]{MySatatic.ACache_User, MySatatic.ACache_Token, MySatatic.ACache_select_Server1,
                MySatatic.ACache_select_Server2, MySatatic.ACache_Select_Game, MySatatic.ACache_UserRoom,
                MySatatic.ACache_Look_Game, MySatatic.ACache_online_game, MySatatic.ACache_speed_game}) {
            cache.remove(key);
        }
        // SelectView starts at 1; the accelerator test shows that opening the server list from tab
        // 2 sets it to 2.
        AFragment_Abstract.SelectView = 1;
        AFragment_Abstract.ConnectState = 0;
        // Without this, next could return intents left over from an earlier test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void onlineTabPicksServerThroughVipGateConnectsCopiesAndDisconnects() throws Exception {
        TestSupport.loggedIn();
        AFragment_Tab1 tab = openTab(AFragment_Tab1.class);
        View v = tab.getView();
        // Tapping the server row starts ServerActivity with state 1 in its "data" bundle; the same
        // row on tab 2 sends 2.
        click(v.findViewById(R.id.rl_server));
        Intent pick = next();
        assertEquals(ServerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getBundleExtra("data").getInt("state"));

        ServerActivity servers = launch(ServerActivity.class, pick);
        ListView list = servers.findViewById(R.id.list_server);
        // The list's adapter is set only after the server answers, so the test polls for it before
        // counting the three rows.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("联机一区（免费）", text(row(list, 0), R.id.tv_name));
        // Each delay starts with a placeholder text and is later replaced by a reading such as
        // 12.3ms, which the regex [\d.]+ms matches.
        assertEquals("获取中", text(row(list, 0), R.id.tv_delay));
        assertTrue(TestSupport.waitFor(() -> text(row(list, 2), R.id.tv_delay).matches("[\\d.]+ms")));

        // Row 1 is refused: it opens VipActivity with a toast, caches nothing and keeps the list
        // open. Row 0 is accepted: it is cached under ACache_select_Server1 and the list finishes.
        click(row(list, 1).findViewById(R.id.btn_select));
        assertEquals(VipActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("VIP等级不足噢", ShadowToast.getTextOfLatestToast());
        assertNull(cache.getAsObject(MySatatic.ACache_select_Server1));
        assertFalse(servers.isFinishing());
        click(row(list, 0).findViewById(R.id.btn_select));
        assertTrue(servers.isFinishing());
        assertEquals("联机一区（免费）",
                ((ServerDataBean.ServerBean) cache.getAsObject(MySatatic.ACache_select_Server1)).getName());

        // Pausing and resuming the main controller runs the tab's resume path so it shows the
        // newly cached server; the pump lets that work finish.
        main.pause().resume();
        TestSupport.pump(100);
        assertEquals("联机一区（免费）", text(v, R.id.tv_server_name));
        // watch records every text the state line takes, so its first, short-lived text can be
        // checked after later updates overwrite it.
        List<String> states = watch(v.findViewById(R.id.tv_connect_state));
        // Robolectric's windows count as hidden and a Chronometer ticks only while its window shows.
        v.findViewById(R.id.ch_time).dispatchWindowVisibilityChanged(View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.rl_ip).getVisibility());
        // Connect on the online tab starts GameSelectActivity with game_type 1 while the
        // connection proceeds; the IP row only becomes visible once connected.
        click(v.findViewById(R.id.btn_connect));
        Intent game = next();
        assertEquals(GameSelectActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getBundleExtra("game").getInt("game_type"));
        assertTrue(TestSupport.waitFor(() -> "成功连接服务器".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("正在连接", states.get(0));
        assertEquals("断开连接", text(v, R.id.btn_connect));
        assertEquals("0%", text(v, R.id.tv_lose));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_ip).getVisibility());
        // The state line reaching 100, the chronometer leaving 00:00 and a delay reading appear
        // asynchronously, so all three are polled together.
        assertTrue(TestSupport.waitFor(() -> "100".equals(text(v, R.id.tv_connect_state))
                && !"00:00".equals(text(v, R.id.ch_time)) && text(v, R.id.tv_delay).matches("[\\d.]+ms")));
        // For the online tab the VPN profile gets port 1194 and the online1 credentials; the
        // accelerator test expects 1197 and speed1.
        assertProfile(tab, 1194, "online1", "online1pass");

        // While connected, the server row only toasts and starts nothing.
        click(v.findViewById(R.id.rl_server));
        assertEquals("与服务器断开后再选择服务器噢~", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // Copy puts a share sentence built from the app name, the server name and the shown IP on
        // the clipboard, and sends the same text as EXTRA_TEXT through a chooser.
        click(v.findViewById(R.id.online_copy));
        String shared = "我在" + tab.getString(R.string.app_name) + "的联机一区（免费），联机IP是：" + text(v, R.id.online_ip);
        ClipboardManager clip = (ClipboardManager) main.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, clip.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(shared, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Disconnect updates the state line, toasts and resets ConnectState to 0 at once, but the
        // button text changes only after a delay, hence the 2200 ms pump.
        click(v.findViewById(R.id.btn_connect));
        assertEquals("连接断开", text(v, R.id.tv_connect_state));
        assertEquals("连接断开", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AFragment_Abstract.ConnectState);
        TestSupport.pump(2200);
        assertEquals("重新连接", text(v, R.id.btn_connect));
    }

    @Test
    public void acceleratorTabPicksNodeListsSpeedGamesAndConnects() throws Exception {
        TestSupport.loggedIn();
        AFragment_Tab2 tab = openTab(AFragment_Tab2.class);
        View v = tab.getView();
        click(v.findViewById(R.id.rl_server));
        Intent pick = next();
        assertEquals(2, pick.getBundleExtra("data").getInt("state"));
        // The static SelectView is already 2 when ServerActivity starts from tab 2.
        assertEquals(2, AFragment_Abstract.SelectView);

        ServerActivity servers = launch(ServerActivity.class, pick);
        assertEquals("选择加速节点", ((TextView) servers.findViewById(R.id.tv_title)).getText().toString());
        // After launch's pump a dialog containing tv_message is still showing while the node list
        // is requested.
        assertTrue(dialogWith(R.id.tv_message).isShowing());
        ListView list = servers.findViewById(R.id.list_server);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null));
        assertEquals("server.example", text(row(list, 0), R.id.tv_address));
        // Picking a node finishes the list but leaves ACache_select_Server1 empty, so the
        // accelerator's choice is kept apart from the online tab's.
        click(row(list, 0).findViewById(R.id.btn_select));
        assertTrue(servers.isFinishing());
        assertNull(cache.getAsObject(MySatatic.ACache_select_Server1));

        main.pause().resume();
        TestSupport.pump(100);
        assertEquals("华东加速节点（免费）", text(v, R.id.tv_server_name));
        click(v.findViewById(R.id.btn_connect));
        Intent game = next();
        assertEquals(2, game.getBundleExtra("game").getInt("game_type"));
        assertTrue(TestSupport.waitFor(() -> "加速成功，赶快上游戏试试吧~".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("断开连接", text(v, R.id.btn_connect));
        assertEquals("0%", text(v, R.id.tv_lose));
        // Unlike the online tab, the accelerator keeps the IP row hidden after connecting.
        assertEquals(View.GONE, v.findViewById(R.id.rl_ip).getVisibility());
        assertProfile(tab, 1197, "speed1", "speed1pass");

        // The tab 2 game intent lists three games, and the game list is also cached as JSON under
        // ACache_speed_game.
        GameSelectActivity select = launch(GameSelectActivity.class, game);
        ListView games = select.findViewById(R.id.list_game);
        assertTrue(TestSupport.waitFor(() -> games.getAdapter() != null));
        assertEquals(3, games.getAdapter().getCount());
        assertEquals("极速赛车", text(row(games, 0), R.id.tv_name));
        assertTrue(cache.getAsString(MySatatic.ACache_speed_game).contains("英雄竞技场"));

        click(v.findViewById(R.id.btn_connect));
        assertEquals("连接断开", text(v, R.id.tv_connect_state));
        TestSupport.pump(2200);
        assertEquals("重新连接", text(v, R.id.btn_connect));
    }

    @Test
    public void gameSelectStoresGameAndRoleOrOpensDetails() throws Exception {
        // The intent comes from the online tab's connect button with a logged-in user and the
        // first type 1 server.
        Intent intent = connectIntent();
        GameSelectActivity first = launch(GameSelectActivity.class, intent);
        ListView list = first.findViewById(R.id.list_game);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("方块大冒险", text(row(list, 0), R.id.tv_name));
        // Selecting row 0 stores the game under ACache_Select_Game at once, with no role in
        // ACache_UserRoom, and closes the list.
        click(row(list, 0).findViewById(R.id.btn_select));
        assertTrue(first.isFinishing());
        assertEquals("方块大冒险", selected(MySatatic.ACache_Select_Game).getName());
        assertNull(cache.getAsString(MySatatic.ACache_UserRoom));

        // Rows 3 and 2 ask for a role first. Selecting keeps the screen open with a dialog;
        // btn_client stores {"types":0} and btn_room stores {"types":1}, then the screen closes.
        // With i = 0 the loop picks row 3 and btn_client, with i = 1 row 2 and btn_room.
        String[] roles = {"{\"types\":0}", "{\"types\":1}"};
        int[] buttons = {R.id.btn_client, R.id.btn_room};
        for (int i = 0; i < 2; i++) {
            GameSelectActivity again = launch(GameSelectActivity.class, intent);
            ListView cached = again.findViewById(R.id.list_game);
            // No waitFor is used here: each relaunched screen already has all four rows after
            // launch's pump.
            assertEquals(4, cached.getAdapter().getCount());
            click(row(cached, 3 - i).findViewById(R.id.btn_select));
            assertFalse(again.isFinishing());
            click(dialogWith(buttons[i]).findViewById(buttons[i]));
            assertTrue(again.isFinishing());
            assertEquals(roles[i], cache.getAsString(MySatatic.ACache_UserRoom));
            assertEquals(i == 0 ? "地牢猎人" : "荒岛求生", selected(MySatatic.ACache_Select_Game).getName());
            assertEquals(i == 0 ? "您的身份为：玩家" : "您的身份为：房主", ShadowToast.getTextOfLatestToast());
        }

        // Clicking the row itself rather than its select button opens GameActivity with that game
        // under ACache_Look_Game, keeps the previous ACache_Select_Game and leaves the screen
        // open.
        GameSelectActivity look = launch(GameSelectActivity.class, intent);
        click(row(look.findViewById(R.id.list_game), 1));
        assertEquals(GameActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("机甲对决", selected(MySatatic.ACache_Look_Game).getName());
        assertEquals("荒岛求生", selected(MySatatic.ACache_Select_Game).getName());
        assertFalse(look.isFinishing());
    }

    @Test
    public void connectNeedsUserAndServerAndServerListNeedsLogin() throws Exception {
        // No user is cached yet, so connect on either tab opens LoginActivity with a toast.
        AFragment_Tab1 tab1 = openTab(AFragment_Tab1.class);
        // Tab 2 is looked up in the same MainActivity that openTab built for tab 1.
        AFragment_Tab2 tab2 = (AFragment_Tab2) find(AFragment_Tab2.class);
        for (Fragment tab : new Fragment[]{tab1, tab2}) {
            click(tab.getView().findViewById(R.id.btn_connect));
            assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
            assertEquals("请先登录噢~", ShadowToast.getTextOfLatestToast());
        }
        // The server list itself also sends a logged-out user to LoginActivity and finishes,
        // within launch's pump plus this extra 600 ms.
        for (int state = 1; state <= 2; state++) {
            click((state == 1 ? tab1 : tab2).getView().findViewById(R.id.rl_server));
            ServerActivity servers = launch(ServerActivity.class, next());
            TestSupport.pump(600);
            assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
            assertTrue(servers.isFinishing());
        }
        // Once a user is logged in, connect without a cached server only toasts.
        TestSupport.loggedIn();
        for (Fragment tab : new Fragment[]{tab1, tab2}) {
            click(tab.getView().findViewById(R.id.btn_connect));
            assertEquals("请先选择服务器", ShadowToast.getTextOfLatestToast());
            assertNull(next());
        }
    }

    @Test
    public void serverWithoutAccountFailsAuthentication() throws Exception {
        TestSupport.loggedIn();
        ServerDataBean.ServerBean server = firstServer(1);
        // With an empty username on the first online server, connecting ends with the same text on
        // the button and the state line, and dashes in the loss field.
        server.setUsername("");
        cache.put(MySatatic.ACache_select_Server1, server);
        AFragment_Tab1 tab = openTab(AFragment_Tab1.class);
        click(tab.getView().findViewById(R.id.btn_connect));
        assertTrue(TestSupport.waitFor(() -> "验证身份".equals(text(tab.getView(), R.id.btn_connect))));
        assertEquals("验证身份", text(tab.getView(), R.id.tv_connect_state));
        assertEquals("— —", text(tab.getView(), R.id.tv_lose));
    }

    @Test
    public void acceleratorPingLoopsEndOnDisconnectAfterARepeatedConnectStart() throws Exception {
        TestSupport.loggedIn();
        cache.put(MySatatic.ACache_select_Server2, firstServer(2));
        AFragment_Abstract.SelectView = 2;
        AFragment_Tab2 tab = openTab(AFragment_Tab2.class);
        View v = tab.getView();
        click(v.findViewById(R.id.btn_connect));
        assertTrue(TestSupport.waitFor(() -> "加速成功，赶快上游戏试试吧~".equals(ShadowToast.getTextOfLatestToast())));
        // Calling onConnectStart again after a successful connection starts the ping loop a second
        // time; the final wait passes only when no thread runs code of an AFragment_Tab2 inner
        // class after one disconnect.
        tab.onConnectStart();
        TestSupport.pump(100);
        assertTrue(pingLoopRunning());
        click(v.findViewById(R.id.btn_connect));
        assertEquals("连接断开", text(v, R.id.tv_connect_state));
        assertTrue(TestSupport.waitFor(() -> !pingLoopRunning()));
    }

    // ---- helpers ----

    /** The intent the online tab's connect button sends, for a logged-in user with a chosen server. */
    private Intent connectIntent() throws Exception {
        TestSupport.loggedIn();
        cache.put(MySatatic.ACache_select_Server1, firstServer(1));
        AFragment_Tab1 tab = openTab(AFragment_Tab1.class);
        click(tab.getView().findViewById(R.id.btn_connect));
        return next();
    }

    /**
     * Posts to api/getServer1 or api/getServer2 with the cached token, so a user must already be
     * logged in, and returns the first entry of the reply's list.
     */
    private ServerDataBean.ServerBean firstServer(int state) throws Exception {
        JsonObject answer = TestSupport.post("api/getServer" + state, "{}", cache.getAsString(MySatatic.ACache_Token));
        return new Gson().fromJson(answer.getAsJsonArray("list").get(0), ServerDataBean.ServerBean.class);
    }

    /**
     * Each call builds a new MainActivity and replaces main; clicking tab_a brings up the tab
     * fragments, which find may locate in a child manager.
     */
    private <T extends Fragment> T openTab(Class<T> type) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(main);
        click(main.get().findViewById(R.id.tab_a));
        return type.cast(find(type));
    }

    /**
     * Searches one level deep, top-level fragments first and then each one's children; the first
     * match wins, and if nothing matches the AssertionError fails the test.
     */
    private Fragment find(Class<?> type) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return child;
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The 600 ms pump gives the new activity time for its first load before the test reads its
     * views.
     */
    private <T extends android.app.Activity> T launch(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        TestSupport.pump(600);
        return c.get();
    }

    /**
     * Checks the VPN profile's host, port and name, then reads the tab's account and password
     * fields through ReflectionHelpers.
     */
    private void assertProfile(VpnFragment tab, int port, String account, String password) {
        assertEquals("server.example", tab.getVpnProfile().mServerName);
        assertEquals(port, tab.getVpnProfile().mServerPort);
        assertEquals(tab.getString(R.string.app_name), tab.getVpnProfile().mName);
        assertEquals(account, ReflectionHelpers.getField(tab, "account"));
        assertEquals(password, ReflectionHelpers.getField(tab, "password"));
    }

    private GameDataBean.GameBean selected(String key) {
        return new Gson().fromJson(cache.getAsString(key), GameDataBean.GameBean.class);
    }

    /**
     * Returns the oldest started intent not yet read from the application shadow, or null; a test
     * that reads it consumes it.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void click(View view) throws InterruptedException {
        view.performClick();
        TestSupport.pump(100);
    }

    /**
     * populateItems lays out the rows, and subtracting the first visible position turns a list
     * position into a child index; a row outside the laid-out range gives null.
     */
    private static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Whether a thread of the accelerator tab (its ping loop) is alive. */
    private static boolean pingLoopRunning() {
        // Scans every live thread's stack for a frame whose class name starts with
        // AFragment_Tab2's name plus "$", which matches its inner and anonymous classes such as
        // AFragment_Tab2$1.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AFragment_Tab2.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Every text the view shows from now on, in order. */
    private static List<String> watch(TextView view) {
        List<String> texts = new ArrayList<>();
        // onTextChanged receives the whole new text, so each entry is a complete state. The list
        // is filled on whichever thread changes the text.
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
                texts.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        return texts;
    }
}
