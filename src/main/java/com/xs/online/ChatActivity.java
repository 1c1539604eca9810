/*
 * Runs a chat room over a WebSocket: onCreate loads the cached user and server settings, attaches
 * the list adapter, checks for a speaking ban and then opens the socket. Incoming text is parsed
 * as one ChatMsgBean or, failing that, as a JSON array of them. Any message whose sender id
 * differs from the user's is set to type 0 so it is drawn on the left, and changes to the shared
 * list are posted to the UI thread. onViewClicked validates and sends input, then starts a
 * five-second countdown that feeds handler before re-enabling the send button. onDestroy closes
 * the socket through closeConnect.
 */
package com.xs.online;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.makeramen.roundedimageview.RoundedImageView;
import com.xs.online.bean.ChatMsgBean;
import com.xs.online.bean.UserDataBean;
import com.xs.online.bean.XsUrlBean;
import com.xs.online.ui.AlwaysMarqueeTextView;
import com.xs.online.utils.ACache;
import com.xs.online.utils.JWebSocketClient;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.java_websocket.handshake.ServerHandshake;

public class ChatActivity extends BaseActivity {
    TextView btnSendChat;
    /**
     * Backing list for MyAdapter. It is changed only on the UI thread, either in runOnUiThread
     * blocks or in the click handler, so getView reads a stable list.
     */
    List<ChatMsgBean> chatMsgBeanList;
    EditText etChat;
    ImageView ivBase;
    ImageView ivState;
    /**
     * Created in initWebSocket during onCreate and set back to null by closeConnect in onDestroy.
     */
    JWebSocketClient client;
    ListView listChat;
    Dialog mDialog;
    MyAdapter myAdapter;
    AlwaysMarqueeTextView tvGg;
    /**
     * Read from the ACache entry under MySatatic.ACache_User. Its id decides which incoming
     * messages count as the user's own, and its fields fill outgoing messages.
     */
    UserDataBean.UserBean userBean;
    /**
     * Supplies the chat host and port used to build the socket URI.
     */
    XsUrlBean.XsBean xsBean;

    /** Long-pressing an avatar puts an "@nickname" mention into the input box. */
    class NicknameLongClickListener implements View.OnLongClickListener {
        private final ChatMsgBean chatMsgBean;

        NicknameLongClickListener(ChatMsgBean chatMsgBean) {
            this.chatMsgBean = chatMsgBean;
        }

        public boolean onLongClick(View v) {
            ChatActivity.this.etChat.setText("@" + this.chatMsgBean.getNickname() + "：");
            ChatActivity.this.etChat.setSelection(ChatActivity.this.etChat.getText().length());
            ChatActivity.this.etChat.requestFocus();
            return true;
        }
    }

    /**
     * Positions map directly onto chatMsgBeanList indices, and item ids are the positions
     * themselves.
     */
    class MyAdapter extends BaseAdapter {
        MyAdapter() {
        }

        public int getCount() {
            return ChatActivity.this.chatMsgBeanList.size();
        }

        public Object getItem(int position) {
            return ChatActivity.this.chatMsgBeanList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A fresh row is inflated on every call and convertView is not used. Type 0 (other users)
         * gets the left layout and any other type gets the right one. For the badge, vip 0 and 1
         * have their own images, while any other value, such as 2 or -1, shows the third badge and
         * a red nickname.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            ChatMsgBean chatMsgBean = ChatActivity.this.chatMsgBeanList.get(position);
            if (chatMsgBean.getType() == 0) {
                row = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_left, null);
            } else {
                row = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_right, null);
            }
            ViewHolder viewHolder = new ViewHolder(row);
            TextView tv_time = viewHolder.tv_time;
            ImageView iv_vip = viewHolder.iv_vip;
            TextView tv_nickname = viewHolder.tv_nickname;
            TextView tv_message = viewHolder.tv_message;
            RoundedImageView iv_icon = viewHolder.iv_icon;
            tv_time.setText(chatMsgBean.getTime());
            tv_nickname.setText(chatMsgBean.getNickname());
            tv_message.setText(chatMsgBean.getMessage());
            if (chatMsgBean.getVip() == 0) {
                iv_vip.setImageResource(R.drawable.ic_vip_v0);
            } else if (chatMsgBean.getVip() == 1) {
                iv_vip.setImageResource(R.drawable.ic_vip_v1);
            } else {
                tv_nickname.setTextColor(Color.RED);
                iv_vip.setImageResource(R.drawable.ic_vip_v2);
            }
            // The avatar URL is MySatatic.getIcon followed by the sender id and ".png", so id 42
            // gives getIcon + "42.png". The same error_icon drawable is shown while loading, on
            // failure and for a null model.
            Glide.with(ChatActivity.this).load(MySatatic.getIcon + chatMsgBean.getId() + ".png").error(R.drawable.error_icon).placeholder(R.drawable.error_icon).fallback(R.drawable.error_icon).into(iv_icon);
            // Each row gets its own listener bound to that row's message, so a long press mentions
            // the right sender.
            iv_icon.setOnLongClickListener(new NicknameLongClickListener(chatMsgBean));
            return row;
        }

        /**
         * Looks up the five child views of one inflated row. A new holder is built for every row.
         */
        class ViewHolder {
            public View rootView;
            public RoundedImageView iv_icon;
            public TextView tv_nickname;
            public ImageView iv_vip;
            public TextView tv_time;
            public TextView tv_message;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.iv_icon = rootView.findViewById(R.id.iv_icon);
                this.tv_nickname = rootView.findViewById(R.id.tv_nickname);
                this.iv_vip = rootView.findViewById(R.id.iv_vip);
                this.tv_time = rootView.findViewById(R.id.tv_time);
                this.tv_message = rootView.findViewById(R.id.tv_message);
            }
        }
    }

    /**
     * Order matters here. ButterKnife.bind must run before the bound views are touched. userBean
     * must be loaded before the ban check and before initWebSocket, whose callbacks compare ids
     * against it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context.getColor exists only from API 23 (M); older versions fall back to
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        this.userBean = new Gson().fromJson(ACache.get(this).getAsString(MySatatic.ACache_User), UserDataBean.UserBean.class);
        this.xsBean = getXsBean();
        this.chatMsgBeanList = new ArrayList();
        this.myAdapter = new MyAdapter();
        this.listChat.setAdapter(this.myAdapter);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // If the parsed ban end lies in the future, sending is disabled and the input shows
            // the ban end time. A null user, a null value or a value not matching yyyy-MM-dd
            // HH:mm:ss throws; the exception is caught and printed, and sending stays enabled.
            if (dateFormat.parse((String) this.userBean.getBan_speak_time()).getTime() > System.currentTimeMillis()) {
                this.btnSendChat.setEnabled(false);
                this.etChat.setText("禁言到" + this.userBean.getBan_speak_time());
                this.btnSendChat.setText("禁言中");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed notice text for the scrolling banner.
        this.tvGg.setText("请大家注意文明用语，维护开黑大厅良好秩序，大厅内禁止宣群，发布广告，发布违反国家法律法规内容，管理员24小时在线巡查，发现禁言-封号-封设备ID处理，请大家遵守规则~");
        // Set before initWebSocket, so RxToast has a context before any socket callback, such as
        // onError, calls it.
        RxToast.setContext(this);
        initWebSocket();
    }

    private void initWebSocket() {
        this.client = new JWebSocketClient(URI.create("ws://" + this.xsBean.getChat_url() + ":" + this.xsBean.getChat_port() + "/")) {
            // Socket callbacks arrive off the UI thread, so each list change is posted with
            // runOnUiThread. If Gson throws on the payload, for example because it is a JSON
            // array, the catch below retries it as an array.
            public void onMessage(String message) {
                Log.e("JWebSClientService", message);
                try {
                    ChatMsgBean chatMsgBean = new Gson().fromJson(message, ChatMsgBean.class);
                    // The user's own echoed messages keep the type sent in the payload; all other
                    // senders get type 0.
                    if (chatMsgBean.getId() != ChatActivity.this.userBean.getId()) {
                        chatMsgBean.setType(0);
                    }
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ChatActivity.this.chatMsgBeanList.add(chatMsgBean);
                            ChatActivity.this.myAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Not a single message: try it as a batch (history) of messages
                    try {
                        // The whole array is parsed before anything is posted, so one bad element
                        // makes the inner catch drop the entire batch.
                        JsonArray jsonArray = new JsonParser().parse(message).getAsJsonArray();
                        Gson gson = new Gson();
                        final List<ChatMsgBean> batch = new ArrayList();
                        Iterator<JsonElement> it = jsonArray.iterator();
                        while (it.hasNext()) {
                            ChatMsgBean chatMsgBean = gson.fromJson(it.next(), ChatMsgBean.class);
                            if (chatMsgBean.getId() != ChatActivity.this.userBean.getId()) {
                                chatMsgBean.setType(0);
                            }
                            batch.add(chatMsgBean);
                        }
                        ChatActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                ChatActivity.this.chatMsgBeanList.addAll(batch);
                                ChatActivity.this.myAdapter.notifyDataSetChanged();
                                // A batch, unlike a single message, also scrolls the list to its
                                // last row.
                                ChatActivity.this.listChat.setSelection(ChatActivity.this.myAdapter.getCount() - 1);
                            }
                        });
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }

            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
            }

            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
            }

            public void onError(Exception ex) {
                super.onError(ex);
                // Any socket error shows a connection-failure toast after the base handling runs.
                RxToast.error("网络错误，连接服务器失败");
            }
        };
        this.client.connect();
    }

    /**
     * Receives clicks from the three views wired in ChatActivity_ViewBinding and dispatches on the
     * view id.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_send_chat:
                // Input is checked in three steps: empty text is rejected; more than 50 characters
                // is rejected (51 fails, 50 passes); and a socket that is not open is rejected.
                if (this.etChat.getText().toString().isEmpty()) {
                    RxToast.info("输入不能为空");
                    return;
                } else if (this.etChat.getText().length() > 50) {
                    RxToast.info("输入内容过长");
                    return;
                } else if (!this.client.isOpen()) {
                    RxToast.info("网络异常，连接服务器失败");
                    return;
                } else {
                    String date = new SimpleDateFormat("HH:mm:ss").format(new Date());
                    // The outgoing message has type 1 (right-hand layout) and only a HH:mm:ss
                    // time. It is not added to the list here, so it appears only if the server
                    // sends it back through onMessage.
                    String msg = new Gson().toJson(new ChatMsgBean(this.userBean.getId(), this.userBean.getNickname(), this.userBean.getVip(), date, this.etChat.getText().toString(), 1));
                    this.client.send(msg);
                    this.etChat.setText("");
                    // Disabled at once, so no second send can start while the countdown runs.
                    this.btnSendChat.setEnabled(false);
                    // At most one message is dropped per send. A list of 31 shrinks to 30; a list
                    // of 30 is left alone.
                    if (this.chatMsgBeanList.size() > 30) {
                        this.chatMsgBeanList.remove(0);
                    }
                    // Countdown before the send button is enabled again
                    new Thread(new Runnable() {
                        public void run() {
                            // Posts 5, 4, 3, 2, 1 to handler one second apart. About five seconds
                            // after the send, the label and the enabled state are restored on the
                            // UI thread.
                            for (int i = 5; i > 0; i--) {
                                // A new Message is made for each tick because a Message cannot be
                                // reused once it has been sent. Its what field carries the seconds
                                // left.
                                Message message = new Message();
                                message.what = i;
                                ChatActivity.this.handler.sendMessage(message);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            ChatActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    ChatActivity.this.btnSendChat.setText("发送");
                                    ChatActivity.this.btnSendChat.setEnabled(true);
                                }
                            });
                        }
                    }).start();
                    return;
                }
            case R.id.iv_base:
                finish();
                return;
            case R.id.iv_state:
                showStateDialog();
                return;
            default:
                return;
        }
    }

    /**
     * The dialog reports the address of the tun0 interface. A non-empty address shows in green as
     * connected; otherwise the layout's default text stays. Refresh re-reads the address and
     * toasts. Copy acts only on a non-empty address, does nothing for an empty string and shows an
     * error toast for null.
     */
    public void showStateDialog() {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.TransparentDialog).create();
            View item = LayoutInflater.from(this).inflate(R.layout.item_state_dialog, null, false);
            dialog.setView(item);
            final TextView tv_state = item.findViewById(R.id.tv_state);
            final TextView tv_ip = item.findViewById(R.id.tv_ip);
            ImageView iv_ref = item.findViewById(R.id.iv_ref);
            ImageView iv_copy = item.findViewById(R.id.iv_copy);
            Button btn = item.findViewById(R.id.btn_confirm);
            String ip = getIpAddress("tun0");
            if (!(ip == null || ip.isEmpty())) {
                tv_ip.setText(ip);
                tv_ip.setTextColor(Color.GREEN);
                tv_state.setText("已连接");
                tv_state.setTextColor(Color.GREEN);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            iv_ref.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String ip = BaseActivity.getIpAddress("tun0");
                    if (ip != null) {
                        if (!ip.isEmpty()) {
                            tv_ip.setText(ip);
                            tv_ip.setTextColor(Color.GREEN);
                            tv_state.setText("已连接");
                            tv_state.setTextColor(Color.GREEN);
                        } else {
                            tv_ip.setText("未连接服务器");
                            tv_ip.setTextColor(Color.WHITE);
                            tv_state.setText("未连接服务器");
                            tv_state.setTextColor(Color.WHITE);
                        }
                    } else {
                        tv_ip.setText("未连接服务器");
                        tv_ip.setTextColor(Color.WHITE);
                        tv_state.setText("未连接服务器");
                        tv_state.setTextColor(Color.WHITE);
                    }
                    RxToast.success("刷新完成");
                }
            });
            iv_copy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String ip = BaseActivity.getIpAddress("tun0");
                    if (ip != null) {
                        if (!ip.isEmpty()) {
                            ChatActivity.this.copyText(ip, ChatActivity.this);
                            RxToast.success("复制成功:IP为" + ip);
                            return;
                        }
                        return;
                    }
                    RxToast.error("未连接服务器，无法复制");
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Any exception while building the dialog is printed and shown as a failure toast
            // instead of propagating.
            e.printStackTrace();
            RxToast.error("开启状态界面失败");
        }
    }

    private void closeConnect() {
        try {
            if (this.client != null) {
                this.client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so client ends up null even when close throws.
            this.client = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Closes the socket as the activity is destroyed.
        closeConnect();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK event (repeat count 0) finishes the activity and is consumed. Held
        // repeats and all other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return true;
    }

    /**
     * Built during construction on the main thread, so it uses the main looper and handleMessage
     * may update btnSendChat. A tick with what = 3 shows "3" followed by the seconds-remaining
     * text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ChatActivity.this.btnSendChat.setText(String.valueOf(msg.what) + "秒后才能发送");
        }
    };
}
