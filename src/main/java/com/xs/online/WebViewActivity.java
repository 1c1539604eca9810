/*
 * Checks the url extra before inflating anything, then turns on JavaScript and DOM storage in the
 * WebView and loads the address. Back steps through the WebView history before closing, and
 * onDestroy releases the WebView. webView stays null when the check fails, which is why onKeyDown
 * and onDestroy test it.
 */
package com.xs.online;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xs.online.utils.RxToast;

/**
 * 网页界面
 * Loads the "url" of the "url_data" bundle extra in the X5 WebView that MyApplication sets up;
 * links open inside the page and back walks the page history first.
 */
public class WebViewActivity extends BaseActivity {
    ImageView ivBase;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        RxToast.setContext(this);
        Bundle bundle = getIntent().getBundleExtra("url_data");
        // A missing bundle and a missing key both give null, and both are rejected along with an
        // empty string.
        String url = (bundle == null) ? null : bundle.getString("url");
        if (url == null || url.isEmpty()) {
            RxToast.error("网页地址错误，打开失败");
            finish();
            // Returning after finish keeps the rest of onCreate from running with no layout set.
            return;
        }
        setContentView(R.layout.activity_web_view);
        ivBase = findViewById(R.id.iv_base);
        webView = findViewById(R.id.web_view);
        ivBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Returning true tells the WebView the link was handled here, so it does not also load the
        // url on its own.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //在当前页面中打开链接
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView's resources before the activity's own teardown runs.
            webView.destroy();
        }
        super.onDestroy();
    }
}
