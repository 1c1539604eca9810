/*
 * Robolectric tests for LoginActivity against BackendServer. setUp removes the cached user and
 * token so each test starts logged out. Each step fills the account and password fields and
 * presses register or login through submit, which waits for the resulting toast and returns its
 * text. Assertions then check that text, the ACache entries for the registered account, user and
 * token, and whether MainActivity was started and the login screen finished.
 */
package com.xs.online;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The application's ACache, which the activity under test also uses, so the entries read or
     * removed here are the ones LoginActivity writes.
     */
    private ACache cache;

    @Before
    public void setUp() {
        BackendServer.start();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        // Clearing user and token makes the null assertions at the end of the refusal test depend
        // only on that test's own steps.
        cache.remove(MySatatic.ACache_User);
        cache.remove(MySatatic.ACache_Token);
    }

    @Test
    public void registerByEmailThenLoginCachesUserAndTokenAndOpensMain() throws Exception {
        // TestSupport.newPhone supplies the local part of an email address, so this run registers
        // a new email account; the later checks expect an email and no phone in the cached user.
        String email = TestSupport.newPhone() + "@mail.example";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String toast = submit(login, email, "pw123456", R.id.btn_register);
        assertEquals("注册成功，请登录", toast);
        // Registration stores the account under ACache_Reg; the final step of this test shows it
        // prefilled in a new login screen.
        assertEquals(email, cache.getAsString(MySatatic.ACache_Reg));

        toast = submit(login, email, "pw123456", R.id.btn_login);
        assertTrue(toast, toast.startsWith("登录成功，欢迎您用户"));
        UserDataBean.UserBean user = new Gson().fromJson(cache.getAsString(MySatatic.ACache_User),
                UserDataBean.UserBean.class);
        assertEquals(email, user.getEmail());
        assertNull(user.getPhone());
        // The token entry must be present and non-empty, not merely set.
        assertFalse(cache.getAsString(MySatatic.ACache_Token).isEmpty());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login both starts MainActivity and finishes the login screen.
        assertTrue(login.isFinishing());

        // the next login screen offers the registered account
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, ((EditText) again.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void refusesEmptyFieldsUnknownAccountWrongPasswordBanAndTakenAccount() throws Exception {
        String phone = TestSupport.newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A single space counts as an empty account, and an empty password is refused on the
        // register button too; both refusals happen before any dialog is created.
        assertEquals("账号不能为空", submit(login, " ", "pw123456", R.id.btn_login));
        assertEquals("密码不能为空", submit(login, phone, "", R.id.btn_register));
        assertNull(ShadowDialog.getLatestDialog());   // no request was started

        // The order matters: the account has to be unknown before the direct api/register post,
        // and the ban comes last so the wrong-password case still reaches the password check.
        assertEquals("账号不存在", submit(login, phone, "pw123456", R.id.btn_login));
        TestSupport.post("api/register", "{\"phone\":\"" + phone + "\",\"password\":\"pw123456\"}", null);
        assertEquals("该账号已被注册", submit(login, phone, "other", R.id.btn_register));
        assertEquals("密码错误", submit(login, phone, "wrong", R.id.btn_login));
        BackendServer.ban(phone, "2099-01-01 00:00:00");
        assertEquals("您的账号被封禁，解封时间为2099-01-01 00:00:00", submit(login, phone, "pw123456", R.id.btn_login));

        // After the server round trips the latest dialog exists but is no longer showing, and no
        // refusal cached a user or token, started an activity or finished the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(cache.getAsString(MySatatic.ACache_User));
        assertNull(cache.getAsString(MySatatic.ACache_Token));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** Types account and password, presses the button and returns the toast that follows. */
    private static String submit(LoginActivity login, String account, String password, int button) throws Exception {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Resetting first keeps getTextOfLatestToast null until this click's toast appears, so a
        // toast left from the previous submit is never returned.
        ShadowToast.reset();
        View view = login.findViewById(button);
        view.performClick();
        // Validation toasts appear at once but server replies arrive later, so the text is polled;
        // waitFor's boolean result is ignored, and a missing toast surfaces as a failed comparison
        // in the caller.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
