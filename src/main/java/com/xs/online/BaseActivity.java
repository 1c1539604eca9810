package com.xs.online;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xs.online.app.AppManager;
import com.xs.online.bean.XsUrlBean;
import com.xs.online.fragment.BaseFragment;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;
import com.xs.online.utils.Tools;

/**
 * Shared helpers for the app's activities, mirroring fragment/BaseFragment: a lazily created
 * network tool, cached URL settings, clipboard, local IP lookup, the installed version code and
 * opening a download link in the browser. Every activity is recorded in AppManager while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final String TAG = "test";
    /**
     * Null until getTools first runs; subclasses should call getTools rather than read this field.
     */
    Tools tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the subclass sets its layout, so the activity is in AppManager from
        // its first moment until onDestroy.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finishActivity removes the entry and calls finish(), which is harmless once the activity
        // is going away; on a configuration change the same record lives on, so it is not finished.
        if (!isChangingConfigurations()) {
            AppManager.getAppManager().finishActivity(this);
        }
    }

    /**
     * Created on first use and then reused for the life of the activity.
     */
    public Tools getTools() {
        if (tools == null) {
            tools = new Tools();
        }
        return tools;
    }

    /**
     * Returns null when nothing is cached or when the cached JSON cannot be parsed.
     */
    public XsUrlBean.XsBean getXsBean() {
        ACache aCache = ACache.get(this);
        String xsUrlJson = aCache.getAsString(MySatatic.ACache_xs_Url);

        // Nothing cached yet: callers must handle the null return.
        if (xsUrlJson == null) {
            return null;
        } else {
            XsUrlBean.XsBean xsBean = null;
            try {
                xsBean = new Gson().fromJson(xsUrlJson, XsUrlBean.XsBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return xsBean;
        }
    }

    /**
     * A null text is replaced with a placeholder message; returns false if any step throws.
     */
    public boolean copyText(String copyText, Context context) {
        try {
            if (copyText == null) {
                copyText = "空的，没有连接！";
            }
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", copyText); //将对应内容添加到ClipData中
            cm.setPrimaryClip(clip);//设置到剪切板中
            // RxToast is pointed at the given context before the success toast is shown.
            RxToast.setContext(context);
            RxToast.success("复制成功");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first IPv4 address that is not loopback on the interface with this name, or null; the same
     * lookup as the fragments'.
     */
    public static String getIpAddress(String NetName) {
        return BaseFragment.getIpAddress(NetName);
    }

    /**
     * Closes the wait dialog (if any) and shows the text as an error, on the UI thread.
     */
    public void showError(final Dialog dialog, final String text) {
        // Callers are usually network callbacks on a worker thread, and dialogs and toasts must be
        // touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                RxToast.error(text);
            }
        });
    }

    /**
     * Returns the installed versionCode, or 0 if the package cannot be found.
     */
    public int getVersionCodeUtil(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays 0 when the lookup fails, so any positive version compares greater than it.
        int versionCode = 0;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 通过浏览器下载
     */
    public void downloadByBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // BROWSABLE limits the match to activities that can open a web link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.error("打开浏览器失败");
        }
    }
}
