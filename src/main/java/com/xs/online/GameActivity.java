/*
 * Shows one game's details from a JSON record cached under MySatatic.ACache_Look_Game. The screen
 * has a banner with the preview video and up to three images, plus the icon, name and description,
 * and a state line chosen by the game's type and online type. onCreate binds the views and reads
 * the cache, and then initView parses the record and fills the screen. If the entry is missing or
 * unparsable, initView stops after a toast and gameBean stays null. The connect button, when left
 * visible, opens WebViewActivity with the game's help URL.
 */
package com.xs.online;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lake.banner.HBanner;
import com.lake.banner.Transformer;
import com.lake.banner.listener.OnBannerListener;
import com.lake.banner.loader.ViewItemBean;
import com.xs.online.bean.GameDataBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MyImageLoader;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.MyVideoViewLoader;
import com.xs.online.utils.RxToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏icon
 * 数据
 * 游戏预览视频图片
 */
public class GameActivity extends BaseActivity implements OnBannerListener {

    ImageView ivGameicon;
    TextView tvGameName;
    TextView tvGameDescribe;
    Button btnConnect;
    HBanner viewBanner;
    ImageView ivBase;
    TextView tvGameState;
    GameDataBean.GameBean gameBean;
    //获取缓存中游戏数据
    String gameJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        }else{
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_game);
        ButterKnife.bind(this);
        gameJson = ACache.get(this).getAsString(MySatatic.ACache_Look_Game);
        // Sets RxToast's context before initView, which may show error toasts.
        RxToast.setContext(this);
        initView();
    }

    private void initView(){
        if (gameJson == null){
            RxToast.error("获取游戏数据失败");
            return;
        }
        gameBean = new Gson().fromJson(gameJson,GameDataBean.GameBean.class);
        if (gameBean == null){
            RxToast.error("获取游戏数据失败");
            return;
        }
        // The order of these checks sets the banner order: the video as type 0 first, then the
        // images as type 1 in field order, each skipped when null or empty. For example, no video
        // with phone1 and phone3 set gives two image items.
        List<ViewItemBean> views = new ArrayList<>();
        if (gameBean.getVideo_url() != null && !gameBean.getVideo_url().equals("")){
            views.add(new ViewItemBean(0, Uri.parse(gameBean.getVideo_url())));
        }
        if (gameBean.getPhone1_url() != null && !gameBean.getPhone1_url().equals("")){
            views.add(new ViewItemBean(1, Uri.parse(gameBean.getPhone1_url())));
        }
        if (gameBean.getPhone2_url() != null && !gameBean.getPhone2_url().equals("")){
            views.add(new ViewItemBean(1, Uri.parse(gameBean.getPhone2_url())));
        }
        if (gameBean.getPhone3_url() != null && !gameBean.getPhone3_url().equals("")){
            views.add(new ViewItemBean(1, Uri.parse(gameBean.getPhone3_url())));
        }
        // Autoplay is off and manual swiping is on; cached media go into an hbanner folder under
        // the app's external Movies directory.
        viewBanner.setViews(views)
                .setBannerAnimation(Transformer.Default) //设置动画
                .setBannerStyle(4)//设置banner样式
                .setCache(true)
                .setCachePath(getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator + "hbanner")
                .setVideoGravity(2)
                .setImageGravity(6)
                .setVideoLoader(new MyVideoViewLoader())//设置视频加载器
                .setImageLoader(new MyImageLoader())
                .setShowTitle(false)
                .setOnBannerListener(this)
                .isAutoPlay(false)
                .setViewPagerIsScroll(true)
                .start();
        Glide.with(this).load(gameBean.getIcon_url()).into(ivGameicon);
        tvGameName.setText(gameBean.getName());
        tvGameDescribe.setText(gameBean.getText());

        // Type 2 hides the button. Type 3 keeps the button only when the name contains H5, and
        // then relabels it. Type 1 keeps the layout's button text and sets the state text by
        // online_type: 0 gets one message and every other value gets a second one. Other types
        // leave both views as the layout set them.
        if (gameBean.getTypes() == 2){
            tvGameState.setText("加速时请根据需求选择节点");
            btnConnect.setVisibility(View.GONE);
        } else if (gameBean.getTypes() == 3){
            if (gameBean.getName().contains("H5")){
                tvGameState.setText("该游戏非本平台运营");
                btnConnect.setText("立即游戏");
            } else {
                tvGameState.setText("暂未获取该游戏详细信息");
                btnConnect.setVisibility(View.GONE);
            }
        } else if (gameBean.getTypes() == 1){
            if (gameBean.getOnline_type() == 0){
                tvGameState.setText("该游戏可以直接通过IP进行联机");
            } else if (gameBean.getOnline_type() == 1 || gameBean.getOnline_type() == 2){
                tvGameState.setText("该游戏需要通过主机小工具进行联机");
            } else {
                tvGameState.setText("该游戏需要通过主机小工具进行联机");
            }
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_connect:
                // gameBean is null when initView stopped early, which is treated like a missing
                // help URL.
                String help_url = gameBean == null ? null : gameBean.getHelp_url();
                if (help_url == null){
                    RxToast.info("暂未获取该游戏详情~");
                } else {
                    // An empty URL gets the same toast as a missing one and opens nothing.
                    if (help_url.isEmpty()){
                        RxToast.info("暂未获取该游戏详情~");
                        return;
                    }
                    // WebViewActivity receives the URL inside a Bundle, keyed url, that is stored
                    // under the extra url_data.
                    Bundle bundle = new Bundle();
                    bundle.putString("url",help_url);
                    Intent intentUrl = new Intent(this,WebViewActivity.class);
                    intentUrl.putExtra("url_data",bundle);
                    startActivity(intentUrl);
                }
                break;
            case R.id.iv_base:
                finish();
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first key-down of a back press finishes the screen; repeats from a held key go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
