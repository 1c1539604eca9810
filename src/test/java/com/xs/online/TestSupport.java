package com.xs.online;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xs.online.bean.UserDataBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.Tools;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import butterknife.internal.DebouncingOnClickListener;
import stubserver.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * Test helpers: lets real threads (OkHttp, sockets) run while the paused main looper's clock moves
 * with them, and prepares a logged-in user on the backend stand-in as LoginActivity leaves it.
 */
public final class TestSupport {

    /**
     * Suffix for newPhone, so two phones made in the same millisecond still differ.
     */
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    private TestSupport() {
    }

    /**
     * Moves the paused main looper's clock 50 ms at a time and sleeps as long in real time, so
     * OkHttp threads progress while delayed main-thread posts come due. millis is rounded up to 50
     * ms steps: 60 gives two steps, or 100 ms, and 0 only runs what is already due.
     */
    public static void pump(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks up to 200 times with 50 ms pumps, about 10 s, then once more. It returns false
     * instead of throwing, so a caller that ignores the result fails at its next assertion.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return true;
            }
            pump(50);
        }
        return condition.call();
    }

    /**
     * Waits until the app's HTTP calls have answered: a fragment destroyed before its callback runs
     * makes the callback throw on OkHttp's thread, and the crash reporter then ends the JVM.
     */
    public static void settle() throws Exception {
        // Reaches Tools' private static client by its field name, so renaming that field breaks
        // this.
        Field client = Tools.class.getDeclaredField("client");
        client.setAccessible(true);
        final Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0);
        // Lets the main-thread work posted by the finished callbacks run.
        pump(100);
    }

    /**
     * ButterKnife's click debounce is one static switch that only turns back on when the main
     * looper runs after a click; a test that ended right after a click leaves it off.
     */
    public static void clicksEnabled() throws Exception {
        // Tied to ButterKnife's field name, which is read by reflection.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Clicks, then lets the main looper run what the click posted (the debouncer's re-enable). */
    public static void click(View view) throws InterruptedException {
        // performClick returns false when the view has no click listener, so a view left unwired
        // fails here.
        assertTrue(view.performClick());
        pump(0);
    }

    /** Clicks and returns the toast that the click leads to. */
    public static String clickForToast(View view) throws Exception {
        // Without the reset an older toast would be returned. If no toast comes in time, the
        // result is null.
        ShadowToast.reset();
        click(view);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The newest showing dialog that holds a view with this id. */
    public static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, skipping dismissed dialogs that are still in the shown
        // list.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog shows that view");
    }

    /** A phone number that no other test has registered in this JVM. */
    public static String newPhone() {
        // For example, millis ending in 12345678 with counter 3 gives "13123456783". The remainder
        // loses its leading zeros, so the length varies.
        return "13" + (System.currentTimeMillis() % 100000000L) + ACCOUNTS.incrementAndGet();
    }

    /** Posts JSON to the backend stand-in and returns its JSON answer. */
    public static JsonObject post(String path, String json, String token) throws Exception {
        // Starting the server here lets the helper run before or without a test's setUp.
        BackendServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL(MySatatic.host + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter reads the whole body as one token. An empty body makes next() throw,
        // and an error status makes getInputStream throw.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new Gson().fromJson(s.next(), JsonObject.class);
        }
    }

    /** Registers and logs in a new account, caching user and token as LoginActivity does. */
    public static UserDataBean.UserBean loggedIn() throws Exception {
        String phone = newPhone();
        // Register and login share one body. "pass123" is the password other tests use as the old
        // one.
        String body = "{\"phone\":\"" + phone + "\",\"password\":\"pass123\"}";
        // The register answer is ignored; the login below must still succeed.
        post("api/register", body, null);
        JsonObject login = post("api/login", body, null);
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // The user is cached as JSON text and the token as a plain string.
        cache.put(MySatatic.ACache_User, login.get("user").toString());
        cache.put(MySatatic.ACache_Token, login.get("Authorization").getAsString());
        return new Gson().fromJson(login.get("user"), UserDataBean.UserBean.class);
    }

    /** Caches the backend's settings block as WelcomeActivity does. */
    public static void settingsCached() throws Exception {
        BackendServer.start();
        try (InputStream in = new URL(MySatatic.getXsUrl).openStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject answer = new Gson().fromJson(s.next(), JsonObject.class);
            // Only the "xs" member is cached, as JSON text.
            ACache.get(RuntimeEnvironment.getApplication()).put(MySatatic.ACache_xs_Url, answer.get("xs").toString());
        }
    }
}
