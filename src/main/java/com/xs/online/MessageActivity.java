/*
 * Shows a list of notices that the user can leave with the back icon or key. onCreate first tries
 * a Gson-parsed MessageBean from the cache and makes a network request only when that gives
 * nothing usable. Both the cached path and sendGetMessage end in setList, which fills the
 * messageList field and installs a new adapter that reads it. In the network callback, every view
 * change goes through runOnUiThread, because Android allows view access only from the main thread.
 * On that path, a failed request, a parse error or a code other than "200" ends in the same error
 * toast.
 */
package com.xs.online;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xs.online.bean.MessageBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 通知消息
 * Lists the notices that BFragment cached under ACache_ByMessage, newest first; when nothing is
 * cached they are fetched with getMessage.
 */
public class MessageActivity extends BaseActivity {
    ImageView ivBase;
    ListView listMessage;
    /**
     * Reversed copy that the adapter reads; setList rebuilds it and reverses it before the adapter
     * is attached.
     */
    List<MessageBean.ListBean> messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context.getColor(int) exists only from API 23 (M); older releases go through
        // Resources.getColor, which later became deprecated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_message);
        RxToast.setContext(this);
        ivBase = findViewById(R.id.iv_base);
        listMessage = findViewById(R.id.list_message);
        ivBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing key gives null and goes straight to the request; a stored string that Gson
        // cannot parse is caught and also falls back to the request.
        String messageStr = ACache.get(this).getAsString(MySatatic.ACache_ByMessage);
        MessageBean messageBean = null;
        if (messageStr != null) {
            try {
                messageBean = new Gson().fromJson(messageStr, MessageBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A bean whose list is absent counts as no cache, but an empty list that is present is
        // shown as is, so setList shows the empty toast instead of fetching.
        if (messageBean != null && messageBean.getList() != null) {
            setList(messageBean.getList());
        } else {
            sendGetMessage();
        }
    }

    private void sendGetMessage() {
        getTools().sendGetRequest(MySatatic.getMessage, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RxToast.error("通知消息获取失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body string is read once here and reused for both the log line and the
                // parse.
                String result = response.body().string();
                Log.e("test", "通知消息: " + result);
                try {
                    final MessageBean messageBean = new Gson().fromJson(result, MessageBean.class);
                    // getCode() is dereferenced, so a reply with no code throws
                    // NullPointerException; the catch treats that like malformed JSON and the code
                    // falls through to the error toast.
                    if (messageBean.getCode().equals("200") && messageBean.getList() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setList(messageBean.getList());
                            }
                        });
                        // Returning skips the failure toast that every other outcome of onResponse
                        // reaches.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RxToast.error("通知消息获取失败");
                    }
                });
            }
        });
    }

    /**
     * The server lists the newest notice last; it is shown at the top here.
     */
    private void setList(List<MessageBean.ListBean> list) {
        // Copying keeps the reverse from changing the caller's list, which may be the bean's own.
        // Example: server order [a, b, c] becomes [c, b, a], so c is row 0.
        messageList = new ArrayList<>(list);
        Collections.reverse(messageList);
        // An empty list still gets an adapter, so any old rows are cleared to zero besides the
        // toast.
        if (messageList.isEmpty()) {
            RxToast.info("暂时没有通知消息");
        }
        listMessage.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return messageList.size();
            }

            @Override
            public Object getItem(int position) {
                return messageList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row position serves as the id; the bean's own id is not used.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused when ListView offers one and item_message is inflated
                // only otherwise; both text views are set on every call, so no stale text from a
                // reused row stays.
                if (v == null) {
                    v = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_message, parent, false);
                }
                MessageBean.ListBean listBean = messageList.get(position);
                ((TextView) v.findViewById(R.id.tv_title)).setText(listBean.getTitle());
                ((TextView) v.findViewById(R.id.tv_text)).setText(listBean.getText());
                return v;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press closes the screen; repeats from a held key go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
