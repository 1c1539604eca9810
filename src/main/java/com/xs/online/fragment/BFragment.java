/*
 * Drives a screen with a slide banner, three tabbed game lists and a notice dialog. onCreateView
 * loads slides, from ACache when cached or else by a POST whose code "200" body is cached for 600
 * seconds. It then fetches notices and compares the newest title with the cached copy to decide
 * whether the handler shows a dialog one second later. onActivityCreated puts three tab fragments
 * in a pager under the child fragment manager and links the tab layout. Banner clicks and
 * onViewClicked open WebViewActivity, ChatActivity or LoginActivity depending on the slide type,
 * the cached user and getXsBean.
 */
package com.xs.online.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xs.online.ChatActivity;
import com.xs.online.LoginActivity;
import com.xs.online.R;
import com.xs.online.WebViewActivity;
import com.xs.online.adapter.FragmentAdapter;
import com.xs.online.bean.MessageBean;
import com.xs.online.bean.SlideDataBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Registers itself as the banner's click listener, so OnBannerClick receives positions from
 * whichever adapter getSlide installed.
 */
public class BFragment extends BaseFragment implements OnBannerListener {


    ViewPager pager;
    TabLayout tabLayout;
    Banner banner;

    private List<Fragment> fragmentList;
    private List<String> mTitles;
    private FragmentAdapter fragmentAdapter;
    /**
     * Tab labels in the same order as the three fragments added in onActivityCreated, so index i
     * of both lists forms one tab.
     */
    private String[] title = {"联机游戏","加速游戏","其他游戏"};
    Unbinder bind;
    private SlideDataBean slideDataBean;//轮播图返回数据数据
    /**
     * Slides in banner order; OnBannerClick indexes it by banner position, so it must stay the
     * list the adapter was built from.
     */
    List<SlideDataBean.SlideBean> slideList;
    /**
     * Filled in step with slideList, index i holding slide i's image URL and, in texts, its text.
     */
    private List<String> images;
    private List<String> texts;

    /**
     * Shared cache holding the slide response, the last notice response and the user entry checked
     * by onViewClicked.
     */
    ACache aCache;
    LinearLayout llChat;
    LinearLayout llComm;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_b, container,false);
        // The Unbinder is kept for onDestroyView to release.
        bind = ButterKnife.bind(this, view);
        // The cache must exist before getSlide and initData, which both read it straight away.
        aCache = ACache.get(getContext());
        // Both loads may finish on network threads in either order; they use different cache keys
        // and fields, so their order does not matter.
        getSlide();
        initData();
        return view;
    }


    private void initData(){
        // OkHttp calls back on a background thread, so every UI action below is posted to the main
        // thread or sent through the handler.
        getTools().sendGetRequest(MySatatic.getMessage, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RxToast.error("通知消息获取失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body, so it is read only once here.
                String responseBody = response.body().string();
                try {
                    // Gson gives null for an empty body, which the check below turns into no
                    // dialog.
                    MessageBean messageBean = new Gson().fromJson(responseBody, MessageBean.class);
                    // An empty list has no newest notice, so no dialog opens.
                    if (messageBean!=null && !messageBean.getList().isEmpty()){
                        List<MessageBean.ListBean> list = messageBean.getList();
                        // The newest notice is taken to be the last element.
                        MessageBean.ListBean listBean = list.get(list.size() - 1);
                        // The cached value is the whole previous notice response, written at the
                        // end of the previous successful parse.
                        String messageStr = aCache.getAsString(MySatatic.ACache_ByMessage);
                        MessageBean cachedMessageBean = messageStr==null ? null : new Gson().fromJson(messageStr, MessageBean.class);
                        // A cached "null" or empty list counts as nothing cached.
                        if (cachedMessageBean!=null && !cachedMessageBean.getList().isEmpty()){
                            MessageBean.ListBean bean = cachedMessageBean.getList().get(cachedMessageBean.getList().size() - 1);
                            // Only titles are compared: cached last title "A" with new last title
                            // "B" posts a dialog, while "A" and "A" posts none even if the text
                            // changed.
                            if (!bean.getTitle().equals(listBean.getTitle())){
                                Message msg = new Message();
                                msg.obj = listBean.getText();
                                // The notice text rides in msg.obj; after 1000 ms handleMessage
                                // casts it back to String for showDialog.
                                handler.sendMessageDelayed(msg,1000);
                            }
                        }else {
                            // With nothing cached, as on a first run, the newest notice is shown.
                            Message msg = new Message();
                            msg.obj = listBean.getText();
                            handler.sendMessageDelayed(msg,1000);
                        }
                    }
                    // The cache is overwritten even when messageBean is null, in which case Gson
                    // writes "null" and the next run treats it as nothing cached.
                    aCache.put(MySatatic.ACache_ByMessage,new Gson().toJson(messageBean));
                }catch (JsonSyntaxException e){
                    // Malformed JSON skips the cache write above, so the old cached notice stays
                    // for the next comparison.
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RxToast.error("通知消息获取失败");
                        }
                    });
                }

            }
        });


    }

    /**
     * A no-argument Handler is tied to the looper of the thread that constructs this fragment, and
     * handleMessage runs showDialog on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showDialog((String) msg.obj);
        }
    };

    /**
     * Builds a non-cancelable dialog from item_message_dialog, so back presses and outside taps do
     * not close it; only the confirm button dismisses it.
     */
    public void showDialog(String message){
        try {
            // create() rather than show() on the builder lets the custom view be set before
            // display.
            final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.TransparentDialog).create();
            View dialog_view = LayoutInflater.from(getContext()).inflate(R.layout.item_message_dialog,null,false);
            dialog.setView(dialog_view);
            Button btn_confirm = dialog_view.findViewById(R.id.btn_confirm);
            TextView tv_message = dialog_view.findViewById(R.id.tv_message);
            dialog.setCancelable(false);
            tv_message.setText(message);
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
            try {
                RxToast.error("通知界面打开失败");
            }catch (Exception e2){
                e2.printStackTrace();
            }

        }


    }


    /**
     * 获取轮播图数据信息
     * 先从缓存取，如果缓存中没有，则发送请求获取
     */
    public void getSlide(){
//        获取缓存轮播图数据信息
        String slideJson = aCache.getAsString(MySatatic.ACache_Slide);
        // An empty cached string counts as a miss and falls through to the network request.
        if (slideJson!=null && !slideJson.isEmpty()){
            try {
                // No code check here, because the request path below writes only code "200" bodies
                // to this key.
                slideDataBean = new Gson().fromJson(slideJson, SlideDataBean.class);
                // slideList and the adapter both come from getSlide(), keeping click positions
                // aligned with the slides shown.
                slideList = slideDataBean.getSlide();
                images = new ArrayList<>();
                texts = new ArrayList<>();
                for (SlideDataBean.SlideBean slideBean : slideList){
                    images.add(slideBean.getImg_url());
                    texts.add(slideBean.getText());
                }
                // When reached from onCreateView on the main thread, runOnUiThread runs this at
                // once rather than queuing it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            banner.setAdapter(new BannerImageAdapter<SlideDataBean.SlideBean>(slideDataBean.getSlide()) {
                                @Override
                                public void onBindView(BannerImageHolder holder, SlideDataBean.SlideBean data, int position, int size) {
                                    // Each slide image is loaded by Glide into the holder's view
                                    // with corners rounded by a 30-pixel radius.
                                    Glide.with(holder.itemView)
                                            .load(data.getImg_url())
                                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                                            .into(holder.imageView);
                                }
                            }).setOnBannerListener(BFragment.this)
                                    .addBannerLifecycleObserver(getActivity())
                                    .setIndicator(new CircleIndicator(getContext()));

                        }catch (Exception e){
                            // Banner setup errors are only logged.
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // A cache hit never sends a request, so slides refresh only after the 600-second entry
            // expires.
            return;
        }else {
            // On a cache miss the slide list is requested with an empty JSON object as the POST
            // body.
            getTools().sendPostRequest(new JSONObject(), MySatatic.getSlide, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           // RxToast is pointed at the current activity before the error toast,
                           // since another screen may have set its context.
                           RxToast.setContext(getActivity());
                           RxToast.error("获取轮播图数据失败");
                       }
                   });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    // The raw body is logged at error level under the tag test.
                    Log.e("test","获取轮播图数据: "+responseBody);
                    try {
                        slideDataBean = new Gson().fromJson(responseBody, SlideDataBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        // A malformed body ends the callback silently: no cache write, no toast,
                        // and the banner is left empty.
                        return;
                    }
                    // Only code "200" is treated as success; an empty body or any other or no code
                    // leaves the banner empty and shows no message.
                    if (slideDataBean!=null && "200".equals(slideDataBean.getCode())) {
                        try {
                            // The raw body, not the parsed bean, is cached so the cache path above
                            // can parse it with the same Gson call.
                            slideList = slideDataBean.getSlide();
                            /**
                             * 将数据缓存中一段时间
                             */

                            aCache.put(MySatatic.ACache_Slide, responseBody, 600);
                            images =  new ArrayList<>();
                            texts =  new ArrayList<>();
                            for (SlideDataBean.SlideBean slideBean : slideList){
                                images.add(slideBean.getImg_url());
                                texts.add(slideBean.getText());
                            }
                            // If getActivity() is null here, the resulting exception is caught by
                            // the outer catch and logged.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // Same adapter setup as the cache path, so slides from
                                        // either source render and respond to clicks identically.
                                        banner.setAdapter(new BannerImageAdapter<SlideDataBean.SlideBean>(slideDataBean.getSlide()) {
                                            @Override
                                            public void onBindView(BannerImageHolder holder, SlideDataBean.SlideBean data, int position, int size) {
                                                Glide.with(holder.itemView)
                                                        .load(data.getImg_url())
                                                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                                                        .into(holder.imageView);
                                            }
                                        }).setOnBannerListener(BFragment.this)
                                                .addBannerLifecycleObserver(getActivity())
                                                .setIndicator(new CircleIndicator(getContext()));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });


                        }catch (Exception e){
                            // Any failure after parsing, including a null slide list, is logged;
                            // by then the cache write may already have happened.
                            e.printStackTrace();
                        }

                    }

                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // New lists are made on each call, so a repeated onActivityCreated builds fresh tab
        // fragments instead of appending.
        fragmentList = new ArrayList<>();
        mTitles = new ArrayList<>();
        mTitles.addAll(Arrays.asList(title));
        // Fragment order must match title order, since index i of both lists forms one tab.
        fragmentList.add(new BFragment_Tab1());
        fragmentList.add(new BFragment_Tab2());
        fragmentList.add(new BFragment_Tab3());
        // The child manager holds the tab fragments, so they live and are restored with this fragment.
        fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragmentList, mTitles);
        // The pager gets its adapter before setupWithViewPager, which builds the tabs from that
        // adapter.
        pager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases what ButterKnife bound in onCreateView, so bind must already have been set
        // there.
        bind.unbind();
    }

    /**
     * Positions come from the adapter built on the same list as slideList. Only type 1 slides act,
     * opening WebViewActivity with the URL under "url" in a bundle stored as extra "url_data".
     * Other types do nothing, and errors such as an out-of-range position give an error toast.
     */
    @Override
    public void OnBannerClick(Object data, int position) {
        try {
            // slideList is null until a slide load succeeds, so clicks before that do nothing.
            if (slideList!=null){
                SlideDataBean.SlideBean slideBean = slideList.get(position);
                if (slideBean.getTypes()==1){
                    Bundle bundle = new Bundle();
                    bundle.putString("url",slideBean.getWeb_url());
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url_data",bundle);
                    startActivity(intent);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            RxToast.error("打开详情页失败");
        }

    }

    /**
     * Handles ll_chat and ll_comm clicks; any other id passes through the switch with no effect.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_chat:
                // Any non-null cached user string counts as logged in; otherwise the login screen
                // opens with a hint toast.
                if (aCache.getAsString(MySatatic.ACache_User)!=null){
                    startActivity(new Intent(getContext(),ChatActivity.class));
                }else {
                    startActivity(new Intent(getContext(),LoginActivity.class));
                    RxToast.info("请先登录噢~");
                }
                break;
            case R.id.ll_comm:
                // Without a getXsBean result the community click does nothing; otherwise its bbs
                // URL goes to WebViewActivity the same way as banner links.
                if (getXsBean()!=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", getXsBean().getBbs_url());
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url_data", bundle);
                    startActivity(intent);
                }
                break;
        }

    }
}
