package com.xs.online.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts for info, success and error messages, shown with the context last given to
 * setContext. Callers may be on any thread: the toast is always shown on the main thread.
 */
public class RxToast {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Bound to the main looper, so posted toasts run on the UI thread from any caller.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void setContext(Context context) {
        RxToast.context = context;
    }

    public static void info(String message) {
        show(message);
    }

    public static void success(String message) {
        show(message);
    }

    public static void error(String message) {
        show(message);
    }

    private static void show(final String message) {
        // Copied once, so a later setContext call cannot change it between the check and the post.
        final Context toastContext = context;
        if (toastContext == null) {
            // Without a context the message is dropped silently.
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(toastContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
