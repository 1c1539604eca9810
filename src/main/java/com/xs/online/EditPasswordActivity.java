/*
 * Lets a signed-in user change the password. onCreate reads the cached user, onClick checks the
 * three fields and opens a wait dialog, and sendPassword posts the user id with the old and new
 * passwords under the cached token. The callback then either clears the cached user and token and
 * opens login, or closes the dialog and shows the server's message. mDialog is the state the click
 * and the callback share, so the dialog is shown before the request is sent.
 */
package com.xs.online;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.xs.online.bean.UserDataBean;
import com.xs.online.ui.DialogThridUtils;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * The old password and the new one (typed twice) are sent with upPassword; afterwards the cached
 * user and token are cleared, since the cached password no longer logs in, and login opens.
 */
public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivBase;
    EditText etOldPassword;
    EditText etNewPassword;
    EditText etNewPassword2;
    Button btnConfirm;
    /**
     * Read once in onCreate from the cached JSON. It is null when nothing is cached, and onClick
     * then asks the user to log in.
     */
    UserDataBean.UserBean userBean;
    ACache aCache;
    /**
     * The wait dialog from the latest confirm tap, closed by whichever request callback runs.
     */
    Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context.getColor exists from API 23 (M); older releases read the colour through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_edit_password);
        RxToast.setContext(this);
        aCache = ACache.get(this);
        // Gson returns null for a null string, so a missing cache entry leaves userBean null
        // instead of throwing.
        userBean = new Gson().fromJson(aCache.getAsString(MySatatic.ACache_User), UserDataBean.UserBean.class);
        ivBase = findViewById(R.id.iv_base);
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etNewPassword2 = findViewById(R.id.et_new_password2);
        btnConfirm = findViewById(R.id.btn_confirm);
        ivBase.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_base:
                finish();
                break;
            case R.id.btn_confirm:
                String oldPassword = etOldPassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();
                String newPassword2 = etNewPassword2.getText().toString();
                // Passwords are not trimmed, so spaces count as characters and a field holding
                // only spaces passes this check.
                if (oldPassword.isEmpty() || newPassword.isEmpty() || newPassword2.isEmpty()) {
                    RxToast.info("密码不能为空");
                    return;
                }
                if (!newPassword.equals(newPassword2)) {
                    RxToast.info("两次输入的新密码不一致");
                    return;
                }
                // Checked after the form checks, so input errors are reported even when no user is
                // cached.
                if (userBean == null) {
                    RxToast.info("请先登录");
                    return;
                }
                // Shown before the request starts, so the callbacks always have a dialog to close.
                mDialog = DialogThridUtils.showWaitDialog(this, "修改中...", false, true);
                sendPassword(oldPassword, newPassword);
                break;
        }
    }

    private void sendPassword(String oldPassword, String newPassword) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", userBean.getId());
            jsonObject.put("password", oldPassword);
            jsonObject.put("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request carries the token cached at login.
        getTools().sendPostRequestToken(jsonObject, MySatatic.upPassword, aCache.getAsString(MySatatic.ACache_Token), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showError(mDialog, "修改失败，网络出现异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is kept in result for both the log
                // and the parse.
                String result = response.body().string();
                Log.e("test", "修改密码: " + result);
                try {
                    UserDataBean userDataBean = new Gson().fromJson(result, UserDataBean.class);
                    // Only code "200" counts as success, and any other code shows the server's
                    // message. A body that is not valid JSON or has no code throws and lands in
                    // the catch.
                    if (userDataBean.getCode().equals("200")) {
                        //清理用户缓存数据，需要用新密码重新登录
                        aCache.remove(MySatatic.ACache_User);
                        // Both entries are removed before switching to the UI thread, so the login
                        // screen opened next finds no cached user or token.
                        aCache.remove(MySatatic.ACache_Token);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                                RxToast.success("密码修改成功，请重新登录");
                                // finish() follows, so back from login does not return to this
                                // form.
                                startActivity(new Intent(EditPasswordActivity.this, LoginActivity.class));
                                finish();
                            }
                        });
                    } else {
                        showError(mDialog, userDataBean.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(mDialog, "修改失败，未知错误");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press acts; repeats from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
