/*
 * Profile page that draws the signed-in user's details from ACache and routes each menu tap.
 * initView parses the cached user JSON into userBean. It then fills in the avatar, contact line,
 * score, VIP card and hours since registration, or shows signed-out defaults when there is no
 * user. initView runs in onCreateView and again on every onResume, so changes made in other
 * screens appear on return. onViewClicked opens most entries only when userBean is set and sends
 * the user to login otherwise, while sign-out clears the cached user and token.
 */
package com.xs.online.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.xs.online.EditPasswordActivity;
import com.xs.online.EditUserActivity;
import com.xs.online.HelpActivity;
import com.xs.online.LoginActivity;
import com.xs.online.MessageActivity;
import com.xs.online.R;
import com.xs.online.SettingActivity;
import com.xs.online.ShopActivity;
import com.xs.online.VipActivity;
import com.xs.online.WebViewActivity;
import com.xs.online.bean.MessageBean;
import com.xs.online.bean.UserDataBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CFragment extends BaseFragment {
    RoundedImageView ivIcon;
    TextView tvName;
    ImageView ivEdit;
    TextView tvMsg;
    RelativeLayout rlEdit;
    TextView tvScore;
    TextView tvVip;
    TextView tvTime;
    ImageView ivVipImg;
    TextView tvVipName;
    TextView tvVipTime;
    Button btnVipLook;
    CardView cvVip;
    RelativeLayout rlCode;
    RelativeLayout rlPass;
    RelativeLayout rlShop;
    RelativeLayout rlSetting;
    RelativeLayout rlHelp;
    RelativeLayout rlExit;
    private Unbinder unbinder;
    RelativeLayout rlVipBg;
    ImageView ivMessage;
    /**
     * Null means signed out; it is rebuilt by each initView call and read by onViewClicked to gate
     * most entries.
     */
    UserDataBean.UserBean userBean;
    ACache aCache;
    TextView tvMessageCont;
    RelativeLayout rl_bbs;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_c, container, false);
        unbinder = ButterKnife.bind(this, view);
        aCache = ACache.get(getContext());

        initView();
        // The unread badge shows the size of the cached message list, and it is set only here, not
        // on resume.
        String messageJson = aCache.getAsString(MySatatic.ACache_ByMessage);
        if (messageJson!=null){
            MessageBean messageBean = new Gson().fromJson(messageJson, MessageBean.class);
            if (messageBean!=null){
                tvMessageCont.setText(String.valueOf(messageBean.getList().size()));
            }

        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
        Log.e(TAG, "onResume: 刷新用户信息");
    }

    /**
     * 设置UI内容
     */
    private void initView() {
        String userJson = aCache.getAsString(MySatatic.ACache_User);
        // Reset first, so that a removed cache entry leaves the fragment signed out instead of
        // keeping the previous user.
        userBean = null;
        if (userJson!=null){
            userBean = new Gson().fromJson(userJson, UserDataBean.UserBean.class);
        }
        if (userBean!=null){
            // The stored key is the Glide signature for the avatar, so the cached image is reused
            // while the key stays the same. On first load the current time is both stored and
            // used, so later loads share that signature.
            String iconKey = aCache.getAsString(MySatatic.ACache_Icon_Key);
            if (iconKey==null){
                long time = System.currentTimeMillis();
                aCache.put(MySatatic.ACache_Icon_Key,String.valueOf(time));
                Glide.with(getContext())
                        .load(MySatatic.getIcon+userBean.getId()+".png")
                        .error(R.drawable.error_icon)
                        .placeholder(R.drawable.error_icon)
                        .fallback(R.drawable.error_icon)//url为空的时候,显示的图片
                        .signature(new ObjectKey(time))//签名
                        .into(ivIcon);
            }else {
                Glide.with(getContext())
                        .load(MySatatic.getIcon+userBean.getId()+".png")
                        .error(R.drawable.error_icon)
                        .placeholder(R.drawable.error_icon)
                        .fallback(R.drawable.error_icon)//url为空的时候,显示的图片
                        .signature(new ObjectKey(Long.parseLong(iconKey)))//签名
                        .into(ivIcon);
            }

            tvName.setText(userBean.getNickname());
            // A non-null phone always takes precedence, and email is shown only when phone is
            // null, so an empty phone with an email leaves tvMsg unchanged.
            if (userBean.getPhone()!=null){
                if (!userBean.getPhone().isEmpty()){
                    tvMsg.setText(userBean.getPhone());
                }
            }else {
                if (userBean.getEmail()!=null){
                    if (!userBean.getEmail().isEmpty()){
                        tvMsg.setText(userBean.getEmail());
                    }
                }
            }
            tvScore.setText(""+userBean.getScore());
            tvVip.setText(""+userBean.getVip());
            try {
                long nowTime = System.currentTimeMillis();

                String reg_time = userBean.getReg_time();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // reg_time must match yyyy-MM-dd HH:mm:ss; otherwise the ParseException is printed
                // and tvTime keeps its previous text.
                Date data = simpleDateFormat.parse(reg_time);
                //获取注册时间的毫秒
                long RegTime = data.getTime();

                long TwoTime = nowTime-RegTime;
                // Counts whole hours with truncation: a gap of 183,600,000 ms is 183600 s, then
                // 3060 min, then 51 hours, shown as 51时.
                int hours = (int) (TwoTime / 1000 / 60 / 60);
                tvTime.setText(hours+"时");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only levels 0, 1 and 2 are drawn, so any other value leaves the VIP card as it was.
            if (userBean.getVip()==0){
                tvVipName.setText("普通会员");
                tvVipTime.setText("加入超级会员尊享多项特权");
                ivVipImg.setImageResource(R.drawable.ic_vip_v0);
                rlVipBg.setBackgroundResource(R.drawable.shape_bg_v0);
            }else if (userBean.getVip()==1){
                tvVipName.setText("高级会员");
                tvVipTime.setText(userBean.getVip_end_time()+"到期");
                ivVipImg.setImageResource(R.drawable.ic_vip_v1);
                rlVipBg.setBackgroundResource(R.drawable.shape_bg_v1);
            }else if (userBean.getVip()==2){
                tvVipName.setText("超级会员");
                tvVipTime.setText(userBean.getVip_end_time()+"到期");
                ivVipImg.setImageResource(R.drawable.ic_vip_v2);
                rlVipBg.setBackgroundResource(R.drawable.shape_bg_v2);
            }


        }
        else {
            // Signed-out defaults; the VIP image and background are not reset here.
            ivIcon.setImageResource(R.mipmap.ic_launcher);
            tvName.setText("登录/注册");
            tvMsg.setText("新用户注册赠送高级VIP~");
            tvScore.setText("0");
            tvVip.setText("0");
            tvTime.setText("0");
            tvVipName.setText("普通会员");
            tvVipTime.setText("加入超级会员立享多项特权");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    /**
     * The profile, VIP, password, shop, settings and help entries need a user, and a tap while
     * signed out goes to LoginActivity instead.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_edit:
            case R.id.tv_name:
            case R.id.iv_icon:
            case R.id.tv_msg:
            case R.id.rl_edit:
                if (userBean==null){
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getContext(), EditUserActivity.class));
                }
                break;
            case R.id.btn_vip_look:
            case R.id.rl_vip_bg:
            case R.id.rl_code:
                if (userBean==null){
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getContext(), VipActivity.class));
                }
                break;
            case R.id.rl_pass:
                if (userBean==null){
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getContext(), EditPasswordActivity.class));

                }
                break;
            case R.id.rl_shop:
                if (userBean==null){
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getContext(), ShopActivity.class));

                }
                break;
            case R.id.rl_setting:
                if (userBean==null){
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getContext(), SettingActivity.class));

                }
                break;
            case R.id.rl_help:
                if (userBean==null){
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getContext(), HelpActivity.class));
                }
                break;
            case R.id.rl_exit:
                //清理用户缓存数据
                userBean =null;
                aCache.remove(MySatatic.ACache_User);
                aCache.remove(MySatatic.ACache_Token);
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            case R.id.iv_message:
                startActivity(new Intent(getContext(), MessageActivity.class));
                // Opening messages hides the unread badge, and nothing in this class makes it
                // visible again.
                tvMessageCont.setVisibility(View.GONE);
                break;
            case R.id.rl_bbs:
                // Opens only when the forum settings are cached, passing the URL under key url
                // inside a Bundle stored as url_data.
                if (getXsBean()!=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("url",getXsBean().getBbs_url());
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url_data",bundle);
                    startActivity(intent);
                }
                break;
        }
    }
}
