/*
 * Runs the online-play screen, which connects to and disconnects from a server over a VPN. The
 * connect button reads the cached user JSON and the selected server, then opens the game-select
 * screen. After a one-second pause a worker thread calls startVpn, which connects using the cached
 * server profile. VPN status callbacks post numbered messages 1 to 8 to handler, which updates the
 * button label, state text, IP row, timer and ping display. reconnectLabelHandler changes the
 * button label after a 2100 ms delay, and the ping loop in getPing posts a latency string to
 * pingHandler once a second. All of these paths share serverBean, pinging, pingRun and the
 * inherited ConnectState and SelectView.
 */
package com.xs.online.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xs.online.GameSelectActivity;
import com.xs.online.LoginActivity;
import com.xs.online.MainActivity;
import com.xs.online.R;
import com.xs.online.ServerActivity;
import com.xs.online.bean.PingNetEntity;
import com.xs.online.bean.ServerDataBean;
import com.xs.online.bean.UserDataBean;
import com.xs.online.ui.RiseNumberTextView;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.PingNet;
import com.xs.online.utils.RxToast;

import de.blinkt.openvpn.base.VpnFragment;

public class AFragment_Tab1 extends AFragment_Abstract implements Chronometer.OnChronometerTickListener, VpnFragment.VPNStatusListener {


    /**
     * The view fields are set by AFragment_Tab1_ViewBinding and set back to null by its unbind.
     * After that, any view call in the handlers throws, and their try blocks catch the exception.
     */
    Button btnConnect;
    ImageView ivCircle;
    RiseNumberTextView tvConnectState;
    TextView onlineIp;
    ImageView onlineCopy;
    RelativeLayout rlIp;
    RelativeLayout rlServer;
    Chronometer chTime;
    TextView tvDelay;
    TextView tvLose;
    TextView tvServerName;
    Unbinder unbinder;
    ACache aCache;
    private Animation animation;
    /**
     * The selected server, read from the ACache key ACache_select_Server1 by initView and
     * startVpn. It is null when nothing is cached, and onViewClicked and getPing both depend on
     * it.
     */
    ServerDataBean.ServerBean serverBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_a_tab1, container, false);
        //绑定framgent
        unbinder = ButterKnife.bind(this, view);
        // RxToast keeps a static context, so it is set here before any toast in this fragment is
        // shown.
        RxToast.setContext(getContext());
        // Registers this fragment for the VPNStatusListener callbacks below, each of which posts a
        // message to handler.
        addVPNStatusListener(this);
        aCache = ACache.get(getContext());
        // Lets onChronometerTick restart the timer once it passes one hour.
        chTime.setOnChronometerTickListener(this);
        //获取Animation对象
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        // A linear interpolator makes the rotate animation turn at a constant speed instead of
        // easing in and out.
        animation.setInterpolator(new LinearInterpolator());
        // initView reads aCache and tvServerName, so it has to run after both are set above.
        initView();

        return view;
    }

    private void initView() {
        // Only the view with SelectView equal to 1 loads the server. The same check guards the
        // status callbacks and getPing.
        if (SelectView != 1) {
            return;
        }
        ServerDataBean.ServerBean serverBeanSelect1 = (ServerDataBean.ServerBean) aCache.getAsObject(MySatatic.ACache_select_Server1);
        // serverBean is overwritten even when the cache is empty, which clears any earlier
        // selection. The label keeps its old text in that case.
        serverBean = serverBeanSelect1;
        if (serverBeanSelect1 != null) {
            tvServerName.setText(serverBeanSelect1.getName());
        }
    }

    /**
     * Click handler for btn_connect, online_copy and rl_server, wired by the ButterKnife binding.
     * The connect action is chosen by the button's current label, so the labels set in handler and
     * reconnectLabelHandler must match the strings compared here.
     */
    public void onViewClicked(View view) {
        String s;
        switch (view.getId()) {
            case R.id.btn_connect:
                // A missing user string means no login, so the else branch opens LoginActivity.
                String accountStr = aCache.getAsString(MySatatic.ACache_User);
                if (accountStr != null) {
                    UserDataBean.UserBean userBean;
                    try {
                        // A malformed cached JSON string throws JsonSyntaxException, and the catch
                        // sends the user back to login.
                        userBean = new Gson().fromJson(accountStr, UserDataBean.UserBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        RxToast.info("用户信息获取失败，请先登录噢~");
                        return;
                    }
                    // A server with an empty name counts the same as no server at all.
                    if (serverBean == null || serverBean.getName().isEmpty()) {
                        RxToast.info("请先选择服务器");
                        return;
                    }
                    s = btnConnect.getText().toString();
                    if (s.equals("开始联机") || s.equals("重新连接")) {
                        // Game type 1 is put in a bundle under "game" for GameSelectActivity.
                        Intent intent = new Intent(getContext(), GameSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("game_type", 1);
                        intent.putExtra("game", bundle);
                        startActivity(intent);
                        // Any current connection is stopped before the worker thread restarts it.
                        stopVpn();
                        // The worker waits 1000 ms, sets ConnectState and SelectView to 1, then
                        // calls startVpn off the main thread. If startVpn fails it reports through
                        // handler message 6.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    pinging = true;
                                    Thread.sleep(1000);
                                    ConnectState = 1;
                                    SelectView = 1;
                                    startVpn();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // The spinner starts at once and stops only in handler cases 2 and 6.
                        ivCircle.startAnimation(animation);
                    } else if (s.equals("断开连接")) {
                        stopVpn();
                        // After 2100 ms, reconnectLabelHandler relabels the button "重新连接", which routes the
                        // next click back into the connect branch.
                        reconnectLabelHandler.sendMessageDelayed(new Message(), 2100);
                        tvConnectState.setText("连接断开");
                        // Moving the base to now and then stopping leaves the timer showing 00:00.
                        chTime.setBase(SystemClock.elapsedRealtime());
                        chTime.stop();
                        tvLose.setText("— —");
                        // Setting pinging to false ends the ping loop on its next pass.
                        pinging = false;
                        tvDelay.setText("— —");
                        ConnectState = 0;
                    }
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    RxToast.info("请先登录噢~");
                    return;
                }
                break;
            case R.id.online_copy:
                // The shared text contains the app name, the server name and the IP shown in
                // onlineIp. The same text is copied and then shared.
                s = "我在" + getString(R.string.app_name) + "的"
                        + this.serverBean.getName() + "，联机IP是：" + onlineIp.getText().toString();
                copyText(s, getContext());
                shareText(s, "分享IP");
                break;
            case R.id.rl_server:
                // The server cannot be changed while ConnectState is 1.
                if (ConnectState == 1) {
                    RxToast.error("与服务器断开后再选择服务器噢~");
                    return;
                } else {
                    SelectView = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("state", 1);
                    Intent intent = new Intent(getContext(), ServerActivity.class);
                    intent.putExtra("data", bundle);
                    startActivity(intent);

                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cache, so a server picked in ServerActivity appears when the user comes
        // back.
        initView();
    }

    /**
     * Reloads the selection from the cache rather than using the field, then loads its profile,
     * sets its credentials and connects. Any failure, including a missing selection, shows as a
     * closed connection.
     */
    public void startVpn() {
        try {
            serverBean = (ServerDataBean.ServerBean) aCache.getAsObject(MySatatic.ACache_select_Server1);
            // A null selection throws here, and the catch turns that into message 6.
            Log.e("ceshi", "serverBean: " + serverBean.getLine_data());
            loadVpnProfile(serverBean.getLine_data());
            // The VPN profile is named after the app, replacing the name loaded from the line
            // data.
            getVpnProfile().mName = getResources().getString(R.string.app_name);
            setAccountAndPassword(serverBean.getUsername(), serverBean.getPassword());
            connectVpn();
        } catch (Exception exception) {
            exception.printStackTrace();
            // Message 6 follows the same UI path as onConnectClose.
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        if (SelectView != 1) {
            return;
        }
        //检测计时时长，超过一小时自动设为00：00
        if (SystemClock.elapsedRealtime() - chTime.getBase() > 60 * 60 * 1000) {
            chTime.stop();
            chTime.setBase(SystemClock.elapsedRealtime());
            chTime.start();
        }
    }

    //自定义handler进行任务处理
    Handler handler = new Handler() {
        // 重写handleMessage方法
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 1 connecting, 2 connected while SelectView is not 1, 3 connected, 4 paused, 5
            // no network, 6 closed or failed start, 7 authenticating, 8 unknown.
            switch (msg.what) {
                case 1:
                    try {
                        btnConnect.setText("断开连接");
                        // Starts a new ping loop for the current serverBean, and any older loop
                        // ends.
                        getPing(serverBean);
                        tvConnectState.setText("正在连接");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        btnConnect.setText("开始联机");
                        tvConnectState.setText("等待连接");
                        RxToast.error("连接断开");
                        rlIp.setVisibility(View.GONE);
                        chTime.setBase(SystemClock.elapsedRealtime());
                        chTime.stop();
                        tvLose.setText("— —");
                        pinging = false;
                        tvDelay.setText("— —");
                        ConnectState = 1;
                        ivCircle.clearAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        btnConnect.setText("断开连接");
                        tvConnectState.withNumber(100).start();
                        RxToast.success("成功连接服务器");
                        rlIp.setVisibility(View.VISIBLE);
                        // The shown IP is the address of the interface named tun0.
                        onlineIp.setText(getIpAddress("tun0"));
                        // The timer restarts from 00:00 on each connect.
                        chTime.setBase(SystemClock.elapsedRealtime());
                        chTime.start();
                        tvLose.setText("0%");
                        ConnectState = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        // Cases 4, 5, 6 and 8 leave the button label alone at first. After 2100 ms
                        // reconnectLabelHandler sets it to "重新连接".
                        reconnectLabelHandler.sendMessageDelayed(new Message(), 2100);
                        tvConnectState.setText("已暂停");
                        RxToast.info("连接已暂停");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        reconnectLabelHandler.sendMessageDelayed(new Message(), 2100);
                        tvConnectState.setText("获取网络");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        reconnectLabelHandler.sendMessageDelayed(new Message(), 2100);
                        tvConnectState.setText("连接断开");
                        RxToast.error("连接断开");
                        rlIp.setVisibility(View.GONE);
                        chTime.setBase(SystemClock.elapsedRealtime());
                        chTime.stop();
                        tvLose.setText("— —");
                        pinging = false;
                        tvDelay.setText("— —");
                        ConnectState = 0;
                        ivCircle.clearAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        // "验证身份" matches none of the labels onViewClicked compares, so clicks do
                        // nothing until another message changes the label.
                        btnConnect.setText("验证身份");
                        tvConnectState.setText("验证身份");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    try {
                        reconnectLabelHandler.sendMessageDelayed(new Message(), 2100);
                        tvConnectState.setText("未知错误");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The callbacks only post messages and never touch views, so view updates run on handler's
     * thread whichever thread the callback arrives on.
     */
    @Override
    public void onConnectStart() {
        if (SelectView != 1) {
            return;
        }
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public void onConnected() {
        // onConnected is the one callback that still reports when SelectView is not 1, posting 2
        // instead of 3.
        if (SelectView != 1) {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onPaused() {
        if (SelectView != 1) {
            return;
        }
        Message message = new Message();
        message.what = 4;
        handler.sendMessage(message);

    }

    @Override
    public void onNoNetwork() {
        if (SelectView != 1) {
            return;
        }
        Message message = new Message();
        message.what = 5;
        handler.sendMessage(message);

    }

    @Override
    public void onConnectClose() {
        if (SelectView != 1) {
            return;
        }
        Message message = new Message();
        message.what = 6;
        handler.sendMessage(message);

    }

    @Override
    public void onAuthFailed() {
        if (SelectView != 1) {
            return;
        }
        Message message = new Message();
        message.what = 7;
        handler.sendMessage(message);

    }

    @Override
    public void onUnknown() {
        if (SelectView != 1) {
            return;
        }
        Message message = new Message();
        message.what = 8;
        handler.sendMessage(message);

    }

    /**
     * Ignores the message contents: each delayed message sets the same label, so pending
     * duplicates are harmless.
     */
    Handler reconnectLabelHandler = new Handler() {
        // 重写handleMessage方法
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                btnConnect.setText("重新连接");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Starts a worker thread that pings the server's ping_ip once per second and posts the result,
     * e.g. "42ms", to pingHandler. It sets pinging to true, and the loop runs while pinging is true and
     * no newer loop has started.
     */
    public void getPing(ServerDataBean.ServerBean serverBean) {
        if (SelectView != 1) {
            return;
        }
        PingNetEntity pingNetEntity = new PingNetEntity(serverBean.getPing_ip(), 2, 5, new StringBuffer());
        // For example, the first call gets run = 1. A second call raises pingRun to 2, and the
        // first loop then sees 1 != 2 and exits.
        final int run = ++pingRun;
        pinging = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (pinging && run == pingRun) {
                            Message message = new Message();
                            // When the ping throws, the catch sits inside the loop, so the next
                            // pass starts without the one-second sleep.
                            message.obj = (PingNet.ping(pingNetEntity).getPingTime() + "ms");
                            pingHandler.sendMessage(message);
                            Thread.sleep(1000);
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Shared across threads, so volatile; it is written by the UI thread and the connect worker.
     */
    volatile boolean pinging = true;
    /**
     * Number of the newest ping loop; an older loop ends when a newer one has started.
     */
    volatile int pingRun;

    /**
     * Shows each latency string from the ping loop, such as "42ms", in tvDelay.
     */
    Handler pingHandler = new Handler() {
        // 重写handleMessage方法
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                tvDelay.setText(msg.obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ping loop is stopped and the VPN closed before the views are unbound. Unbinding
        // twice would throw IllegalStateException from AFragment_Tab1_ViewBinding.
        pinging = false;
        stopVpn();
        unbinder.unbind();
    }

    @Override
    public Intent getJumpIntent() {
        // Builds an intent for MainActivity with FLAG_ACTIVITY_SINGLE_TOP, so an instance already
        // at the top of the stack is reused. If getContext() is null, the catch returns the empty
        // intent.
        Intent intent = new Intent();
        try {
            intent.setClassName(getContext().getPackageName(), MainActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

}
