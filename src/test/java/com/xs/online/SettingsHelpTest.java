/*
 * Robolectric tests for the settings screen, the help screen with its QQ group page, and the
 * feedback form, each starting with cached settings, a logged-in account and clicks enabled. Links
 * are checked through webUrl, which clicks a view and returns the url handed to the
 * WebViewActivity it starts. Toasts are read with TestSupport.clickForToast after RxToast is
 * pointed at the application context.
 */
package com.xs.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BackendServer;

import static com.xs.online.TestSupport.click;
import static com.xs.online.TestSupport.clickForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, help with the QQ group screen, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

    private ACache cache;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // The urls checked below, such as mys.html, come from this cached settings block.
        TestSupport.settingsCached();
        TestSupport.loggedIn();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        // these screens toast through the context an earlier screen (MainActivity) gave RxToast
        RxToast.setContext(RuntimeEnvironment.getApplication());
        TestSupport.clicksEnabled();
    }

    @Test
    public void settingsShowVersionOpenLinksAndClearOnlyTheListCaches() throws Exception {
        // The four list caches the clear button must empty; user and token must survive it.
        String[] lists = {MySatatic.ACache_Slide, MySatatic.ACache_online_game, MySatatic.ACache_speed_game,
                MySatatic.ACache_else_game};
        for (String key : lists) {
            // "[]" makes each key present, so a null afterwards proves the clear removed it.
            cache.put(key, "[]");
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V 1.3.3", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("http://server.example:6688/mys.html", webUrl(settings, R.id.rl_my));
        assertEquals("http://server.example:6688/reg.html", webUrl(settings, R.id.tv_reg_web));
        assertEquals("http://server.example:6688/pri.html", webUrl(settings, R.id.tv_privacy_web));

        assertEquals("清除成功", clickForToast(settings.findViewById(R.id.rl_clear_cache)));
        for (String key : lists) {
            assertNull(key, cache.getAsString(key));
        }
        assertNotNull(cache.getAsString(MySatatic.ACache_User));
        assertNotNull(cache.getAsString(MySatatic.ACache_Token));
        // The screen is still open right after the toast; pump advances the main looper clock in
        // 50 ms steps, so a finish posted with a delay under 1600 ms runs within that span.
        assertFalse(settings.isFinishing());
        TestSupport.pump(1600);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void checkUpdateSaysLatestAtSameCodeAndOffersUpdateToOlderInstall() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // At the installed versionCode the check reports the latest version and shows no dialog.
        assertEquals("已经是最新版本啦", clickForToast(settings.findViewById(R.id.rl_upVersion)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Setting the installed versionCode to 100 makes the server's version count as newer, so
        // the same click now gives the update toast and a dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.xs.online").versionCode = 100;
        assertEquals("有新版本更新", clickForToast(settings.findViewById(R.id.rl_upVersion)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the release time from the server's answer.
        assertEquals("2023-06-18 10:30:00", ((TextView) dialog.findViewById(R.id.tv_times)).getText().toString());
        // The exit button dismisses the dialog.
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpOpensPageFeedbackAndQqGroupWhoseJoinCallsQq() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("http://server.example:6688/help.html", webUrl(help, R.id.rl_help));
        click(help.findViewById(R.id.rl_feedback));
        assertEquals(FeedBackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        click(help.findViewById(R.id.rl_qq));
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(QqGroupActivity.class.getName(), next.getComponent().getClassName());

        QqGroupActivity qq = Robolectric.buildActivity(QqGroupActivity.class, next).setup().get();
        TextView number = qq.findViewById(R.id.tv_qq_number);
        // The group number is fetched over HTTP, so the test waits until the label has its prefix
        // before comparing.
        TestSupport.waitFor(() -> number.getText().toString().startsWith("QQ群"));
        assertEquals("QQ群：10000001", number.getText().toString());
        click(qq.findViewById(R.id.btn_join));
        Intent join = shadowOf(qq).getNextStartedActivity();
        // Join opens a mqqopensdkapi uri whose url parameter is percent-encoded, so the group key
        // parameter ends the string as %26k%3D followed by the key.
        assertTrue(join.getDataString(), join.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(join.getDataString(), join.getDataString().endsWith("%26k%3Dstubgroupkey01"));

        // With checkActivities on, starting an intent that no installed app resolves fails, which
        // drives the fallback toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no app handles the intent
        assertEquals("未安装手Q或安装的版本不支持", clickForToast(qq.findViewById(R.id.btn_join)));
    }

    @Test
    public void feedbackRefusesEmptyAndShortTextAndPostsValidOne() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.et_feedback);
        assertEquals("输入不能为空", clickForToast(feedback.findViewById(R.id.btn_feedback)));
        // This text is 14 characters, one short of the 15-character minimum; the valid text below
        // is exactly 15.
        text.setText("十四个字的反馈内容还差一个字");
        assertEquals("最少输入15个字符", clickForToast(feedback.findViewById(R.id.btn_feedback)));
        assertFalse(feedback.isFinishing());
        text.setText("十五个字的反馈内容刚好够提交了");
        // Valid feedback is posted and the form closes.
        assertEquals("提交反馈成功", clickForToast(feedback.findViewById(R.id.btn_feedback)));
        assertTrue(feedback.isFinishing());
    }

    /** Clicks a link and returns the url that the started WebViewActivity is given. */
    private static String webUrl(Activity activity, int id) throws Exception {
        click(activity.findViewById(id));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Links pass the url inside the url_data bundle, which is the shape WebViewActivity reads.
        return next.getBundleExtra("url_data").getString("url");
    }
}
