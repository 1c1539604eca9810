/*
 * Broadcast receiver that shows the intent's "hello" string extra as a short toast, then hands the
 * fixed text " world" to the registered Message callback.
 */
package com.xs.online.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyReceiver extends BroadcastReceiver {

    private Message message;

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, intent.getStringExtra("hello"), Toast.LENGTH_SHORT).show();
        // message starts null, so setMessage must be called before any broadcast arrives.
        message.getMsg(" world");
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    interface Message{
        void getMsg(String msg);
    }
}
