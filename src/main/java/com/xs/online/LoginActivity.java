/*
 * Signs in or registers with an account and a password. onClick checks the two fields, opens a
 * wait dialog and calls sendLogin or sendRegister; both build the body with getAccountJson and
 * post without a token. A successful login caches the user and its authorization token, unless a
 * ban time lies in the future, and then brings MainActivity forward. A successful registration
 * only caches the account and stays on this screen. The callbacks close mDialog, which the click
 * set up.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录/注册界面
 * The account is a phone number, or an e-mail address when it holds "@". Login answers are handled
 * as in WelcomeActivity.sendLogin; a registered account is kept under ACache_Reg and filled in
 * here the next time.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivBase;
    EditText etAccount;
    EditText etPassword;
    Button btnLogin;
    Button btnRegister;
    ACache aCache;
    /**
     * The wait dialog of the latest login or register tap, closed by the request callbacks.
     */
    Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_login);
        RxToast.setContext(this);
        aCache = ACache.get(this);
        ivBase = findViewById(R.id.iv_base);
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
        btnRegister = findViewById(R.id.btn_register);
        ivBase.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        //填入上次注册的账号
        String regAccount = aCache.getAsString(MySatatic.ACache_Reg);
        // Only a successful registration writes ACache_Reg, so afterwards the account field starts
        // filled and only the password has to be typed.
        if (regAccount != null) {
            etAccount.setText(regAccount);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_base:
                finish();
                break;
            case R.id.btn_login:
            // Both buttons share the same checks and differ only in the dialog text and the
            // request sent.
            case R.id.btn_register:
                // The account is trimmed but the password is not, so spaces in a password are kept
                // as typed.
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (account.isEmpty()) {
                    RxToast.info("账号不能为空");
                    return;
                }
                if (password.isEmpty()) {
                    RxToast.info("密码不能为空");
                    return;
                }
                if (view.getId() == R.id.btn_login) {
                    mDialog = DialogThridUtils.showWaitDialog(this, "登录中...", false, true);
                    sendLogin(account, password);
                } else {
                    mDialog = DialogThridUtils.showWaitDialog(this, "注册中...", false, true);
                    sendRegister(account, password);
                }
                break;
        }
    }

    /**
     * 手机号或邮箱加密码
     */
    private JSONObject getAccountJson(String account, String password) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Any "@" selects the email key, so "a@b" is sent as email and "12345" as phone. The
        // format is not checked any further here.
        if (account.contains("@")) {
            jsonObject.put("email", account);
        } else {
            jsonObject.put("phone", account);
        }
        jsonObject.put("password", password);
        return jsonObject;
    }

    private void sendLogin(String account, String password) {
        try {
            // No token exists before login, so the plain sendPostRequest is used.
            getTools().sendPostRequest(getAccountJson(account, password), MySatatic.login, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showError(mDialog, "登录失败，网络异常");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseBodyString = response.body().string();
                        Log.e("test", "onResponse");
                        UserDataBean userDataBean = new Gson().fromJson(responseBodyString, UserDataBean.class);
                        // Read before the code is checked, but used only on the success path.
                        final UserDataBean.UserBean userBean = userDataBean.getUser();

                        // Codes "404", "0" and any other code except "200" all show the server's
                        // message; only "200" goes on.
                        if (userDataBean.getCode().equals("404") || userDataBean.getCode().equals("0")) {
                            showError(mDialog, userDataBean.getMessage());
                        } else if (userDataBean.getCode().equals("200")) {
                            //解析时间，检查是否被封号
                            final String banned_time = (String) userBean.getBanned_time();
                            // A null banned_time means no ban. A time that cannot be parsed is
                            // logged, and the login goes ahead.
                            if (banned_time != null) {
                                // The text must match this pattern exactly, and it is read in the
                                // device's default time zone.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date date = sdf.parse(banned_time);
                                    // Only a time still in the future blocks the login, and then
                                    // nothing is cached. A past time means the ban is over, and
                                    // the login goes on as usual.
                                    if (date.getTime() > System.currentTimeMillis()) {
                                        showError(mDialog, "您的账号被封禁，解封时间为" + banned_time);
                                        return;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Both entries are written on the callback thread before the screen
                            // changes, so whatever opens next finds them.
                            aCache.put(MySatatic.ACache_User, new Gson().toJson(userBean));               //缓存用户信息
                            // This is the token that EditPasswordActivity and EditUserActivity
                            // send with their requests.
                            aCache.put(MySatatic.ACache_Token, userDataBean.getAuthorization());       //缓存用户token

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    RxToast.success("登录成功，欢迎您" + userBean.getNickname());
                                    // Brings back a MainActivity that is already open instead of
                                    // stacking a second one; otherwise starts it.
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    // Removes the login screen, so back from MainActivity does not
                                    // return here.
                                    finish();
                                }
                            });
                        } else {
                            showError(mDialog, userDataBean.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Also reached when the body is not JSON, has no code, or is a 200 answer
                        // with no user.
                        showError(mDialog, "登录失败，连接出现异常");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * account is final because the callback stores it after a successful registration.
     */
    private void sendRegister(final String account, String password) {
        try {
            getTools().sendPostRequest(getAccountJson(account, password), MySatatic.register, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showError(mDialog, "注册失败，网络异常");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String result = response.body().string();
                        Log.e("test", "注册: " + result);
                        UserDataBean userDataBean = new Gson().fromJson(result, UserDataBean.class);
                        if (userDataBean.getCode().equals("200")) {
                            // Only the account is kept, never the password, so the next opening of
                            // this screen fills in the account field alone.
                            aCache.put(MySatatic.ACache_Reg, account);        //保存注册的账号
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    // The user stays on this screen with both fields still filled
                                    // and can tap login next.
                                    RxToast.success("注册成功，请登录");
                                }
                            });
                        } else {
                            showError(mDialog, userDataBean.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(mDialog, "注册失败，连接出现异常");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
