/*
 * Lets a signed-in user change the nickname and the profile icon. onCreate binds the views and
 * reads the cached user, and initView fills in the icon, id and nickname. Both the save button and
 * a picked image end in sendUserData, which posts under the cached token. A successful answer
 * replaces the cached user; after an icon upload it also renews the icon key that loadIcon uses as
 * the Glide signature, and then initView redraws the screen. userBean, aCache and mDialog are
 * shared between the UI thread and the request callback.
 */
package com.xs.online;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.xs.online.bean.UserDataBean;
import com.xs.online.ui.DialogThridUtils;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑资料
 * Shows the cached user's icon, id and nickname; the nickname and a picked icon are sent with
 * upUserData and the user that comes back is cached.
 */
public class EditUserActivity extends BaseActivity {
    ImageView ivBase;
    RoundedImageView ivIcon;
    RelativeLayout rlIcon;
    EditText etNickName;
    Button btnEdit;
    TextView tvUserId;
    /**
     * Null when no user is cached; the screen then stays empty and neither a save nor an upload is
     * sent.
     */
    UserDataBean.UserBean userBean;
    ACache aCache;
    /**
     * The wait dialog of the latest save or upload, closed by the request callback.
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
        setContentView(R.layout.activity_edit_user);
        // ButterKnife fills the view fields here, so this must come before initView, which writes
        // to tvUserId, etNickName and ivIcon.
        ButterKnife.bind(this);
        RxToast.setContext(this);
        aCache = ACache.get(this);
        userBean = new Gson().fromJson(aCache.getAsString(MySatatic.ACache_User), UserDataBean.UserBean.class);
        initView();
    }

    private void initView() {
        // Without a cached user there is no id to build the icon URL from, so nothing is filled
        // in.
        if (userBean == null) {
            return;
        }
        loadIcon();
        tvUserId.setText(String.valueOf(userBean.getId()));
        etNickName.setText(userBean.getNickname());
    }

    /**
     * The icon key in the cache is the Glide signature, so a renewed key loads the new icon.
     */
    private void loadIcon() {
        String keys = aCache.getAsString(MySatatic.ACache_Icon_Key);
        long key;
        // With no key stored yet, the current time is saved, so later visits reuse the same
        // signature and Glide can serve its cached image.
        if (keys == null) {
            key = System.currentTimeMillis();
            aCache.put(MySatatic.ACache_Icon_Key, String.valueOf(key));
        } else {
            key = Long.parseLong(keys);
        }
        // The URL is getIcon followed by the user id and ".png"; for id 42 it ends in "42.png".
        // Because the signature is part of Glide's cache key, the same URL with a new key is
        // loaded again instead of being read from the cache.
        Glide.with(this)
                .load(MySatatic.getIcon + userBean.getId() + ".png")
                .error(R.drawable.error_icon)
                .placeholder(R.drawable.error_icon)
                .signature(new ObjectKey(key))
                .into(ivIcon);
    }

    /**
     * The view's id picks the action: go back, pick an image, or save the nickname.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_base:
                finish();
                break;
            case R.id.iv_icon:
            case R.id.rl_icon:
                //选择图片
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                try {
                    // Request code 1 is what onActivityResult checks for. If no app can handle the
                    // pick, startActivityForResult throws and a toast is shown instead.
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    RxToast.error("打开相册失败");
                }
                break;
            case R.id.btn_edit:
                // Trimmed, so a nickname made only of spaces counts as empty.
                String nickname = etNickName.getText().toString().trim();
                if (nickname.isEmpty()) {
                    RxToast.info("昵称不能为空");
                    return;
                }
                // Without a cached user nothing is sent and no dialog opens.
                if (userBean != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", userBean.getId());
                        jsonObject.put("nickname", nickname);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mDialog = DialogThridUtils.showWaitDialog(this, "保存中...", false, true);
                    // false marks a nickname change, which keeps the icon key as it is.
                    sendUserData(jsonObject, false);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick, an empty result or a missing cached user
        // returns here without a message.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null || userBean == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data that is not an image, which the check below
            // handles.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (bitmap == null) {
                RxToast.error("读取图片失败");
                return;
            }
            // An icon is shown small, so a large photo is scaled down before it is sent.
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (max > 300) {
                // Both sides are scaled by 300/max, which keeps the aspect ratio. For a 1200x800
                // photo, max is 1200, so the width becomes 1200*300/1200 = 300 and the height
                // 800*300/1200 = 200. Multiplying before dividing keeps integer division from
                // rounding the ratio to zero.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 300 / max, bitmap.getHeight() * 300 / max, true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value does not change the output. NO_WRAP keeps the
            // Base64 text on one line with no line breaks inside the JSON value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", userBean.getId());
            jsonObject.put("icon", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            mDialog = DialogThridUtils.showWaitDialog(this, "上传中...", false, true);
            sendUserData(jsonObject, true);
        } catch (Exception e) {
            // An open or read failure, a decode problem and a JSON error all end in the same
            // toast.
            e.printStackTrace();
            RxToast.error("读取图片失败");
        }
    }

    /**
     * Sends the nickname or the icon with upUserData and caches the user that comes back; after a
     * new icon the icon key is renewed so Glide does not show the old one.
     */
    private void sendUserData(JSONObject jsonObject, final boolean isIcon) {
        // The request carries the token cached at login.
        getTools().sendPostRequestToken(jsonObject, MySatatic.upUserData, aCache.getAsString(MySatatic.ACache_Token), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showError(mDialog, "修改失败，网络出现异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // the body carries the user record, password included, so it is not logged
                Log.e("test", "onResponse");
                try {
                    final UserDataBean userDataBean = new Gson().fromJson(result, UserDataBean.class);
                    // Only code "200" is success; a body that cannot be parsed, or has no code,
                    // throws into the catch.
                    if (userDataBean.getCode().equals("200")) {
                        // A success without a user leaves the old cached record in place, and the
                        // screen is redrawn from it.
                        if (userDataBean.getUser() != null) {
                            aCache.put(MySatatic.ACache_User, new Gson().toJson(userDataBean.getUser()));
                        }
                        if (isIcon) {
                            // A new time value changes the Glide signature, so loadIcon, called
                            // from initView, fetches the uploaded image instead of the cached one.
                            aCache.put(MySatatic.ACache_Icon_Key, String.valueOf(System.currentTimeMillis()));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (userDataBean.getUser() != null) {
                                    // userBean is replaced on the UI thread, where initView reads
                                    // it right after.
                                    userBean = userDataBean.getUser();
                                }
                                initView();
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                                RxToast.success(isIcon ? "头像修改成功" : "昵称修改成功");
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
