package com.xs.online.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.xs.online.GameActivity;
import com.xs.online.LoginActivity;
import com.xs.online.MainActivity;
import com.xs.online.R;
import com.xs.online.TestSupport;
import com.xs.online.WebViewActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home page (BFragment and its three game tabs) inside MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ACache cache;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        BackendServer.start();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        for (String key : new String[]{MySatatic.ACache_Slide, MySatatic.ACache_ByMessage, MySatatic.ACache_User,
                MySatatic.ACache_online_game, MySatatic.ACache_speed_game, MySatatic.ACache_else_game,
                MySatatic.ACache_Look_Game, MySatatic.ACache_xs_Url}) {
            cache.remove(key);
        }
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
        controller.pause().stop().destroy();
    }

    private BFragment home() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return (BFragment) fragment(BFragment.class);
    }

    private Object fragment(Class<?> type) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return f;
            }
        }
        return null;
    }

    private int rows(Class<?> tab) throws Exception {
        BaseFragment f = (BaseFragment) fragment(tab);
        GridView grid = f.getView().findViewById(R.id.game_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    /** Seconds the cache keeps a key, from the entry's "savedAt-seconds " prefix. */
    private static String keptFor(String key) throws Exception {
        File file = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "ACache"),
                String.valueOf(key.hashCode()));
        String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return data.substring(data.indexOf('-') + 1, data.indexOf(' '));
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsBannerNoticeAndGameTabsWhoseRowsOpenTheGame() throws Exception {
        BFragment home = home();
        home.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.waitFor(() -> home.banner.getRealCount() == 2
                && ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开黑大厅现已开放，请大家文明发言。", ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("600", keptFor(MySatatic.ACache_Slide));
        assertTrue(cache.getAsString(MySatatic.ACache_ByMessage).contains("开黑大厅开放"));

        assertEquals(4, rows(BFragment_Tab1.class));
        assertEquals(3, rows(BFragment_Tab2.class));
        assertEquals(3, rows(BFragment_Tab3.class));
        assertTrue(cache.getAsString(MySatatic.ACache_online_game).contains("方块大冒险"));
        assertTrue(cache.getAsString(MySatatic.ACache_speed_game).contains("极速赛车"));
        assertTrue(cache.getAsString(MySatatic.ACache_else_game).contains("H5消消乐"));
        for (String key : new String[]{MySatatic.ACache_online_game, MySatatic.ACache_speed_game, MySatatic.ACache_else_game}) {
            assertEquals("86400", keptFor(key));
        }

        // a types-1 slide opens its page, a types-0 slide nothing
        home.OnBannerClick(null, 0);
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://server.example:6688/news.html", web.getBundleExtra("url_data").getString("url"));
        home.OnBannerClick(null, 1);
        assertNull(next());

        GridView grid = ((BaseFragment) fragment(BFragment_Tab2.class)).getView().findViewById(R.id.game_grid);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(GameActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(cache.getAsString(MySatatic.ACache_Look_Game).contains("极速赛车"));
    }

    @Test
    public void cachedSlidesGamesAndSameNoticeAreReusedWithoutDialog() throws Exception {
        cache.put(MySatatic.ACache_Slide, "{\"code\":\"200\",\"slide\":[{\"id\":9,\"img_url\":\"\",\"text\":\"c\","
                + "\"types\":1,\"web_url\":\"http://server.example:6688/cached.html\"}]}", 600);
        cache.put(MySatatic.ACache_online_game, "{\"code\":\"200\",\"game\":[{\"id\":9,\"name\":\"缓存游戏\",\"types\":1}]}", 86400);
        cache.put(MySatatic.ACache_ByMessage, "{\"list\":[{\"id\":2,\"title\":\"开黑大厅开放\",\"text\":\"旧\"}]}");
        BFragment home = home();
        TestSupport.waitFor(() -> cache.getAsString(MySatatic.ACache_ByMessage).contains("欢迎使用联机平台"));
        TestSupport.pump(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, home.banner.getRealCount());
        assertEquals(1, rows(BFragment_Tab1.class));
        home.OnBannerClick(null, 0);
        assertEquals("http://server.example:6688/cached.html", next().getBundleExtra("url_data").getString("url"));
    }

    @Test
    public void chatNeedsLoginAndCommunityOpensBbsPage() throws Exception {
        TestSupport.settingsCached();
        BFragment home = home();
        home.llChat.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("请先登录噢~", ShadowToast.getTextOfLatestToast());
        home.llComm.performClick();
        ShadowLooper.idleMainLooper();
        Intent bbs = next();
        assertEquals(WebViewActivity.class.getName(), bbs.getComponent().getClassName());
        assertEquals("http://server.example:6688/bbs.html", bbs.getBundleExtra("url_data").getString("url"));
    }
}
