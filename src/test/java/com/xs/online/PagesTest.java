/*
 * Robolectric tests that drive the notices screen, the in-app web page and the application object
 * against the BackendServer started before each test. Notices come either from the server or from
 * the ACache entry under MySatatic.ACache_ByMessage, so setUp clears that entry to give each test
 * no cached notices. The row helper reads one text view from a list row the adapter builds, and
 * web builds a WebViewActivity with the url packed the way callers pass it.
 */
package com.xs.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.xs.online.app.MyApplication;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Notices (MessageActivity), web pages (WebViewActivity) and the application start. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private ACache cache;

    @Before
    public void setUp() {
        BackendServer.start();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        // Removing the cached notices makes the fetch test read from the server; a leftover entry
        // from another test would be shown instead.
        cache.remove(MySatatic.ACache_ByMessage);
    }

    /**
     * Asks the adapter for a fresh view for the position, so the result does not depend on which
     * rows the ListView has laid out.
     */
    private static String row(MessageActivity activity, int position, int id) {
        ListAdapter adapter = activity.listMessage.getAdapter();
        return ((TextView) adapter.getView(position, null, activity.listMessage).findViewById(id)).getText().toString();
    }

    private static WebViewActivity web(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // A null url leaves out the url_data bundle entirely, which is how the missing-url case is
        // built; an empty string is still put in the bundle.
        if (url != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtra("url_data", bundle);
        }
        // setup() runs create, start and resume, so the page has already read its intent and
        // either loaded the url or finished when it is returned.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void noticesAreFetchedNewestFirst() throws Exception {
        MessageActivity notices = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The notices arrive over HTTP on another thread, so the adapter stays null until the
        // callback sets it; waitFor pumps the main looper until then.
        assertTrue(TestSupport.waitFor(() -> notices.listMessage.getAdapter() != null));
        assertEquals(2, notices.listMessage.getAdapter().getCount());
        assertEquals("开黑大厅开放", row(notices, 0, R.id.tv_title));
        assertEquals("开黑大厅现已开放，请大家文明发言。", row(notices, 0, R.id.tv_text));
        assertEquals("欢迎使用联机平台", row(notices, 1, R.id.tv_title));
    }

    @Test
    public void cachedNoticesAreShownAndAnEmptyListSaysSo() {
        // The cached ids are 1 and 5, and the test expects id 5 at row 0, so cached lists are
        // shown newest first with no network wait, since the checks run right after setup.
        cache.put(MySatatic.ACache_ByMessage, "{\"list\":[{\"id\":1,\"title\":\"旧\",\"text\":\"a\"},{\"id\":5,\"title\":\"缓存通知\",\"text\":\"b\"}]}");
        MessageActivity cached = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(2, cached.listMessage.getAdapter().getCount());
        assertEquals("缓存通知", row(cached, 0, R.id.tv_title));
        // An empty cached list gives a zero-count adapter plus a toast saying there are no
        // notices.
        cache.put(MySatatic.ACache_ByMessage, "{\"list\":[]}");
        MessageActivity empty = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(0, empty.listMessage.getAdapter().getCount());
        assertEquals("暂时没有通知消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageLoadsTheBundleUrlAndAMissingUrlFinishes() {
        WebViewActivity page = web("http://server.example:6688/bbs.html");
        assertEquals("http://server.example:6688/bbs.html", page.webView.getUrl());
        // Back with no page history is expected to finish the activity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        for (String url : new String[]{null, ""}) {
            // Resetting before each build keeps the previous iteration's toast from passing the
            // check.
            ShadowToast.reset();
            WebViewActivity broken = web(url);
            assertEquals("网页地址错误，打开失败", ShadowToast.getTextOfLatestToast());
            assertTrue(broken.isFinishing());
        }
    }

    @Test
    public void applicationIsMyApplicationWithCrashReportAndX5SetUp() {
        // Robolectric creates the application class named in the manifest; the checks below expect
        // its startup to have set the crash reporter's app id and started the X5 environment.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertTrue(QbSdk.getIsInitX5Environment());
    }
}
