/*
 * Robolectric tests for the profile tab that MainActivity hosts as cFragment, and for the
 * edit-profile and change-password screens, each run with a fresh account from
 * TestSupport.loggedIn so server state from one test does not leak into another. Views are clicked
 * through TestSupport.click, which pumps the main looper after the click, and the activities each
 * click starts are read in order from the shadow's started-activity queue. Tests that keep
 * MainActivity alive call TestSupport.settle before destroying it, so no HTTP callback reaches a
 * destroyed fragment. cachedUser decodes the user JSON that a screen writes back to ACache after a
 * successful change.
 */
package com.xs.online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.BackendServer;

import static com.xs.online.TestSupport.click;
import static com.xs.online.TestSupport.clickForToast;
import static com.xs.online.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile tab (CFragment in MainActivity), edit profile and change password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Shared app cache from which the screens read the user, token, settings and notices; the same
     * store backs every activity in a test.
     */
    private ACache cache;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        // ButterKnife's click debouncer is static; a test that ended right after a click leaves it off
        TestSupport.clicksEnabled();
    }

    @Test
    public void profileTabShowsUserRoutesRowsAndLogsOut() throws Exception {
        // The tab takes links such as the bbs url checked below from the cached settings block, so
        // it is cached first.
        TestSupport.settingsCached();
        UserDataBean.UserBean user = TestSupport.loggedIn();
        // Caching the server's notice list lets the tab show its count; that list has two entries,
        // hence the "2" expected below.
        cache.put(MySatatic.ACache_ByMessage, TestSupport.post("api/getByMessage", "", null).toString());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main.findViewById(R.id.tab_c));
        View tab = main.cFragment.getView();
        assertTrue(tab.isShown());
        assertEquals(user.getNickname(), text(tab, R.id.tv_name));
        assertEquals(user.getPhone(), text(tab, R.id.tv_msg));
        // A new account has 0 points, the lowest VIP level and zero hours, which is what these
        // fields show.
        assertEquals("0", text(tab, R.id.tv_score));
        assertEquals("普通会员", text(tab, R.id.tv_vip_name));
        assertEquals("0时", text(tab, R.id.tv_time));
        assertEquals("2", text(tab, R.id.tv_message_cont));

        // Loading the other tabs may start activities; draining the queue here makes each
        // getNextStartedActivity below return only what that row's click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the other tabs started while loading
        }
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i]; both
        // btn_vip_look and rl_code lead to VipActivity.
        int[] rows = {R.id.iv_edit, R.id.btn_vip_look, R.id.rl_code, R.id.rl_pass, R.id.rl_shop, R.id.rl_setting,
                R.id.rl_help, R.id.iv_message, R.id.rl_bbs};
        Class<?>[] screens = {EditUserActivity.class, VipActivity.class, VipActivity.class, EditPasswordActivity.class,
                ShopActivity.class, SettingActivity.class, HelpActivity.class, MessageActivity.class,
                WebViewActivity.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            click(tab.findViewById(rows[i]));
            next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // After the loop next holds the intent from rl_bbs, the last row, whose url comes from the
        // cached settings block.
        assertEquals("http://server.example:6688/bbs.html", next.getBundleExtra("url_data").getString("url"));

        // Logging out must remove both user and token from the cache and open LoginActivity.
        click(tab.findViewById(R.id.rl_exit));
        assertNull(cache.getAsString(MySatatic.ACache_User));
        assertNull(cache.getAsString(MySatatic.ACache_Token));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With no user cached, each of these rows is expected to open LoginActivity instead of its
        // own screen.
        for (int row : new int[]{R.id.tv_name, R.id.rl_vip_bg, R.id.rl_code, R.id.rl_pass, R.id.rl_setting}) {
            click(tab.findViewById(row));
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Waits for outstanding OkHttp calls before destroying, since a callback reaching a
        // destroyed fragment would throw on OkHttp's thread and the crash reporter would end the
        // run.
        TestSupport.settle();
        controller.pause().stop().destroy();
    }

    @Test
    public void profileTabShowsLoggedOutStateWhenAnotherScreenClearedTheUser() throws Exception {
        TestSupport.loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main.findViewById(R.id.tab_c));
        View tab = main.cFragment.getView();
        // Clearing the cache behind the tab stands for another screen logging out; the pause and
        // resume that follow make the tab read the cache again.
        cache.remove(MySatatic.ACache_User);
        cache.remove(MySatatic.ACache_Token);
        controller.pause().resume();
        assertEquals("登录/注册", text(tab, R.id.tv_name));
        assertEquals("普通会员", text(tab, R.id.tv_vip_name));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the other tabs started while loading
        }
        // The shop row also needs a login, so with no user it opens LoginActivity.
        click(tab.findViewById(R.id.rl_shop));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestSupport.settle();
        controller.pause().stop().destroy();
    }

    @Test
    public void editUserSendsNicknameAndCachesReturnedUser() throws Exception {
        UserDataBean.UserBean user = TestSupport.loggedIn();
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        assertEquals(String.valueOf(user.getId()), text(edit.getWindow().getDecorView(), R.id.tv_user_id));
        EditText nickname = edit.findViewById(R.id.etNickName);
        assertEquals(user.getNickname(), nickname.getText().toString());

        // A whitespace-only nickname counts as empty, so the screen trims before checking.
        nickname.setText("  ");
        assertEquals("昵称不能为空", clickForToast(edit.findViewById(R.id.btn_edit)));
        nickname.setText("阿飞" + user.getId());
        assertEquals("昵称修改成功", clickForToast(edit.findViewById(R.id.btn_edit)));
        // Success replaces the cached user with the server's reply: the nickname changes and the
        // phone is kept.
        assertEquals("阿飞" + user.getId(), cachedUser().getNickname());
        assertEquals(user.getPhone(), cachedUser().getPhone());

        // The icon key is read before the upload so the test can show that a successful upload
        // replaced it.
        String iconKey = cache.getAsString(MySatatic.ACache_Icon_Key);
        click(edit.findViewById(R.id.iv_icon));
        // The icon click starts an image picker for result; its intent is passed back to
        // receiveResult below so the result matches this request.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG is registered under the picked uri so the activity can open and decode it
        // through its ContentResolver.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        ShadowToast.reset();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload answers on a background thread, so the toast appears only after the server
        // replies.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals(iconKey, cache.getAsString(MySatatic.ACache_Icon_Key));
        // A 200 for getIcon plus the user id plus ".png" shows the server now holds the uploaded
        // image.
        HttpURLConnection icon = (HttpURLConnection) new URL(MySatatic.getIcon + user.getId() + ".png").openConnection();
        assertEquals(200, icon.getResponseCode());
    }

    @Test
    public void changePasswordRefusesBadInputThenClearsUserAndOpensLogin() throws Exception {
        UserDataBean.UserBean user = TestSupport.loggedIn();
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        // Each refused case leaves the cached user in place and starts no activity: empty new
        // password, two different new passwords, then a wrong old password.
        assertEquals("密码不能为空", changePassword(edit, "pass123", "", ""));
        assertEquals("两次输入的新密码不一致", changePassword(edit, "pass123", "new123", "new124"));
        assertEquals("原密码错误", changePassword(edit, "wrong", "new123", "new123"));
        assertNotNull(cache.getAsString(MySatatic.ACache_User));
        assertNull(shadowOf(edit).getNextStartedActivity());

        // On success both user and token are cleared, LoginActivity is started and the screen
        // finishes.
        assertEquals("密码修改成功，请重新登录", changePassword(edit, "pass123", "new123", "new123"));
        assertNull(cache.getAsString(MySatatic.ACache_User));
        assertNull(cache.getAsString(MySatatic.ACache_Token));
        assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
        // Logging in over HTTP with the new password and getting code "200" shows the server
        // stored it.
        assertEquals("200", TestSupport.post("api/login", "{\"phone\":\"" + user.getPhone()
                + "\",\"password\":\"new123\"}", null).get("code").getAsString());
    }

    /**
     * Fills the old and both new password fields, then returns the toast the confirm button leads
     * to.
     */
    private String changePassword(EditPasswordActivity edit, String old, String new1, String new2) throws Exception {
        ((EditText) edit.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) edit.findViewById(R.id.et_new_password)).setText(new1);
        ((EditText) edit.findViewById(R.id.et_new_password2)).setText(new2);
        return clickForToast(edit.findViewById(R.id.btn_confirm));
    }

    private UserDataBean.UserBean cachedUser() {
        return new Gson().fromJson(cache.getAsString(MySatatic.ACache_User), UserDataBean.UserBean.class);
    }
}
