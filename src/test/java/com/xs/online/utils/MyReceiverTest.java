/*
 * Checks that MyReceiver, on a matching broadcast, shows its "hello" extra as a toast and passes "
 * world" to the Message callback it was given.
 */
package com.xs.online.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Test
    public void broadcastShowsHelloAndHandsWorldToItsMessage() {
        Application app = RuntimeEnvironment.getApplication();
        final String[] got = new String[1];
        MyReceiver receiver = new MyReceiver();
        receiver.setMessage(new MyReceiver.Message() {
            public void getMsg(String msg) {
                got[0] = msg;
            }
        });
        // Registered as not exported; setPackage on the broadcast keeps delivery within this app.
        app.registerReceiver(receiver, new IntentFilter("com.xs.online.TEST"), Context.RECEIVER_NOT_EXPORTED);
        app.sendBroadcast(new Intent("com.xs.online.TEST").setPackage(app.getPackageName()).putExtra("hello", "hello"));
        // Robolectric delivers the broadcast on the main looper, so it must be idled before
        // onReceive has run.
        ShadowLooper.idleMainLooper();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(" world", got[0]);
    }
}
