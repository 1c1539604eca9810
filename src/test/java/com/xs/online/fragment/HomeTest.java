/*
 * Robolectric tests of the home page, BFragment and its three game tabs inside MainActivity, run
 * against the stub backend. setUp swaps in an uncaught-exception handler that collects throwables,
 * starts the stub and removes every cache key the home page reads. tearDown lets pending work
 * finish, destroys the activity if a test has not done so, and fails when any thread threw. home()
 * builds MainActivity and returns its BFragment; fragment(), rows(), keptFor() and next() then
 * read tabs, grid row counts, cache lifetimes and started intents. home() must run in every test,
 * because tearDown reads main and controller.
 */
package com.xs.online.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.xs.online.GameActivity;
import com.xs.online.LoginActivity;
import com.xs.online.MainActivity;
import com.xs.online.R;
import com.xs.online.TestSupport;
import com.xs.online.WebViewActivity;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.Tools;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home page (BFragment and its three game tabs) inside MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ACache cache;
    /**
     * Set by home(); tearDown uses both, and tests may replace them by calling home() again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /** What threads threw: the crash reporter would end the JVM, so the tests catch it instead. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * The handler that was in place before setUp, put back in tearDown.
     */
    private Thread.UncaughtExceptionHandler crashReporter;

    @Before
    public void setUp() {
        crashReporter = Thread.getDefaultUncaughtExceptionHandler();
        // Background callbacks that throw land in crashes instead of the usual handler; tearDown
        // asserts the list is empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        BackendServer.start();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        // Each test starts with no cached slides, notices, user, game lists, last game looked at
        // or settings; any cached value left here would be reused instead of fetched, as the
        // second test shows.
        for (String key : new String[]{MySatatic.ACache_Slide, MySatatic.ACache_ByMessage, MySatatic.ACache_User,
                MySatatic.ACache_online_game, MySatatic.ACache_speed_game, MySatatic.ACache_else_game,
                MySatatic.ACache_Look_Game, MySatatic.ACache_xs_Url}) {
            cache.remove(key);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Lets outstanding requests and callbacks finish first, so a crash they cause still
        // happens before the check below.
        TestSupport.settle();
        // Tests that destroyed the activity themselves skip this step.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);
        // Comparing the list's text with "[]" makes a failure message list the throwables
        // themselves.
        assertEquals("crashes", "[]", crashes.toString());
    }

    private BFragment home() {
        // setup() runs create, start and resume, so the home fragment and its tabs exist when this
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return (BFragment) fragment(BFragment.class);
    }

    /** The activity's fragment of that class, or the home page's tab of that class. */
    private Object fragment(Class<?> type) {
        // The activity's fragments are copied into a new list so the tabs, children of the
        // fragment tagged "b", can be appended. The class must match exactly, subclasses do not
        // count, the first match wins, and null means none was found.
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        all.addAll(main.getSupportFragmentManager().findFragmentByTag("b").getChildFragmentManager().getFragments());
        for (Fragment f : all) {
            if (f.getClass() == type) {
                return f;
            }
        }
        return null;
    }

    /**
     * Waits for the tab's grid to get an adapter; if the wait ends without one it returns -1
     * instead of throwing, so the assertion reports a plain count mismatch.
     */
    private int rows(Class<?> tab) throws Exception {
        BaseFragment f = (BaseFragment) fragment(tab);
        GridView grid = f.getView().findViewById(R.id.game_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    /** Seconds the cache keeps a key, from the entry's "savedAt-seconds " prefix. */
    private static String keptFor(String key) throws Exception {
        // The test relies on ACache storing each key as a file named by key.hashCode() in the
        // cache directory's ACache folder.
        File file = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "ACache"),
                String.valueOf(key.hashCode()));
        String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The lifetime sits between the first '-' and the first space; for example, "12345-600
        // {...}" gives "600".
        return data.substring(data.indexOf('-') + 1, data.indexOf(' '));
    }

    /**
     * Pops the next started intent; null when nothing was started since the last call.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsBannerNoticeAndGameTabsWhoseRowsOpenTheGame() throws Exception {
        BFragment home = home();
        // Selects the third tab so its fragment has a view when rows() reads BFragment_Tab3 below.
        home.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        // One wait covers both asynchronous results: the banner holding two slides and the notice
        // dialog being shown.
        assertTrue(TestSupport.waitFor(() -> home.banner.getRealCount() == 2
                && ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开黑大厅现已开放，请大家文明发言。", ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());
        // Slides are cached for 600 seconds, and each game list below for 86400.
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
        // Builds row 0 of the second tab and clicks it: the game opens in GameActivity and is
        // recorded under ACache_Look_Game.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(GameActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(cache.getAsString(MySatatic.ACache_Look_Game).contains("极速赛车"));
    }

    @Test
    public void cachedSlidesGamesAndSameNoticeAreReusedWithoutDialog() throws Exception {
        // Seeds one slide for 600 seconds, one online game for a day and a notice list whose only
        // entry has id 2; the home page must show the cached slide and game rather than the
        // server's.
        cache.put(MySatatic.ACache_Slide, "{\"code\":\"200\",\"slide\":[{\"id\":9,\"img_url\":\"\",\"text\":\"c\","
                + "\"types\":1,\"web_url\":\"http://server.example:6688/cached.html\"}]}", 600);
        cache.put(MySatatic.ACache_online_game, "{\"code\":\"200\",\"game\":[{\"id\":9,\"name\":\"缓存游戏\",\"types\":1}]}", 86400);
        cache.put(MySatatic.ACache_ByMessage, "{\"list\":[{\"id\":2,\"title\":\"开黑大厅开放\",\"text\":\"旧\"}]}");
        BFragment home = home();
        // The notice list is refetched, since it was cached without a lifetime; the wait ends once
        // the stored list holds another notice from the server.
        TestSupport.waitFor(() -> cache.getAsString(MySatatic.ACache_ByMessage).contains("欢迎使用联机平台"));
        // Gives any delayed dialog 1.5 s to appear before asserting that none did.
        TestSupport.pump(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, home.banner.getRealCount());
        assertEquals(1, rows(BFragment_Tab1.class));
        home.OnBannerClick(null, 0);
        assertEquals("http://server.example:6688/cached.html", next().getBundleExtra("url_data").getString("url"));
    }

    @Test
    public void chatNeedsLoginAndCommunityOpensBbsPage() throws Exception {
        // Seeds cached settings before the home page is built.
        TestSupport.settingsCached();
        BFragment home = home();
        // setUp removed the cached user, so chat sends the user to LoginActivity with a toast,
        // while the community entry needs no login.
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

    @Test
    public void requestsThatFailOrAnswerAfterTheHomeIsGoneCrashNothing() throws Exception {
        // Tools keeps one static OkHttpClient; its Dispatcher controls every request the home page
        // sends.
        Dispatcher dispatcher = ((OkHttpClient) ReflectionHelpers.getStaticField(Tools.class, "client")).dispatcher();
        // The first round cancels the queued calls, so their callbacks see failures; the second
        // lets them run to a response after the activity is gone.
        for (boolean fail : new boolean[]{true, false}) {
            // one held call fills the only slot, so the home page's calls wait until it has gone
            CountDownLatch hold = new CountDownLatch(1);
            // With one request allowed, the held call below takes the only slot and the home
            // page's calls wait in the queue.
            dispatcher.setMaxRequests(1);
            // onResponse blocks on the latch, keeping the slot busy until the home page has been
            // destroyed.
            new Tools().sendGetRequest(MySatatic.host, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
            home().tabLayout.getTabAt(2).select();
            ShadowLooper.idleMainLooper();
            // Destroys the activity while its requests are still queued.
            controller.pause().stop().destroy();
            if (fail) {
                // cancelAll cancels running and queued calls, so each callback gets onFailure.
                dispatcher.cancelAll();
            }
            // Raising the limit again lets the queued calls run; releasing the latch frees the
            // held call's thread.
            dispatcher.setMaxRequests(64);
            hold.countDown();
            // Waits for the late callbacks; anything they throw is caught by the handler and
            // checked in tearDown.
            TestSupport.settle();
        }
        // Only the second round's calls could complete, and their answer was still written to the
        // cache after the home page was destroyed.
        assertTrue(cache.getAsString(MySatatic.ACache_else_game).contains("H5消消乐"));
    }

    @Test
    public void emptyNoticesAndAnUnreadableSlideAnswerShowNothingAndTheNextNoticeThenOpens() throws Exception {
        String notices = MySatatic.getMessage;
        String slides = MySatatic.getSlide;
        // A loopback server on a free port that answers every path with a notice list that is
        // empty.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] out = "{\"code\":\"200\",\"message\":\"请求成功\",\"list\":[]}".getBytes(StandardCharsets.UTF_8);
            // The length passed is the UTF-8 byte count, which differs from the string length
            // because of the Chinese text.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            MySatatic.getMessage = "http://localhost:" + server.getAddress().getPort() + "/";
            // The news page is not slide JSON, so the slide answer cannot be parsed and the banner
            // stays empty.
            MySatatic.getSlide = MySatatic.host + "news.html";
            BFragment home = home();
            TestSupport.settle();
            TestSupport.pump(1500);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(0, home.banner.getRealCount());
            // Even an empty notice list is cached.
            assertTrue(cache.getAsString(MySatatic.ACache_ByMessage).contains("\"list\":[]"));
            // Destroyed inside the try so its requests use the changed URLs and finish before the
            // URLs are put back and the server stops.
            controller.pause().stop().destroy();
        } finally {
            MySatatic.getMessage = notices;
            MySatatic.getSlide = slides;
            server.stop(0);
        }
        // with only an empty list cached, the newest notice counts as new
        home();
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("开黑大厅现已开放，请大家文明发言。",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message)).getText().toString());
    }
}
