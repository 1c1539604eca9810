/*
 * Robolectric tests of the welcome screen against the stub backend: each one launches
 * WelcomeActivity and waits for the activity it starts next or for a dialog, then checks the toast
 * and what was left in the ACache. The cases are no cached user, a cached user who logs in again,
 * three kinds of failed auto-login, an update dialog, and a version request that cannot connect.
 * The helper launchAndFollow covers the common build-and-wait steps. Cache keys come from
 * MySatatic, so seeding and inspecting use the same store the activity reads.
 */
package com.xs.online;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.google.gson.Gson;
import com.xs.online.bean.UserDataBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The application's ACache, the same store WelcomeActivity reads and writes, so tests can seed
     * users and inspect tokens and settings.
     */
    private ACache cache;

    @Before
    public void setUp() {
        // Brings up the stub backend before every test, so each launch below has something to talk
        // to.
        BackendServer.start();
        cache = ACache.get(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the activity through create, start and resume, then polls until the shadow reports a
     * started activity. getNextStartedActivity removes the intent it returns, so the lambda stores
     * it in the one-element array rather than asking again.
     */
    private Intent launchAndFollow() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void withoutUserFetchesSettingsAndOpensMain() throws Exception {
        Intent next = launchAndFollow();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The settings are cached as JSON under ACache_xs_Url; parsing them back and reading
        // chat_url proves the fetch reached the cache.
        assertEquals("server.example", new Gson().fromJson(cache.getAsString(MySatatic.ACache_xs_Url),
                com.xs.online.bean.XsUrlBean.XsBean.class).getChat_url());
    }

    @Test
    public void cachedUserLogsInAgainAndKeepsNewToken() throws Exception {
        // Seeds a logged-in user and token, so the token read next is the one a fresh login must
        // replace.
        TestSupport.loggedIn();
        String oldToken = cache.getAsString(MySatatic.ACache_Token);
        Intent next = launchAndFollow();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(cache.getAsString(MySatatic.ACache_Token));
        // The cached token must be present and must differ from the seeded one, i.e. the login
        // issued a new token.
        assertEquals(false, oldToken.equals(cache.getAsString(MySatatic.ACache_Token)));

        // an account with no ban time set logs in the same way
        UserDataBean.UserBean user = TestSupport.loggedIn();
        // A null ban time is treated as not banned: the flow below matches a plain login,
        // including the welcome toast with the nickname.
        BackendServer.ban(user.getPhone(), null);
        oldToken = cache.getAsString(MySatatic.ACache_Token);
        assertEquals(MainActivity.class.getName(), launchAndFollow().getComponent().getClassName());
        assertEquals("登录成功，欢迎您" + user.getNickname(), ShadowToast.getTextOfLatestToast());
        assertEquals(false, oldToken.equals(cache.getAsString(MySatatic.ACache_Token)));
    }

    @Test
    public void changedPasswordUnknownAccountOrBanClearsUserAndTokenAndOpensMain() throws Exception {
        UserDataBean.UserBean user = TestSupport.loggedIn();
        // The cached password no longer matches the server's, so auto-login is refused; each of
        // the three failures must clear both the user and the token.
        user.setPassword("changed");
        cache.put(MySatatic.ACache_User, new Gson().toJson(user));
        launchAndFollow();
        assertEquals("自动登录失败，您的密码已更改", ShadowToast.getTextOfLatestToast());
        assertNull(cache.getAsString(MySatatic.ACache_User));
        assertNull(cache.getAsString(MySatatic.ACache_Token));

        user = TestSupport.loggedIn();
        // A phone number the server has never seen gives the unknown-account toast, yet the
        // welcome screen still continues to MainActivity.
        user.setPhone(TestSupport.newPhone());
        cache.put(MySatatic.ACache_User, new Gson().toJson(user));
        assertEquals(MainActivity.class.getName(), launchAndFollow().getComponent().getClassName());
        assertEquals("自动登录失败，您的账号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(cache.getAsString(MySatatic.ACache_User));
        assertNull(cache.getAsString(MySatatic.ACache_Token));

        user = TestSupport.loggedIn();
        // A ban ending at a future time; the toast quotes that time as given.
        BackendServer.ban(user.getPhone(), "2099-01-01 00:00:00");
        launchAndFollow();
        assertEquals("您的账号被封禁，解封时间为2099-01-01 00:00:00", ShadowToast.getTextOfLatestToast());
        assertNull(cache.getAsString(MySatatic.ACache_User));
        assertNull(cache.getAsString(MySatatic.ACache_Token));
    }

    @Test
    public void newerVersionShowsUpdateDialogWhoseExitContinues() throws Exception {
        // Changes the versionCode Robolectric reports for this package to 100; with it, the
        // version check ends in the update dialog awaited below.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.xs.online");
        installed.versionCode = 100;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The exit button of the update dialog does not close the app: it lets the welcome flow go
        // on to MainActivity.
        View exit = dialog.findViewById(R.id.btn_exit);
        exit.performClick();
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void failedVersionCheckShowsQqGroupDialogWhoseButtonContinues() throws Exception {
        String versionUrl = MySatatic.getVersion;
        // Binding port 0 picks a free port; it is closed again when the probe closes, so the
        // version URL points at a port with nothing listening and the request fails.
        try (ServerSocket probe = new ServerSocket(0)) {
            MySatatic.getVersion = "http://server.example:" + probe.getLocalPort() + "/api/getVersion";
        }
        // MySatatic.getVersion is a static field shared with later tests, so it is put back in the
        // finally block even when an assertion fails.
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("请求版本失败，网络出现异常", ShadowToast.getTextOfLatestToast());
            // The failure dialog is found by the view it contains, and its confirm button lets the
            // flow continue.
            TestSupport.dialogWith(R.id.btn_confirm).findViewById(R.id.btn_confirm).performClick();
            final boolean[] main = new boolean[1];
            TestSupport.waitFor(() -> {
                // Several activities may be started; the loop drains every queued intent and ORs
                // in whether any of them was MainActivity, so the wait ends once Main has
                // appeared.
                for (Intent next; (next = shadowOf(welcome).getNextStartedActivity()) != null; ) {
                    main[0] |= next.getComponent() != null
                            && MainActivity.class.getName().equals(next.getComponent().getClassName());
                }
                return main[0];
            });
            assertEquals(true, main[0]);
        } finally {
            MySatatic.getVersion = versionUrl;
        }
    }
}
