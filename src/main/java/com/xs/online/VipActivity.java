/*
 * Shows the signed-in user's membership card and offers redeeming a code, opening a shop page and
 * daily sign-in. initView reads the user record from the cache and paints the avatar and tier.
 * sendCode and sendSignIn post to the server, and on success they write the returned user back to
 * the cache. They then rerun initView on the UI thread, so the card always mirrors the cache.
 * Every result message is shown by the handler after a one-second delay, and the handler also
 * closes the wait dialog.
 */
package com.xs.online;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.makeramen.roundedimageview.RoundedImageView;
import com.xs.online.bean.CodeBean;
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

public class VipActivity extends BaseActivity {
    ImageView ivBase;
    RoundedImageView ivIcon;
    TextView tvVipName;
    TextView tvVipTime;
    RelativeLayout rlVipBg;
    EditText etCode;
    Button btnCode;
    Button btnShop;
    Button btnSing;
    RelativeLayout rlBottom;
    /**
     * Replaced on every initView call, so after a successful request it holds the updated user
     * parsed from the cache.
     */
    UserDataBean.UserBean userBean;
    ACache aCache;
    Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
            //23
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        }else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_vip);
        ButterKnife.bind(this);
        aCache = ACache.get(this);
        initView();

    }

    private void initView() {
        // When the cache has no user entry the parse gives null and the whole card is left
        // untouched.
        userBean = new Gson().fromJson(aCache.getAsString(MySatatic.ACache_User), UserDataBean.UserBean.class);
        if(userBean !=null){
            // The avatar URL stays the same for a user, so a timestamp kept in the cache serves as
            // Glide's cache signature. The first visit stores the current millis, and later visits
            // parse the same string back, keeping the cached image valid until the stored key
            // changes.
            String keys = aCache.getAsString(MySatatic.ACache_Icon_Key);
            if(keys==null){
                long key = System.currentTimeMillis();
                aCache.put(MySatatic.ACache_Icon_Key,String.valueOf(key));
                Glide.with(this)
                        .load(MySatatic.getIcon + userBean.getId() + ".png")
                        .error(R.mipmap.ic_launcher)
                        .signature(new ObjectKey(key))
                        .into(ivIcon);
            }else {
                Glide.with(this)
                        .load(MySatatic.getIcon + userBean.getId() + ".png")
                        .error(R.mipmap.ic_launcher)
                        .signature(new ObjectKey(Long.parseLong(keys)))
                        .into(ivIcon);
            }


            // Tier 0 is shown as ordinary membership with no end date. Tier 1 is senior and any
            // other value is super, and both show the end date with each tier's own background.
            int vip = userBean.getVip();
            if(vip==0){
                tvVipName.setText("普通会员");
                tvVipTime.setText("加入超级会员尊享多项特权");
                rlVipBg.setBackgroundResource(R.drawable.shape_bg_v0);
            }else if(vip==1){
                tvVipName.setText("高级会员");
                tvVipTime.setText(userBean.getVip_end_time()+"到期");
                rlVipBg.setBackgroundResource(R.drawable.shape_bg_v1);
            }else {
                tvVipName.setText("超级会员");
                tvVipTime.setText(userBean.getVip_end_time()+"到期");
                rlVipBg.setBackgroundResource(R.drawable.shape_bg_v2);
            }

        }
    }

    /**
     * One handler for all bound clickable views, dispatched by view id.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_base:
                finish();
                break;
            case R.id.btn_code:
                String code = etCode.getText().toString();
                // An empty field shows a toast and sends nothing, so no wait dialog is opened for
                // it.
                if(code.isEmpty()){
                    RxToast.info("兑换码不能为空");
                }else {
                    mDialog = DialogThridUtils.showWaitDialog(this, "兑换中...", false, true);
                    sendCode();
                }
                break;
            case R.id.btn_shop:
                // getXsBean comes from BaseActivity; when it is non-null, its code_url is passed
                // to WebViewActivity as "url" inside a Bundle under the extra "url_data".
                if(getXsBean() !=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("url",getXsBean().getCode_url());
                    Intent intent = new Intent(this,WebViewActivity.class);
                    intent.putExtra("url_data",bundle);
                    startActivity(intent);
                }
                break;
            case R.id.btn_sing:
                mDialog = DialogThridUtils.showWaitDialog(this, "签到中...", false, true);
                sendSignIn();
                break;
        }
    }

    public void sendCode(){
        JSONObject jsonObject = new JSONObject();
        try {
            // The request carries the code plus the cached user's identity fields; a JSONException
            // only skips the remaining puts, and the request below is still sent.
            jsonObject.put("codes",etCode.getText().toString());
            jsonObject.put("password",userBean.getPassword());
            jsonObject.put("phone",userBean.getPhone());
            jsonObject.put("email",userBean.getEmail());
            jsonObject.put("userId",userBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getTools().sendPostRequestToken(jsonObject,MySatatic.useCodes, aCache.getAsString(MySatatic.ACache_Token), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "兑换码使用失败，网络请求错误";
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String codeData = response.body().string();
                // the body carries the user record, password included, so it is not logged
                Log.e("test", "onResponse");
                // Declared final because the success runnable fills and sends it after this method
                // returns.
                final Message message = new Message();
                try {
                    CodeBean codeBean = new Gson().fromJson(codeData,CodeBean.class);
                    if(codeBean.getCode().equals("200")){
                        // The cache is written before initView runs, because initView reloads
                        // userBean from the cache; the tier check below then sees the new value.
                        aCache.put(MySatatic.ACache_User,new Gson().toJson(codeBean.getUser()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initView();
                                // Only tiers 1 and 2 get a welcome toast; any other tier gets
                                // none, and the dialog is closed directly below.
                                if(userBean.getVip()==1){
                                    message.obj = "兑换码使用成功,欢迎您加入高级会员";
                                    handler.sendMessageDelayed(message, 1000);
                                }else if(userBean.getVip()==2){
                                    message.obj = "兑换码使用成功，尊贵的超级会员用户，欢迎您的加入";
                                    handler.sendMessageDelayed(message, 1000);
                                }
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                            }
                        });
                    }else {
                        message.obj = codeBean.getMessage();
                        handler.sendMessageDelayed(message, 1000);
                    }
                }catch(JsonSyntaxException e){
                    e.printStackTrace();
                    message.obj = "兑换失败，未知错误";
                    handler.sendMessageDelayed(message, 1000);
                }

            }
        });
    }

    public void sendSignIn(){
        // Captured before the request so the gain can be computed from the returned user. For
        // example, 120 before and 135 returned reports 15 points.
        final int scoreOld = userBean.getScore();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",userBean.getId());
            getTools().sendPostRequestToken(jsonObject,MySatatic.signIn, aCache.getAsString(MySatatic.ACache_Token), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = new Message();
                    message.obj = "签到失败，网络请求错误";
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String codeData = response.body().string();
                    // the body carries the user record, password included, so it is not logged
                    Log.e("test", "onResponse");
                    Message message = new Message();
                    try {
                        CodeBean codeBean = new Gson().fromJson(codeData,CodeBean.class);
                        if(codeBean.getCode().equals("200")){
                            aCache.put(MySatatic.ACache_User,new Gson().toJson(codeBean.getUser()));
                            // Only the view refresh is posted to the UI thread; the message is
                            // built right away from the parsed response, not from the reloaded
                            // userBean.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initView();
                                }
                            });
                            message.obj = "签到成功，本次获得"+(codeBean.getUser().getScore()-scoreOld)+"个乐豆！";
                        }else {
                            message.obj = codeBean.getMessage();
                        }
                        // Sent for both the success and the server-error branch, and it shows one
                        // second after the response has been handled.
                        handler.sendMessageDelayed(message, 1000);
                    }catch(JsonSyntaxException e){
                        e.printStackTrace();
                        message.obj = "签到失败，未知错误";
                        handler.sendMessageDelayed(message, 1000);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK &&  event.getRepeatCount() == 0){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Created on the main thread with the activity, so background callbacks can hand it a String
     * to toast. It also dismisses whichever wait dialog mDialog last pointed to.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RxToast.info((String) msg.obj);
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    };

}
