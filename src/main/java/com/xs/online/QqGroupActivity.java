/*
 * Requests the group data once in onCreate and shows the group number. The join button then passes
 * the stored key to joinQQGroup, which starts the QQ app through a deep-link intent. The field
 * qqKey is the shared state: it stays null until a successful reply sets it on the main thread,
 * and onClick uses that null to tell the user the data is still loading. A failed request and an
 * unreadable reply both put a failure text in the number view and show an error toast.
 */
package com.xs.online;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 官方QQ群
 * Shows the group number that getByQq answers; the join button opens QQ with the group's key.
 */
public class QqGroupActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivBase;
    TextView tvQqNumber;
    Button btnJoin;
    /**
     * Join key from the reply; it is null when nothing has loaded yet or the load failed, and
     * onClick checks for that.
     */
    String qqKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_qq_group);
        RxToast.setContext(this);
        ivBase = findViewById(R.id.iv_base);
        tvQqNumber = findViewById(R.id.tv_qq_number);
        btnJoin = findViewById(R.id.btn_join);
        ivBase.setOnClickListener(this);
        btnJoin.setOnClickListener(this);
        sendGetQq();
    }

    private void sendGetQq() {
        getTools().sendGetRequest(MySatatic.getByQq, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvQqNumber.setText("群号获取失败");
                        RxToast.error("获取QQ群失败，网络出现异常");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("test", "QQ群: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The constant-first equals tolerates a null value. org.json getString and
                    // getJSONObject throw JSONException when code, qq, number or key is missing,
                    // and the catch sends that to the failure branch.
                    if ("200".equals(jsonObject.getString("code"))) {
                        JSONObject qq = jsonObject.getJSONObject("qq");
                        final String number = qq.getString("number");
                        final String key = qq.getString("key");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // qqKey is written on the main thread, the same thread onClick
                                // runs on, so the button finds the key only once the number is on
                                // screen.
                                qqKey = key;
                                tvQqNumber.setText("QQ群：" + number);
                            }
                        });
                        // Skips the shared failure handling below.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when code is not "200" or parsing threw; qqKey stays null, so later taps
                // keep showing the waiting hint.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvQqNumber.setText("群号获取失败");
                        RxToast.error("获取QQ群失败");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_base:
                finish();
                break;
            case R.id.btn_join:
                // A tap before a reply, or after a failed one, only shows a hint; no new request
                // is started here.
                if (qqKey == null) {
                    RxToast.info("群信息获取中，请稍后");
                } else {
                    joinQQGroup(qqKey);
                }
                break;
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
        // The key goes unchanged onto the end of the fixed deep-link prefix.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            // startActivity throws ActivityNotFoundException when no app handles the scheme; the
            // catch turns that into a toast and a false result.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            RxToast.error("未安装手Q或安装的版本不支持");
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down finishes; repeats from a held key go to the default
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
