/*
 * Shows a splash screen with a rotating image, then decides which screen comes next. On create it
 * reads the cached user JSON, starts a request for link data that is cached for a day, and starts
 * a version check. The version callback either opens the update dialog, or, when no update is due
 * or the reply can't be parsed, tries an automatic login if the cached user JSON is non-null and
 * non-empty, and otherwise goes straight to the main screen. Every failed auto-login path removes
 * the cached user and token before moving on. A successful login caches the returned user and
 * token, then opens the main screen.
 */
package com.xs.online;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xs.online.bean.UserDataBean;
import com.xs.online.bean.VersionBean;
import com.xs.online.bean.XsUrlBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    @BindView(R.id.spaceship_image)
    ImageView spaceshipImage;

    /**
     * Filled from the cached JSON before login, then replaced by the server's user object when a
     * login reply arrives; UI-thread callbacks read it afterwards.
     */
    UserDataBean.UserBean userBean = null;
    /**
     * Assigned by the version reply and read by showDialog and its buttons, so the update dialog
     * is only opened after this has been set.
     */
    VersionBean.VersionsBean versions;
    ACache aCache;
    /**
     * Cached user JSON, read once in onCreate; null or empty means no auto-login, and every place
     * that continues the flow checks both cases.
     */
    String userJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //修改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {                                  //android6.0以后可直接使用getColor
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_welcome);
        // Views must be bound after setContentView and before spaceshipImage is animated, or the
        // field would still be null.
        ButterKnife.bind(this);

        //对图片进行旋转动画
        //1.定义动画 Anamation
        Animation anim = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.rotate_animation);
        //2.开启动画
        spaceshipImage.startAnimation(anim);

        // The cache has to be ready before the two requests below start, because their callbacks
        // write to it and remove entries from it.
        aCache = ACache.get(this);
        userJson = aCache.getAsString(MySatatic.ACache_User);
        aCache.getAsString(MySatatic.ACache_xs_Url);

        // Set before any request starts, so callbacks can already show toasts.
        RxToast.setContext(this);

        //发送获取下载链接的请求
        sendGetUrl();

        //判断版本更新
        UpDateVersion();
    }

    /**
     * Fetches link data on its own, apart from the version and login flow; its outcome never
     * changes which screen opens next, it only fills the cache entry or shows a warning.
     */
    private void sendGetUrl() {
        //获取xs链接数据
        getTools().sendGetRequest(MySatatic.getXsUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the UI thread, so this toast, like every toast below,
                // is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RxToast.error("获取链接信息失败，请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                XsUrlBean xsUrlBean = null;
                try {
                    xsUrlBean = new Gson().fromJson(result, XsUrlBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A parse failure leaves the bean null and ends in the same warning as a reply
                // whose code is not "200".
                if (xsUrlBean != null && "200".equals(xsUrlBean.getCode())) {
                    // Only the nested link object is stored, as JSON, with a lifetime of 86400
                    // seconds (24 × 60 × 60).
                    aCache.put(MySatatic.ACache_xs_Url, new Gson().toJson(xsUrlBean.getXs()), 86400);       //保存xs链接，有效期一天
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RxToast.error("获取链接信息失败，部分功能可能不可用");
                        }
                    });
                }
            }
        });
    }


    /**
     * Waits 500 ms on a worker thread, then switches to the UI thread to open MainActivity; the
     * sleep keeps this off the UI thread, so the splash animation keeps running meanwhile.
     */
    void startMain() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //睡眠0.5秒
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //跳转到主界面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e("test", "run: 1秒进入");
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                            finish();       //避免返回加载页
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Logs in again with the credentials in the cached user JSON. It chooses phone or email, posts
     * that with the password, and ends one of two ways: on a network error, an unknown account, a
     * changed password, an active ban or any exception while handling the reply, it clears the
     * session and calls startMain; on code 200 with no ban still in force, it caches the new user
     * and token and opens MainActivity.
     */
    public void sendLogin() {

        try {
            userBean = new Gson().fromJson(userJson, UserDataBean.UserBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // With unparseable cached JSON the method returns here, before any request is sent.
            return;
        }

        // A missing phone number selects email; for example, a cached user with phone null sends a
        // body holding only "email" and "password".
        int loginWay = (userBean.getPhone() == null) ? 2 : 1;       //1==手机号，2==邮箱，默认2;

        try {

            String url = MySatatic.login;

            JSONObject jsonObject = new JSONObject();


            //判断使用电话号还是邮箱登录
            if (loginWay == 1) {
                jsonObject.put("phone", userBean.getPhone());
            } else {
                jsonObject.put("email", userBean.getEmail());
            }
            jsonObject.put("password", userBean.getPassword());                     //设置密码属性

            //发送登录请求
            getTools().sendPostRequest(jsonObject, url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RxToast.error("自动登录失败，网络异常");

                            aCache.remove(MySatatic.ACache_User);
                            aCache.remove(MySatatic.ACache_Token);

                            startMain();        //失败自动跳转到main登录
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    //通过response获取请求获得的json数据
                    try {
                        String responseBodyString = response.body().string();
                        Log.e("test", "onResponse");
                        //创建gson
                        Gson gson = new Gson();
                        //解析json
                        UserDataBean userDataBean = gson.fromJson(responseBodyString, UserDataBean.class);
                        // The server's user replaces userBean before the code is checked, so the
                        // nickname and ban time used below come from the fresh reply.
                        userBean = userDataBean.getUser();

                        //判断code
                        if (userDataBean.getCode().equals("404") || userDataBean.getCode().equals("0")) {
                            // Code "404" is reported as a missing account and "0" as a changed
                            // password; both clear the session and fall back to the main screen.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RxToast.error(userDataBean.getCode().equals("404") ? "自动登录失败，您的账号不存在" : "自动登录失败，您的密码已更改");

                                    aCache.remove(MySatatic.ACache_User);
                                    aCache.remove(MySatatic.ACache_Token);

                                    startMain();        //失败自动跳转到main登录
                                }
                            });
                        } else if (userDataBean.getCode().equals("200")) {
                            //此时登录成功
                            Log.e("test", "run: 自动登录");
                            //克隆jsonstring并持久化
                            String loginUserJson = new Gson().toJson(userBean);

                            // The cast expects the ban time as a string; a null or unparsable
                            // value is handled by the catch below.
                            String banned_time = (String) userBean.getBanned_time();

                            //解析时间，检查是否被封号
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date date = sdf.parse(banned_time);
                                long time = date.getTime();
                                long now = System.currentTimeMillis();
                                // A ban time later than now means the ban is still active; for
                                // example, a value one day ahead gives time > now, and the method
                                // returns before caching anything.
                                if (time > now) {
                                    //说明被封禁
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RxToast.error("您的账号被封禁，解封时间为" + banned_time);

                                            aCache.remove(MySatatic.ACache_User);
                                            aCache.remove(MySatatic.ACache_Token);

                                            startMain();        //失败自动跳转到main登录
                                        }
                                    });
                                    return;
                                }
                            } catch (Exception e) {
                                //未设置封禁时间（null）或格式不符时不视为封禁
                                e.printStackTrace();
                            }


                            // Both entries are written on the callback thread before the UI
                            // runnable is posted, so they are stored before MainActivity is
                            // started.
                            aCache.put(MySatatic.ACache_User, loginUserJson);               //缓存用户信息
                            aCache.put(MySatatic.ACache_Token, userDataBean.getAuthorization());       //缓存用户token

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        //登录成功提示信息
                                        RxToast.success("登录成功，欢迎您" + userBean.getNickname());

                                        //打开主里面
                                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any failure while reading or parsing the reply, including a reply
                        // without the expected fields, ends the same way as a network failure.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    RxToast.error("自动登录失败，连接出现异常");

                                    aCache.remove(MySatatic.ACache_User);
                                    aCache.remove(MySatatic.ACache_Token);

                                    startMain();        //失败自动跳转到main登录
                                } catch (Exception fe) {
                                    fe.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building the JSON body or sending the request.
            e.printStackTrace();
        }

    }


    /**
     * Compares the server's version code with the installed one; this is where the splash flow
     * branches. The login-or-main choice is repeated in the catch block, so a malformed reply
     * still moves the user on.
     */
    public void UpDateVersion() {

        //获取版本更新数据
        getTools().sendGetRequest(MySatatic.getVersion, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RxToast.error("请求版本失败，网络出现异常");
                        // After a network failure the group-join dialog is shown instead, and its
                        // button continues to login or the main screen.
                        showDialogQq();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    VersionBean versionBean = new Gson().fromJson(result, VersionBean.class);
                    versions = versionBean.getVersions();
                    // For example, installed code 5 and server code 6 open the update dialog; an
                    // equal or lower server code skips it.
                    int versionCode = versions.getCode();
                    //获取当前应用的版本
                    if (getVersionCodeUtil(WelcomeActivity.this) < versionCode) {
                        //如果当前版本小于服务器的
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxToast.info("有新版本更新");
                                showDialog();
                            }
                        });
                    } else {
                        //否则不进行更新
                        if (userJson != null) {
                            if (!userJson.isEmpty()) {
                                sendLogin();
                            } else {
                                startMain();
                            }
                        } else {
                            startMain();
                        }
                    }
                } catch (Exception e) {
                    //捕获异常主要为json以及Gson的错误，不进行处理，继续登录或进入主界面
                    e.printStackTrace();
                    if (userJson != null) {
                        if (!userJson.isEmpty()) {
                            sendLogin();
                        } else {
                            startMain();
                        }
                    } else {
                        startMain();
                    }
                }

            }
        });
    }

    /**
     * 弹出版本更新对话框
     */
    public void showDialog() {
        try {
            // The dialog is created here but only shown at the end, once the text and listeners
            // are set.
            AlertDialog dialog = new AlertDialog.Builder(WelcomeActivity.this, R.style.TransparentDialog).create();
            View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.item_version_dialog, null, false);
            dialog.setView(view);
            // Not cancelable, so back presses and outside taps can't close it; the user has to
            // press a button.
            dialog.setCancelable(false);

            //绑定控件
            TextView tv_content = view.findViewById(R.id.tv_content);
            TextView tv_times = view.findViewById(R.id.tv_times);
            Button btn_confirm = view.findViewById(R.id.btn_confirm);
            Button btn_exit = view.findViewById(R.id.btn_exit);
            //绑定事件
            tv_content.setText(versions.getContent());
            tv_times.setText(versions.getTimes());
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm opens the download link and dismisses the dialog without starting
                    // login or the main screen.
                    downloadByBrowser(versions.getD_url());      //下载链接
                    dialog.dismiss();
                }
            });
            // Types 1 marks a forced update; with exit gone, download is the only button left.
            if (versions.getTypes() == 1) {
                //如果是不允许取消则隐藏按钮
                btn_exit.setVisibility(View.GONE);
            }
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit continues the normal flow, exactly as a reply with no update would.
                    if (userJson != null) {
                        if (!userJson.isEmpty()) {
                            sendLogin();
                        } else {
                            startMain();
                        }
                    } else {
                        startMain();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.error("开启更新界面失败");
        }
    }

    /**
     * 弹出加群对话框
     */
    public void showDialogQq() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(WelcomeActivity.this, R.style.TransparentDialog).create();
            View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.item_qq_dialog, null, false);
            dialog.setView(view);
            // Not cancelable, so the confirm button is the only way on from here.
            dialog.setCancelable(false);

            //绑定控件

            Button btn_confirm = view.findViewById(R.id.btn_confirm);

            //绑定事件

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tries to open the group-join link; the login-or-main step below runs whether
                    // or not that succeeds.
                    joinQQGroup("imfEu3uV_XA9UlM3U-dv66GjZ1eWvtjp");
                    //继续登录或进入主界面
                    if (userJson != null && !userJson.isEmpty()) {
                        sendLogin();
                    } else {
                        startMain();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.error("开启更新界面失败");
        }
    }

    /****************
     *
     * 发起添加群流程
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回fals表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended as the last query value of an already URL-encoded target address.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            // startActivity throws when no installed app handles this scheme, and that becomes the
            // false result.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RxToast.error("未安装手Q或安装的版本不支持");
                }
            });
            return false;
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 until the first press, so the first
     * press always shows the hint.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A second back press within 3000 ms ends the process; for example, presses at t and
            // t+2000 exit, while presses at t and t+3500 only show the hint again.
            if (System.currentTimeMillis() - mExitTime > 3000) {
                RxToast.info("再按一次退出程序");
                mExitTime = System.currentTimeMillis();

            } else {
                System.exit(0);
            }
            // Back is always consumed here, so the default handling that would finish the activity
            // never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
