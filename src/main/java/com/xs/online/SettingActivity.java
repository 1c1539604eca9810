/*
 * Runs the settings screen: it shows the installed version name, clears four cached lists, opens
 * three web pages and checks for an update. Clearing the cache removes the four ACache entries,
 * shows a toast, then uses handler to close the screen after 1500 ms. The update check stores a
 * wait dialog in mDialog, sends a GET through getTools(), and compares the server's version code
 * with getVersionCodeUtil on the OkHttp callback thread. Every UI change from that check goes back
 * through runOnUiThread. The response stores versions before showDialog is posted, so showDialog
 * must only run after a successful parse. Every end of the check dismisses mDialog.
 */
package com.xs.online;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.xs.online.bean.VersionBean;
import com.xs.online.ui.DialogThridUtils;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 更多设置界面
 */

public class SettingActivity extends BaseActivity {

    /**
     * The view fields are filled by ButterKnife.bind in onCreate and stay null until that call.
     */
    @BindView(R.id.iv_base)
    ImageView ivBase;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.rl_clear_cache)
    RelativeLayout rlClearCache;
    @BindView(R.id.rl_upVersion)
    RelativeLayout rlUpVersion;
    @BindView(R.id.rl_my)
    RelativeLayout rlMy;
    @BindView(R.id.tv_reg_web)
    TextView tvRegWeb;
    @BindView(R.id.tv_privacy_web)
    TextView tvPrivacyWeb;
    /**
     * Version details from the last successful update check. They are written on the OkHttp
     * callback thread and read later by showDialog and its confirm button.
     */
    VersionBean.VersionsBean versions;
    /**
     * The wait dialog from the latest update check. The update callbacks and handler each dismiss
     * it if it is non-null.
     */
    Dialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context.getColor(int) exists only from API 23, so older releases take the colour from
        // Resources instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_setting);
        // Binding must follow setContentView so the ids resolve, and tvVersion is used right after
        // it.
        ButterKnife.bind(this);
        // For example, versionName "1.2" displays as "V 1.2". A failed package lookup leaves just
        // "V ".
        tvVersion.setText("V " + getVersionName(this));
    }

    /**
     * The binding class routes clicks on each of these ids here. A new clickable view needs its id
     * in this list and a matching case.
     */
    @OnClick({R.id.iv_base, R.id.rl_clear_cache, R.id.rl_upVersion, R.id.rl_my, R.id.tv_reg_web, R.id.tv_privacy_web})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_base:
                finish();
                break;
            case R.id.rl_clear_cache:
                // Only these four keys are removed. Other entries, such as the cached user and
                // token used by other screens, stay.
                ACache aCache = ACache.get(this);
                aCache.remove(MySatatic.ACache_Slide);
                aCache.remove(MySatatic.ACache_online_game);
                aCache.remove(MySatatic.ACache_speed_game);
                aCache.remove(MySatatic.ACache_else_game);
                // Click handlers already run on the main thread, so runOnUiThread runs the toast
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RxToast.success("清除成功");
                    }
                });
                // The message carries no data. After 1500 ms handler dismisses any wait dialog and
                // finishes the activity, so the toast stays visible before the screen closes.
                handler.sendMessageDelayed(new Message(),1500);
                break;
            case R.id.rl_my:
                // When getXsBean() returns null the tap does nothing. WebViewActivity gets a
                // Bundle under "url_data" whose "url" key holds the page address. The two cases
                // below follow the same pattern with a different getter.
                if (getXsBean() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", getXsBean().getMys_url());
                    Intent i = new Intent(this, WebViewActivity.class);
                    i.putExtra("url_data", bundle);
                    startActivity(i);
                }
                break;
            case R.id.rl_upVersion:
                // The dialog is created before the request starts, so every callback path can find
                // it in mDialog and dismiss it.
                mDialog = DialogThridUtils.showWaitDialog(SettingActivity.this, "检查更新...", false, true);
                UpDateVersion();
                break;
            case R.id.tv_privacy_web:
                if (getXsBean() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", getXsBean().getPri_url());
                    Intent i = new Intent(this, WebViewActivity.class);
                    i.putExtra("url_data", bundle);
                    startActivity(i);
                }
                break;
            case R.id.tv_reg_web:
                if (getXsBean() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", getXsBean().getReg_url());
                    Intent i = new Intent(this, WebViewActivity.class);
                    i.putExtra("url_data", bundle);
                    startActivity(i);
                }
                break;
        }
    }

    /**
     * Sends a GET to MySatatic.getVersion. Failure, parse error, a newer version and an up-to-date
     * version each end in a toast and a dismiss of mDialog on the main thread.
     */
    public void UpDateVersion() {
        getTools().sendGetRequest(MySatatic.getVersion, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RxToast.error("请求版本失败，网络出现异常");
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status is. A non-JSON error page makes Gson
                // throw, and the catch below handles it.
                String json = response.body().string();
                try {
                    // A parse failure, a null versions object or a failing getter all land in the
                    // catch and are reported the same way as a network error.
                    VersionBean versionBean = new Gson().fromJson(json, VersionBean.class);
                    versions = versionBean.getVersions();
                    int now_version = versions.getCode();
                    // An update is offered only when the installed code is strictly lower.
                    // Installed 5 against server 6 opens the dialog; 6 against 6, or 7 against 6,
                    // gives the up-to-date toast.
                    if (getVersionCodeUtil(SettingActivity.this) < now_version) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxToast.info("有新版本更新");
                                // versions was assigned above, before this Runnable was posted, so
                                // showDialog reads the fresh values.
                                showDialog();
                                if (mDialog != null)
                                    mDialog.dismiss();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxToast.info("已经是最新版本啦");
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RxToast.error("请求版本失败，网络出现异常");
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog from item_version_dialog that shows the content and times
     * from versions. Confirm passes d_url to downloadByBrowser and closes the dialog; exit just
     * closes it.
     */
    public void showDialog() {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this, R.style.TransparentDialog).create();
            View view = LayoutInflater.from(this).inflate(R.layout.item_version_dialog, null, false);
            dialog.setView(view);
            dialog.setCancelable(false);
            TextView tv_content = view.findViewById(R.id.tv_content);
            TextView tv_times = view.findViewById(R.id.tv_times);
            Button btn_confirm = view.findViewById(R.id.btn_confirm);
            Button btn_exit = view.findViewById(R.id.btn_exit);
            tv_content.setText(versions.getContent());
            tv_times.setText(versions.getTimes());
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadByBrowser(versions.getD_url());
                    dialog.dismiss();
                }
            });
            // With types 1 the exit button is hidden and the dialog cannot be cancelled, so
            // confirm is the only way out. Any other value keeps exit visible.
            if (versions.getTypes() == 1) {
                btn_exit.setVisibility(View.GONE);
            }
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The overlay window type is chosen by release: TYPE_APPLICATION_OVERLAY from Android
            // 8.0 and TYPE_SYSTEM_ALERT before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);//8.0新特性
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog, including one thrown by show(),
            // ends in an error toast instead of a crash.
            e.printStackTrace();
            RxToast.error("开启更新界面失败");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, finishes the screen. Key repeats from a
        // held button go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up this app's own package with flags 0 and returns its versionName. If the lookup
     * throws NameNotFoundException, it returns "".
     */
    public String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The Handler is built during construction on the main thread, so handleMessage runs there.
     * Any message it receives dismisses mDialog and finishes the activity; only the clear-cache
     * path sends one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mDialog!=null){
                mDialog.dismiss();
            }
            finish();
        }
    };

}
