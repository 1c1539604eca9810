/*
 * Initializes process-wide services when the app starts. It registers crash reporting, stores the
 * application instance, and configures and starts the web engine setup through QbSdk, whose
 * progress is only written to the log.
 */
package com.xs.online.app;

import android.app.Application;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;

public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        instance = this;

        // These settings are passed to initTbsSettings before initX5Environment runs in initTbs.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);

        initTbs();
    }

    private void initTbs() {
        final QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.e("ceshi","View是否初始化完成:" + b);
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("ceshi","X5内核初始化完成");
            }
        };

        // The listener is registered before initialization starts, so download and install
        // progress is reported from the beginning.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.e("ceshi","腾讯X5内核 下载结束");
            }

            @Override
            public void onInstallFinish(int i) {
                Log.e("ceshi","腾讯X5内核 安装完成");
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.e("ceshi","腾讯X5内核 下载进度:%" + progress);
            }
        });
        // Lets the engine download over mobile data, not only over Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }
}
