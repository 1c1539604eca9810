/*
 * Collects feedback text from the user and posts it to the feedback endpoint with the cached
 * user's id, the current time and the cached token. onCreate must run first: it binds the views
 * and loads the cached user, and without a cached user a valid submission sends nothing. Network
 * callbacks run off the main thread. Failures and server errors therefore reach the UI through the
 * handler, which shows the text and closes the wait dialog. Success goes through runOnUiThread and
 * closes the screen.
 */
package com.xs.online;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.xs.online.bean.ShopBean;
import com.xs.online.bean.UserDataBean;
import com.xs.online.ui.DialogThridUtils;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    ImageView ivBase;
    EditText etFeedback;
    Button btnFeedback;
    ACache aCache;
    UserDataBean.UserBean userBean;
    Dialog mDialog;

    /**
     * Created as a field on the main thread, so handleMessage runs there; msg.obj must be the
     * String to show.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RxToast.info((String) msg.obj);
            if (mDialog != null){
                mDialog.dismiss();;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Context overload getColor(int) exists from API 23 (M); older versions use the
        // Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        }else{
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_feed_back);
        ButterKnife.bind(this);
        aCache = ACache.get(this);
        // If nothing is cached under the user key, Gson yields null, userBean stays null and
        // submissions are skipped.
        userBean = new Gson().fromJson(aCache.getAsString(MySatatic.ACache_User), UserDataBean.UserBean.class);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_base:
                finish();
                break;
            case R.id.btn_feedback:
                // Empty text is rejected first. Anything shorter than 15 characters is rejected
                // next, counted by length with spaces included: 14 characters gets the warning and
                // 15 passes.
                if (etFeedback.getText().toString().isEmpty()){
                    RxToast.info("输入不能为空");
                    return;
                }
                if(etFeedback.getText().length() < 15){
                    RxToast.info("最少输入15个字符");
                    return;
                }
                // The wait dialog opens only when a request was sent.
                if (userBean != null) {
                    sendFeed();
                    mDialog = DialogThridUtils.showWaitDialog(this,"提交反馈...",false,true);
                }
                break;
        }
    }

    private void sendFeed() {
        // One Message is shared by whichever callback branch runs, and at most one branch sends
        // it.
        Message message = new Message();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userBean.getId());
            jsonObject.put("content", etFeedback.getText().toString());
            // Local time, formatted to the second.
            jsonObject.put("times", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            getTools().sendPostRequestToken(jsonObject, MySatatic.addByFeedback, aCache.getAsString(MySatatic.ACache_Token), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    message.obj = "反馈失败，网络出现异常";
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reading the body consumes it, so the parse below must use this string.
                    String result = response.body().string();
                    try {
                        ShopBean shopBean = new Gson().fromJson(result, ShopBean.class);
                        // Only the code "200" counts as success. A null code throws on equals and
                        // lands in the catch as an unknown error, as does unparsable JSON.
                        if (shopBean.getCode().equals("200")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Success is handled here rather than through the handler
                                    // because it also finishes the activity.
                                    RxToast.success("提交反馈成功");
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    finish();
                                }
                            });
                        } else {
                            message.obj = shopBean.getMessage();
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.obj = "提交反馈失败，未知错误";
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (JSONException e) {
            // Reached only if building the JSON body fails, in which case no request goes out.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first key-down of a back press finishes the screen; auto-repeat events from a
        // held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
