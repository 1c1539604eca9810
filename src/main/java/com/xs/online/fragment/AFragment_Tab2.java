/*
 * Drives one tab of a VPN connect screen: a button that starts or stops the VPN through inherited
 * VPN calls, a chronometer of connected time, a repeating ping readout and the chosen server name.
 * Clicks go to onViewClicked, which checks the cached user and server, opens the game or server
 * picker, and calls stopVpn and startVpn. VPN status callbacks post codes 1 to 8 to handler, which
 * updates the views. Most methods act only when the shared SelectView equals 2, and ConnectState
 * records whether a connection is up. Ping results come from a background loop started by getPing
 * and reach the screen through pingHandler, while reconnectLabelHandler relabels the button 2.1 s
 * after a drop.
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

/**
 * Acts as its own chronometer tick listener and VPN status listener; both are registered in
 * onCreateView.
 */
public class AFragment_Tab2 extends AFragment_Abstract implements Chronometer.OnChronometerTickListener, VpnFragment.VPNStatusListener {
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
    ACache aCache;


    /**
     * Reloaded from ACache under ACache_select_Server2 by initView and startVpn; null until a
     * server has been picked.
     */
    ServerDataBean.ServerBean serverBean;//选择的服务器
    /**
     * Rotation from R.anim.rotate with a linear interpolator, so the spin keeps a constant speed;
     * started on connect and cleared by handler cases 2 and 6.
     */
    private Animation animation;

    /**
     * Returned by ButterKnife.bind; onDestroy calls unbind, after which every bound view field is
     * null.
     */
    Unbinder unbinder;
    /**
     * Stop signal for the ping loops, read by every running loop; getPing sets it to true again.
     */
    volatile boolean pinging = true;
    /**
     * Number of the newest ping loop; an older loop ends when a newer one has started.
     */
    volatile int pingRun;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_a_tab2, container, false);
        // Binding must come first, because every bound view field is null until this call and the
        // next lines use chTime.
        unbinder = ButterKnife.bind(this, view);
        RxToast.setContext(getContext());
        // Registers this fragment for the VPN status callbacks below.
        addVPNStatusListener(this);
        aCache = ACache.get(getContext());
        chTime.setOnChronometerTickListener(this);
        //设置动画效果
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        animation.setInterpolator(new LinearInterpolator());
        //加载页面
        initView();
        return view;
    }

    private void initView() {
        // Server state is loaded only for this tab's selection; otherwise the server label keeps
        // its previous text.
        if (SelectView != 2) {
            return;
        }
        serverBean = (ServerDataBean.ServerBean) aCache.getAsObject(MySatatic.ACache_select_Server2);
        if (serverBean != null) {
            tvServerName.setText(serverBean.getName());
        }
    }


    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_connect:
                // The cached user is a JSON string; null means nobody has logged in, so
                // LoginActivity opens with a 'please log in first' toast.
                String userString = aCache.getAsString(MySatatic.ACache_User);
                if (userString == null) {
                    startActivity(new Intent(getContext(), LoginActivity.class));//跳转登录页
                    RxToast.info("请先登录噢~");
                } else {
                    try {
                        // Parsed only to check that the cached JSON is well formed; a syntax error
                        // sends the user to log in again and ends the click.
                        UserDataBean.UserBean userBean = new Gson().fromJson(userString, UserDataBean.UserBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        startActivity(new Intent(getContext(), LoginActivity.class));//跳转登录页
                        RxToast.info("用户信息获取失败，请先登录噢~");
                        return;
                    }

                    // A missing server, or one with an empty name, stops the click here before any
                    // VPN call.
                    if ((serverBean == null) || serverBean.getName().isEmpty()) {
                        RxToast.info("请先选择服务器");
                        return;
                    }
                    //尝试连接-关闭VPN
                    String connectStateString = btnConnect.getText().toString();
                    // The button label is the connection state: 'one-tap accelerate' or
                    // 'reconnect' start a connection, 'disconnect' tears it down, and any other
                    // label, such as the one handler case 7 sets, does nothing.
                    if (connectStateString.equals("一键加速") || connectStateString.equals("重新连接")) {
                        //前往选则游戏
                        Intent intent = new Intent(getContext(), GameSelectActivity.class);
                        Bundle bundle = new Bundle();
                        // GameSelectActivity receives game_type 2 inside a bundle stored under the
                        // key 'game'.
                        bundle.putInt("game_type", 2);
                        intent.putExtra("game", bundle);
                        startActivity(intent);
                        //连接服务器
                        stopVpn();//关闭连接
                        // Connecting runs on a new thread that sleeps 1 s after stopVpn before
                        // calling startVpn; ConnectState and SelectView are set just before
                        // connecting, so the status callbacks that follow are handled by this tab.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    pinging = true;
                                    Thread.sleep(1000);
                                    ConnectState = 1;
                                    SelectView = 2;
                                    startVpn();

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // The ring keeps spinning until handler case 2 or 6 clears it.
                        ivCircle.startAnimation(animation);//开启动画
                    } else if (connectStateString.equals("断开连接")) {
                        stopVpn();//关闭连接
                        // Until the delayed message arrives the label still reads 'disconnect', so
                        // a click in those 2.1 s repeats the disconnect.
                        reconnectLabelHandler.sendMessageDelayed(new Message(), 2100);//2.1秒后显示重新连接
                        tvConnectState.setText("连接断开");
                        rlIp.setVisibility(View.GONE);//隐藏IP
                        // Setting the base to now before stopping leaves the chronometer showing
                        // 00:00.
                        chTime.setBase(SystemClock.elapsedRealtime());
                        chTime.stop();
                        tvLose.setText("— —");
                        // The ping loop sees this on its next check, at most about 5 s later.
                        pinging = false;
                        tvDelay.setText("— —");//设置延迟
                        // ConnectState 0 unlocks server selection in the rl_server branch.
                        ConnectState = 0;
                    }
                }


                break;
            case R.id.rl_server:
                // While ConnectState is 1 the server cannot be changed; the user has to disconnect
                // first.
                if (ConnectState == 1) {
                    RxToast.error("与服务器断开后再选择节点噢~");
                } else {
                    // SelectView 2 marks this tab as the owner of the server choice;
                    // ServerActivity gets state 2 inside a bundle under the key 'data'.
                    SelectView = 2;
                    Bundle bundleServer = new Bundle();
                    bundleServer.putInt("state", 2);
                    Intent intentServer = new Intent(getContext(), ServerActivity.class);
                    intentServer.putExtra("data", bundleServer);
                    startActivity(intentServer);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the server name when returning from ServerActivity.
        initView();
    }

    /**
     * 连接vpn
     */
    public void startVpn() {
        try {
            // Re-read from the cache so that a selection saved in ServerActivity is the one
            // connected.
            serverBean = (ServerDataBean.ServerBean) aCache.getAsObject(MySatatic.ACache_select_Server2);

            Log.e("ceshi", "serverBean: " + serverBean.getName());
            // Order matters: the profile is loaded from the server's line data, then renamed to
            // the app name and given the server's username and password, and only then connected.
            loadVpnProfile(serverBean.getLine_data());
            getVpnProfile().mName = getResources().getString(R.string.app_name);
            setAccountAndPassword(serverBean.getUsername(), serverBean.getPassword());
            connectVpn();
        } catch (Exception e) {
            e.printStackTrace();
            // A missing server or a profile that fails to load shows as a closed connection.
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * 计时超过一小时后重新计时
     */
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        if (SelectView != 2) {
            return;
        }
        // 3,600,000 ms is one hour; at 1:00:00.5 after the base, the base moves to now and the
        // display restarts at 00:00.
        if (SystemClock.elapsedRealtime() - chTime.getBase() > 3600000) {
            chTime.stop();
            chTime.setBase(SystemClock.elapsedRealtime());
            chTime.start();
        }
    }

    //Vpn监听相关-连接开始
    @Override
    public void onConnectStart() {
        if (SelectView != 2) {
            return;
        }
        // Each status callback only posts a code to handler; the views change in handleMessage.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    //Vpn监听相关-连接成功
    @Override
    public void onConnected() {
        // Unlike the other callbacks, this one still posts when another tab is selected, and code
        // 2 resets this tab's views to idle.
        if (SelectView != 2) {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
            return;
        }
        Message message = new Message();
        message.what = 3;
        handler.sendMessage(message);
    }

    //VPN监听相关-暂停
    @Override
    public void onPaused() {
        if (SelectView != 2) {
            return;
        }
        Message message = new Message();
        message.what = 4;
        handler.sendMessage(message);
    }

    //VPN监听相关-无网络
    @Override
    public void onNoNetwork() {
        if (SelectView != 2) {
            return;
        }
        Message message = new Message();
        message.what = 5;
        handler.sendMessage(message);
    }

    //VPN监听相关-断开连接
    @Override
    public void onConnectClose() {
        if (SelectView != 2) {
            return;
        }
        Message message = new Message();
        message.what = 6;
        handler.sendMessage(message);
    }

    //VPN监听相关-验证失败
    @Override
    public void onAuthFailed() {
        if (SelectView != 2) {
            return;
        }
        Message message = new Message();
        message.what = 7;
        handler.sendMessage(message);
    }

    //VPN监听相关-未知错误
    @Override
    public void onUnknown() {
        if (SelectView != 2) {
            return;
        }
        Message message = new Message();
        message.what = 8;
        handler.sendMessage(message);
    }

    /**
     * Maps the status codes (1 start, 2 connected elsewhere, 3 connected here, 4 paused, 5 no
     * network, 6 closed, 7 auth failed, 8 unknown) to view updates; each case catches exceptions,
     * so a message that arrives after unbind, when the views are null, is only logged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        btnConnect.setText("断开连接");
                        // Starts a new ping thread each time connecting begins. An earlier loop
                        // still running ends on its next pass.
                        getPing(serverBean);//获取延迟定时器
                        tvConnectState.setText("正在连接");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        btnConnect.setText("一键加速");
                        tvConnectState.setText("等待连接");
                        rlIp.setVisibility(View.GONE);//隐藏IP
                        chTime.setBase(SystemClock.elapsedRealtime());
                        chTime.stop();
                        tvLose.setText("— —");
                        pinging = false;
                        tvDelay.setText("— —");//设置延迟
                        // ConnectState stays 1 here, so server selection stays locked while the
                        // connection made elsewhere is up.
                        ConnectState = 1;
                        ivCircle.clearAnimation();//关闭动画
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        btnConnect.setText("断开连接");
                        tvConnectState.withNumber(100).start();
                        RxToast.success("加速成功，赶快上游戏试试吧~");

                        // The chronometer counts from the moment the connection succeeds, and
                        // onChronometerTick restarts it each hour.
                        chTime.setBase(SystemClock.elapsedRealtime());
                        chTime.start();
                        tvLose.setText("0%");//设置成0%
                        ConnectState = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        reconnectLabelHandler.sendMessageDelayed(new Message(), 2100);//2.1秒后显示重新连接
                        tvConnectState.setText("已暂停");
                        RxToast.info("连接已暂停");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        reconnectLabelHandler.sendMessageDelayed(new Message(), 2100);//2.1秒后显示重新连接
                        tvConnectState.setText("获取网络");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        reconnectLabelHandler.sendMessageDelayed(new Message(), 2100);//2.1秒后显示重新连接
                        tvConnectState.setText("连接断开");
                        RxToast.error("连接断开");
                        rlIp.setVisibility(View.GONE);//隐藏IP
                        chTime.setBase(SystemClock.elapsedRealtime());
                        chTime.stop();
                        tvLose.setText("— —");
                        pinging = false;
                        tvDelay.setText("— —");//设置延迟
                        ConnectState = 0;
                        ivCircle.clearAnimation();//关闭动画
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        // This label matches no branch in onViewClicked, so connect-button clicks
                        // have no VPN effect until another status changes the label.
                        btnConnect.setText("验证身份");
                        tvConnectState.setText("验证身份");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 8:
                    try {
                        reconnectLabelHandler.sendMessageDelayed(new Message(), 2100);//2.1秒后显示重新连接
                        tvConnectState.setText("未知错误");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Sets the label that onViewClicked reads as a request to connect again.
     */
    Handler reconnectLabelHandler = new Handler() {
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
     * Shows each ping text built by the loop in getPing, for example '35ms', in tvDelay.
     */
    Handler pingHandler = new Handler() {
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


    /**
     * 获取延迟
     *
     * @param serverBean 选择的服务器
     */
    public void getPing(ServerDataBean.ServerBean serverBean) {
        if (SelectView != 2) {
            return;
        }
        //获取Ping值
        PingNetEntity pingNetEntity = new PingNetEntity(serverBean.getPing_ip(), 2, 5, new StringBuffer());
        // Incrementing pingRun retires older loops: with loops 1 and 2 running, the call that
        // starts loop 3 makes both see run != pingRun on their next pass, so they break.
        final int run = ++pingRun;
        // Clears a stop set earlier, so the new loop can run.
        pinging = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exceptions are logged and the loop continues. Only pinging set to false or a newer loop
                // ends it.
                while (true) {
                    try {
                        if (pinging && run == pingRun) {
                            Message message = new Message();
                            message.obj = PingNet.ping(pingNetEntity).getPingTime() + "ms";
                            pingHandler.sendMessage(message);

                            // Five seconds pass between pings; the stop checks run only after this
                            // sleep, so a loop can outlast a stop by up to that long.
                            Thread.sleep(5000);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the VPN and the ping loop, then unbind nulls every bound view field.
        stopVpn();
        pinging = false;
        unbinder.unbind();
    }


    @Override
    public Intent getJumpIntent() {

        // If getContext fails, the exception is logged and an intent with no target class is
        // returned.
        Intent intent = new Intent();
        try {
            intent.setClassName(getContext().getPackageName(), MainActivity.class.getName());
            // SINGLE_TOP reuses a MainActivity already at the top of the task instead of starting
            // another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }
}
