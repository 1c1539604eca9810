/*
 * Runs the app once from its launcher intent against the backend server and reports what the home
 * screen shows. WelcomeActivity is started with the package's launch intent, and the test polls
 * until it starts another activity. It hands that intent to MainActivity and waits for it to load.
 * It then walks the view tree for visible text and renders the decor view into a PNG with native
 * graphics.
 */
package com.xs.online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn test -Dtest=AppStart`. Starts the backend stand-in, launches the launcher
 * activity as Android would, follows it to MainActivity, prints what MainActivity shows and
 * writes target/main-screen.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        // The intent comes from the package manager's launcher lookup, so WelcomeActivity gets the
        // MAIN action and LAUNCHER category as it would on a device.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.xs.online");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        Intent next = null;
        // Polls for up to 200 rounds of TestSupport.pump(100) and stops as soon as WelcomeActivity
        // has started something; if it never does, next stays null and MainActivity is built with
        // a null intent.
        for (int i = 0; i < 200 && next == null; i++) {
            TestSupport.pump(100);
            next = shadowOf(welcome).getNextStartedActivity();
        }
        System.out.println("WelcomeActivity started: " + next);
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.pump(4000);
        View root = main.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels, and a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }

    /**
     * Depth-first walk that skips a whole subtree once isShown is false for a view or its
     * ancestors, printing each non-empty TextView's text indented by two spaces.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
