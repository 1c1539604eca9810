/*
 * Builds a screen with two tab pages and a popup menu, and from that menu a floating overlay menu
 * that opens overlay dialogs for a networked game session. The popup's code "1" shows the floating
 * menu (after an overlay-permission check on Android M and later), "2" opens a help page in
 * WebViewActivity and "3" shares text. Each floating item's position picks a dialog, chosen by the
 * selected game's online_type and, for some types, by whether the cached room entry marks the user
 * as owner (types == 1). The dialogs share state through ACache keys "ip1" to "ip3", the last
 * MessageEntity under MySatatic.ACache_Message, and the static READY_STATE. Starting and stopping
 * the network side is done by calls on getSendGameData().
 */
package com.xs.online.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xs.online.R;
import com.xs.online.WebViewActivity;
import com.xs.online.adapter.FragmentAdapter;
import com.xs.online.bean.GameDataBean;
import com.xs.online.bean.MessageEntity;
import com.xs.online.bean.XsUrlBean;
import com.xs.online.sockets.UserRoomEntity;
import com.xs.online.ui.PopupMenu;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment holding the tab pager and the floating menu; onDestroy tears the floating menu down so
 * it does not outlive the fragment.
 */
public class AFragment extends BaseFragment {
    // 创建两个列表存放Fragment和标题
    private List<Fragment> fragmentList;
    /**
     * Tab labels, filled from titles in the same order as fragmentList.
     */
    private List<String> mTitles;
    //适配器
    private FragmentAdapter fragmentAdapter;
    /**
     * Created once in initView; its item listener is set again on every menu-icon click.
     */
    private PopupMenu popupMenu;
    /**
     * Rotation loaded from R.anim.rotate_90 with a linear interpolator, replayed on ivMenu at each
     * click.
     */
    Animation animation;
    Unbinder unbinder;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    /**
     * Null until showFloatWindow builds it; destroyFloat sets it back to null, while hideFloat
     * only hides it and keeps the reference.
     */
    FloatLogoMenu mFloatMenu;
    /**
     * Floating item titles. START is also the key refreshDot uses to find the item that gets a
     * badge.
     */
    String CLOSE = "关闭";
    String IP = "IP";
    String STATE = "状态";
    String START = "开始";
    /**
     * Array order is the position reported by the floating menu: 0 close, 1 IP, 2 state, 3 start,
     * which the switch in showFloatWindow depends on.
     */
    String MENU_ITEMS[] = new String[]{CLOSE, IP, STATE, START};

    /**
     * Icons for the floating items, index-aligned with MENU_ITEMS.
     */
    private int menuIcons[] = {
            R.drawable.ic_png_close,
            R.drawable.ic_team,
            R.drawable.ic_state,
            R.drawable.ic_start_game};
    /**
     * Two tab titles, one per child fragment added in onActivityCreated.
     */
    private String[] titles = {"联机模式", "加速模式"};
    /**
     * Floating items, built in onCreateView, handed to the FloatLogoMenu builder and edited in
     * place by refreshDot.
     */
    ArrayList<FloatItem> itemList = new ArrayList<>();
    /**
     * Static, so every instance and every dialog sees the same value: 1 after a ready, room or
     * search start succeeds, 0 after it is stopped; each start dialog reads it to choose its
     * opening labels.
     */
    public static int READY_STATE = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_a, container, false);
        // Binds the @BindView fields and the @OnClick handler to this inflated view; the pager and
        // tab fields stay null until this runs.
        unbinder = ButterKnife.bind(this, view);
        initView();
        // menuIcons and MENU_ITEMS must stay the same length and in the same order. Each item's id
        // is its 1-based index. The list is refilled on each view creation, so it keeps four items.
        itemList.clear();
        for (int i = 0; i < menuIcons.length; i++) {
            // Both colors are semi-transparent black in ARGB form, and the last argument gives ids
            // "1" to "4" for positions 0 to 3.
            itemList.add(new FloatItem(MENU_ITEMS[i], Color.parseColor("#99000000"), Color.parseColor("#99000000"), BitmapFactory.decodeResource(getResources(), menuIcons[i]), String.valueOf(i + 1)));
        }
        return view;
    }

    /**
     * Prepares the popup, the icon animation and the toast context; no bound view is touched here.
     */
    private void initView() {
//        创建一个默认样式的popwindow
        popupMenu = new PopupMenu(getActivity());
//        创建旋转动画
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_90);
//        创建插值器,设置动画进行的速率
        animation.setInterpolator(new LinearInterpolator());
        // Hands the context to RxToast before any toast in this fragment is shown.
        RxToast.setContext(getContext());
    }

    /**
     * Builds the tab data once the host activity exists; new lists and a new adapter are made on
     * every call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //创建fragment与页面Title的列表数据
        fragmentList = new ArrayList<>();
        mTitles = new ArrayList<>();
        //添加页面Title
        mTitles.addAll(Arrays.asList(titles));
        //添加页面
        fragmentList.add(new AFragment_Tab1());
        fragmentList.add(new AFragment_Tab2());

        //给ViewPager设置适配器
        fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragmentList, mTitles);
        pager.setAdapter(fragmentAdapter);
        //将TabLayout和ViewPager绑定在一起
        tabLayout.setupWithViewPager(pager);

    }

    // 点击更多
    @OnClick(R.id.iv_menu)
    public void onViewClicked() {
        //使按钮旋转
        ivMenu.startAnimation(animation);
        // The listener below is replaced on each click, so only the latest one handles the choice.
        popupMenu.showLocation(R.id.iv_menu);
        popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
            @Override
            public void onClick(PopupMenu.MENUITEM item, String code) {
                // The code is the string the popup reports for the chosen entry; only "1", "2" and
                // "3" are acted on and any other code does nothing.
                Log.e("test", "onClick:str" + code);
                // On M and later the permission check decides whether the floating menu appears;
                // below M it is shown directly, after hiding any current one.
                if (code.equals("1")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startFloatingService(getView());
                    } else {
                        if (mFloatMenu != null) {
                            mFloatMenu.hide();
                        }
                        showFloatWindow();
                    }
                } else if (code.equals("2")) {
                    // With no XsBean nothing opens; the help URL travels inside a Bundle under
                    // "url_data".
                    if (getXsBean() != null) {
                        Bundle data = new Bundle();
                        data.putString("url", getXsBean().getHelp_url());
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("url_data", data);
                        startActivity(intent);
                    }
                } else if (code.equals("3")) {

                    // Falls back to fixed share text when no XsBean is available.
                    XsUrlBean.XsBean xsBean = getXsBean();
                    if (xsBean == null) {
                        shareText("老铁，来联机啊，我在像素联机平台等你~", "联机分享");

                    } else {
                        shareText(xsBean.getShare_content(), "联机分享");
                    }

                }
            }
        });
    }

    // 开启悬浮窗
    public void startFloatingService(View v) {
        // Without the overlay permission, a toast is shown first. The system permission screen
        // opens 2 seconds later, from a background thread posted back to the UI thread, so the
        // toast can be read. If the screen was left by then, nothing opens.
        if (!Settings.canDrawOverlays(getContext())) {
            RxToast.info("请先授予悬浮窗权限噢！");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //若没有权限，提示获取.
                                //这里就是请求悬浮窗权限的方法，会跳转到系统界面由用户设置
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getActivity().getPackageName()));
                                // Request code 0 is the value onActivityResult checks for.
                                startActivityForResult(intent, 0);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            return;
        } else {
            // Permission already granted, so the floating menu is built right away.
            showFloatWindow();
        }
    }

    // 授权回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the overlay-permission request; resultCode is not read, and the
        // permission is checked again directly instead.
        if (requestCode == 0) {
            // Only a toast follows either way; the floating menu is not shown here, so the user
            // has to choose the menu entry again after granting.
            if (!Settings.canDrawOverlays(getContext())) {
                // 判断悬浮窗口权限是否设置
                RxToast.error("授权失败");
            } else {
                RxToast.success("授权成功");
            }
        }
    }

    // 显示悬浮窗
    private void showFloatWindow() {
        // A previous menu is hidden before the field is pointed at the new one.
        if (mFloatMenu != null) {
            hideFloat();
        }
        // The builder takes itemList as it is now; later changes reach the menu only through
        // setFloatItemList in refreshDot.
        mFloatMenu = new FloatLogoMenu.Builder()
                .withActivity(getActivity())
                .withContext(getActivity().getApplicationContext())
                .logo(BitmapFactory.decodeResource(getResources(), R.drawable.ic_float_logo))
                .drawCicleMenuBg(true)
                .backMenuColor(0xffe4e3e1)
                .setBgDrawable(getResources().getDrawable(R.drawable.shape_float_menu_bg))
                .setFloatItems(itemList)// 悬浮球默认的位置
                .defaultLocation(1)
                .drawRedPointNum(false)
                .showWithListener(new FloatMenuView.OnMenuClickListener() {
                    @Override
                    public void onItemClick(int position, String itemStr) {
                        // The selected game is read from ACache again on every item click, so a
                        // change made elsewhere applies at once; Gson returns null for a null or
                        // empty string, which gives the "no game" branches.
                        ACache aCache = ACache.get(getActivity());
                        String gameData = aCache.getAsString(MySatatic.ACache_Select_Game);
                        GameDataBean.GameBean gameBean = new Gson().fromJson(gameData, GameDataBean.GameBean.class);
                        // Position is the index into MENU_ITEMS, not the item id string.
                        switch (position) {
                            case 0:
                                hideFloat();
                                RxToast.info("小工具已关闭");
                                break;
                            // IP item. online_type 1 opens the three-teammate IP dialog; 2 opens
                            // it only for the room owner (types == 1); 3 opens the single room-IP
                            // dialog only for non-owners; any other type only shows a toast. For
                            // example type 3 with no cached room entry gives a null roomEntity, so
                            // the room-IP dialog opens.
                            case 1:
                                if (gameBean == null) {
                                    RxToast.info("您还未选择游戏，无法开启~");
                                } else if (gameBean.getOnline_type() == 1) {
                                    showDialog3Ip();
                                } else if (gameBean.getOnline_type() == 2) {
                                    String userRoom = aCache.getAsString(MySatatic.ACache_UserRoom);
                                    UserRoomEntity roomEntity = new Gson().fromJson(userRoom, UserRoomEntity.class);
                                    if (roomEntity != null && roomEntity.getTypes() == 1) {
                                        showDialog3Ip();
                                    } else {
                                        RxToast.info("玩家不需要设置IP噢~");
                                    }
                                } else if (gameBean.getOnline_type() == 3) {
                                    String userRoom = aCache.getAsString(MySatatic.ACache_UserRoom);
                                    UserRoomEntity roomEntity = new Gson().fromJson(userRoom, UserRoomEntity.class);
                                    if (roomEntity != null && roomEntity.getTypes() == 1) {
                                        RxToast.info("您是房主，不需要设置IP~");
                                    } else {
                                        showDialogRoomIp();
                                    }
                                } else {
                                    RxToast.info("您选择的游戏暂不支持设置IP噢~");
                                }

                                break;
                            // The state dialog is shown for every game type, even when no game is
                            // selected.
                            case 2:
                                showDialogState();
                                break;
                            // Start item, same split as the IP item: type 1 opens the ready
                            // dialog, type 2 owners get the room dialog, type 3 non-owners get the
                            // room-search dialog.
                            case 3:
                                if (gameBean == null) {
                                    RxToast.info("您还未选择游戏，无法开启~");
                                } else if (gameBean.getOnline_type() == 1) {
                                    showDialogTyReady();
                                } else if (gameBean.getOnline_type() == 2) {
                                    String userRoom = aCache.getAsString(MySatatic.ACache_UserRoom);
                                    UserRoomEntity roomEntity = new Gson().fromJson(userRoom, UserRoomEntity.class);
                                    if (roomEntity != null && roomEntity.getTypes() == 1) {
                                        showDialogTtSocket();
                                    } else {
                                        RxToast.info("玩家不需要设置开始状态噢~");
                                    }
                                } else if (gameBean.getOnline_type() == 3) {
                                    String userRoom = aCache.getAsString(MySatatic.ACache_UserRoom);
                                    UserRoomEntity roomEntity = new Gson().fromJson(userRoom, UserRoomEntity.class);
                                    if (roomEntity != null && roomEntity.getTypes() == 1) {
                                        RxToast.info("您是房主，不需要设置开始状态~");
                                    } else {
                                        showDialogZhSocket();
                                    }
                                } else {
                                    RxToast.info("您选择的游戏暂不支持设置开始状态噢~");
                                }
                                break;
                        }
                    }

                    // Closing the floating menu needs no cleanup here.
                    @Override
                    public void dismiss() {

                    }
                });

        // 模拟刷新
        Handler handler = new Handler(Looper.getMainLooper());
        // One-shot refresh: 5000 ms after the menu is built, refreshDot badges the start item, or
        // only changes itemList if the menu was destroyed by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDot();
            }

        }, 5000);
    }

    //设置IP
    public void showDialog3Ip() {
        // Three teammate IP fields saved under "ip1" to "ip3"; the same keys are read by the ready
        // and room dialogs when they start sockets.
        try {
            AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.TransparentDialog).create();
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.item_sip_dialog, null, false);
            dialog.setView(dialogView);
            EditText et_text1 = dialogView.findViewById(R.id.et_text1);
            EditText et_text2 = dialogView.findViewById(R.id.et_text2);
            EditText et_text3 = dialogView.findViewById(R.id.et_text3);
            Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
            Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ACache aCache = ACache.get(getContext());
                        String ip1 = et_text1.getText().toString();
                        String ip2 = et_text2.getText().toString();
                        String ip3 = et_text3.getText().toString();
                        String regex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
                        Pattern pattern = Pattern.compile(regex);
                        // An empty field is skipped and its stored value stays in the cache, so
                        // clearing a field in the dialog does not clear the saved IP.
                        if (!ip1.isEmpty()) {
                            Matcher matcher = pattern.matcher(ip1);
                            if (matcher.matches()) {
                                aCache.put("ip1", ip1);
                            } else {
                                RxToast.error("队友IP1格式不正确");
                                return;
                            }
                        }
                        if (!ip2.isEmpty()) {
                            Matcher matcher = pattern.matcher(ip2);
                            if (matcher.matches()) {
                                aCache.put("ip2", ip2);
                            } else {
                                RxToast.error("队友IP2格式不正确");
                                return;
                            }
                        }
                        if (!ip3.isEmpty()) {
                            Matcher matcher = pattern.matcher(ip3);
                            if (matcher.matches()) {
                                aCache.put("ip3", ip3);
                            } else {
                                RxToast.error("队友IP3格式不正确");
                                return;
                            }
                        }
                        RxToast.success("修改队友IP成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        RxToast.error("修改队友IP失败");
                    } finally {
                        // Every confirm outcome (success, bad format or exception) closes the
                        // dialog.
                        dialog.dismiss();
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Turns the dialog into an overlay window so it can sit above other apps; this type
            // relies on the overlay permission requested in startFloatingService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0新特性
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // The fields are prefilled with the last saved values so the user edits the stored
            // list rather than starting empty.
            ACache aCache = ACache.get(getContext());
            String ip1 = aCache.getAsString("ip1");
            String ip2 = aCache.getAsString("ip2");
            String ip3 = aCache.getAsString("ip3");
            et_text1.setText(ip1);
            et_text2.setText(ip2);
            et_text3.setText(ip3);
            // Shown only after the window type has been set.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.error("开启队友IP失败");
        }
    }

    // IP界面
    public void showDialogRoomIp() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.TransparentDialog).create();
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.item_sip3_dialog, null, false);
            dialog.setView(dialogView);
            EditText et_text1 = dialogView.findViewById(R.id.et_text1);
            Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
            Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ACache aCache = ACache.get(getContext());
                        String ip1 = et_text1.getText().toString();
                        String regex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
                        Pattern pattern = Pattern.compile(regex);
                        // An empty field saves nothing and still reports success.
                        if (!ip1.isEmpty()) {
                            Matcher matcher = pattern.matcher(ip1);
                            if (matcher.matches()) {
                                aCache.put("ip1", ip1);
                            } else {
                                RxToast.error("IP格式不正确");
                                return;
                            }
                        }
                        RxToast.success("修改IP成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        RxToast.error("修改IP失败");
                    } finally {
                        dialog.dismiss();
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0新特性
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            ACache aCache = ACache.get(getContext());
            String ip1 = aCache.getAsString("ip1");
            et_text1.setText(ip1);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.error("开启IP界面失败");
        }
    }

    // 状态界面
    public void showDialogState() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.TransparentDialog).create();
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.item_state_dialog, null, false);
            dialog.setView(dialogView);
            TextView tv_state = dialogView.findViewById(R.id.tv_state);
            TextView tv_ip = dialogView.findViewById(R.id.tv_ip);
            ImageView ivRefresh = dialogView.findViewById(R.id.iv_ref);
            ImageView ivCopy = dialogView.findViewById(R.id.iv_copy);
            Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
            String ipAddress = getIpAddress("tun0");
            // Only a non-empty address changes the texts; otherwise the layout's own texts remain.
            if (ipAddress != null && !ipAddress.isEmpty()) {
                tv_ip.setText(ipAddress);
                tv_ip.setTextColor(Color.GREEN);
                tv_state.setText("已连接");
                tv_state.setTextColor(Color.GREEN);
            }
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ivRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Null and empty both count as not connected and reset the texts to white.
                    String ipAddress = getIpAddress("tun0");
                    if (ipAddress != null) {
                        if (!ipAddress.isEmpty()) {
                            tv_ip.setText(ipAddress);
                            tv_ip.setTextColor(Color.GREEN);
                            tv_state.setText("已连接");
                            tv_state.setTextColor(Color.GREEN);
                        } else {
                            tv_ip.setText("未连接服务器");
                            tv_ip.setTextColor(Color.WHITE);
                            tv_state.setText("未连接服务器");
                            tv_state.setTextColor(Color.WHITE);
                        }
                    } else {
                        tv_ip.setText("未连接服务器");
                        tv_ip.setTextColor(Color.WHITE);
                        tv_state.setText("未连接服务器");
                        tv_state.setTextColor(Color.WHITE);
                    }
                    RxToast.success("刷新完成");
                }
            });

            ivCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies only a non-empty address; an empty string shows no toast, while null
                    // shows the not-connected error.
                    String ipAddress = getIpAddress("tun0");
                    if (ipAddress != null) {
                        if (!ipAddress.isEmpty()) {
                            copyText(ipAddress, getContext());
                            RxToast.success("复制成功:IP为" + ipAddress);
                        }
                    } else {
                        RxToast.error("未连接服务器，无法复制");
                    }
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0新特性
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.error("开启状态界面失败");
        }
    }

    // 开始界面
    public void showDialogTyReady() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.TransparentDialog).create();
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.item_start_dialog, null, false);
            dialog.setView(dialogView);
            TextView tv_ready = dialogView.findViewById(R.id.tv_ready);
            ImageView ivClose = dialogView.findViewById(R.id.iv_close);
            ImageView ivRefresh = dialogView.findViewById(R.id.iv_ref);
            EditText et_text1 = dialogView.findViewById(R.id.et_text1);
            EditText et_text2 = dialogView.findViewById(R.id.et_text2);
            EditText et_text3 = dialogView.findViewById(R.id.et_text3);
            TextView tv_msg = dialogView.findViewById(R.id.tv_msg);
            TextView tv_time = dialogView.findViewById(R.id.tv_time);
            Button btn_ready = dialogView.findViewById(R.id.btn_ready);
            Button btn_sendOne = dialogView.findViewById(R.id.btn_send);
            // Restores the ready-state labels from the shared flag; when it is 0 the layout's
            // initial texts are kept.
            if (READY_STATE == 1) {
                tv_ready.setText("已准备");
                tv_ready.setTextColor(Color.GREEN);
                btn_ready.setText("取消准备");
            }
            ACache aCache = ACache.get(getContext());
            // 显示最后一次消息
            MessageEntity message = (MessageEntity) aCache.getAsObject(MySatatic.ACache_Message);
            if (message != null) {
                // getTime is used as epoch milliseconds.
                Date date = new Date(message.getTime());
                // "HH" is the hour on a 24-hour clock, e.g. 14:05:09.
                DateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                tv_time.setText(dateFormat.format(date));
                tv_msg.setText(message.getMsg());
            }

            // Refresh rereads the cached message, which may have been written by another dialog or
            // by the socket side.
            ivRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageEntity message = (MessageEntity) ACache.get(getContext()).getAsObject(MySatatic.ACache_Message);
                    if (message != null) {
                        Date date = new Date(message.getTime());
                        DateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                        tv_time.setText(dateFormat.format(date));
                        tv_msg.setText(message.getMsg());
                    }
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btn_ready.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The label test decides the branch, so the labels set below must match
                        // this string exactly.
                        if (btn_ready.getText().toString().equals("准备就绪")) {
                            String gameData = aCache.getAsString(MySatatic.ACache_Select_Game);
                            GameDataBean.GameBean gameBean = new Gson().fromJson(gameData, GameDataBean.GameBean.class);
                            // With no selected game nothing is started and the labels stay as they
                            // are.
                            if (gameBean == null) {
                                RxToast.error("未获取游戏信息，可能您还没有选择游戏！");
                                return;
                            }
                            ACache cache = null;
                            ArrayList<InetAddress> address = null;
                            try {
                                cache = ACache.get(getContext());
                                String ip1 = cache.getAsString("ip1");
                                String ip2 = cache.getAsString("ip2");
                                String ip3 = cache.getAsString("ip3");
                                address = new ArrayList<>();
                                if (ip1 != null && !ip1.isEmpty()) {
                                    address.add(InetAddress.getByName(ip1));
                                }
                                if (ip2 != null && !ip2.isEmpty()) {
                                    address.add(InetAddress.getByName(ip2));
                                }
                                if (ip3 != null && !ip3.isEmpty()) {
                                    address.add(InetAddress.getByName(ip3));
                                }
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                            }
                            // The port is online_port parsed as an int. A non-numeric value such
                            // as "abc" raises NumberFormatException before any label or
                            // READY_STATE changes, and the catch below reports it.
                            getSendGameData().setSendPort(Integer.parseInt(gameBean.getOnline_port()));
                            getSendGameData().startSocKet();
                            tv_ready.setText("已准备");
                            tv_ready.setTextColor(Color.GREEN);
                            btn_ready.setText("取消准备");
                            // The success message is written to the cache so this dialog's refresh
                            // and the other start dialogs show it.
                            cache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "已准备，可以打开游戏啦！", System.currentTimeMillis()));
                            tv_msg.setText("已准备，可以打开游戏啦！");
                            RxToast.success("已准备，可以打开游戏啦！");
                            // Set last, after the socket started without an exception, so a failed
                            // start leaves the flag at 0.
                            READY_STATE = 1;
                        } else {
                            // Stop path: message, labels and flag are reset before closeSocket is
                            // called.
                            aCache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "已取消准备，再次准备前请先退出游戏！", System.currentTimeMillis()));
                            tv_msg.setText("已取消准备，再次准备前请先退出游戏！");
                            RxToast.info("已取消准备，再次准备前请先退出游戏");
                            tv_ready.setText("未准备");
                            btn_ready.setText("准备就绪");
                            tv_ready.setTextColor(Color.WHITE);
                            READY_STATE = 0;
                            getSendGameData().closeSocket();
                        }

                    } catch (JsonSyntaxException | NumberFormatException e) {
                        e.printStackTrace();
                        RxToast.error("准备失败，未知错误！");
                    }
                }
            });

            // Sends one round to the saved teammate addresses; an address that cannot be resolved
            // makes the catch store a failure message and show a toast.
            btn_sendOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ACache cache = ACache.get(getContext());
                        String ip1 = cache.getAsString("ip1");
                        String ip2 = cache.getAsString("ip2");
                        String ip3 = cache.getAsString("ip3");
                        ArrayList<InetAddress> address = new ArrayList<>();
                        if (ip1 != null && !ip1.isEmpty()) {
                            address.add(InetAddress.getByName(ip1));
                        }
                        if (ip2 != null && !ip2.isEmpty()) {
                            address.add(InetAddress.getByName(ip2));
                        }
                        if (ip3 != null && !ip3.isEmpty()) {
                            address.add(InetAddress.getByName(ip3));
                        }
                        // An empty list is passed as is when no teammate IP is saved.
                        getSendGameData().sendOne(address);
                        // The button is disabled only after sendOne returns, so a failed send
                        // leaves it enabled; a successful tap locks it for 3000 ms.
                        btn_sendOne.setEnabled(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    // The re-enable runs on the main looper, so it needs no
                                    // activity and also comes when the screen was left.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            btn_sendOne.setEnabled(true);
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        aCache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "获取IP失败！", System.currentTimeMillis()));
                        RxToast.error("获取IP失败");
                    }

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0新特性
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.error("开启开始页面失败");
        }
    }

    // 搜索房间界面
    public void showDialogZhSocket() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.TransparentDialog).create();
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.item_start3_dialog, null, false);
            dialog.setView(dialogView);
            TextView tv_ready = dialogView.findViewById(R.id.tv_ready);
            ImageView ivClose = dialogView.findViewById(R.id.iv_close);
            ImageView ivRefresh = dialogView.findViewById(R.id.iv_ref);
            TextView tv_msg = dialogView.findViewById(R.id.tv_msg);
            TextView tv_time = dialogView.findViewById(R.id.tv_time);
            Button btn_ready = dialogView.findViewById(R.id.btn_ready);
            // Restores the search labels from the shared flag; with 0 the layout's initial labels
            // remain.
            if (READY_STATE == 1) {
                tv_ready.setText("已开启");
                tv_ready.setTextColor(Color.GREEN);
                btn_ready.setText("关闭搜索");
            }

            ACache aCache = ACache.get(getContext());
            // 显示最后一次消息
            MessageEntity message = (MessageEntity) aCache.getAsObject(MySatatic.ACache_Message);
            if (message != null) {
                Date date = new Date(message.getTime());
                DateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                tv_time.setText(dateFormat.format(date));
                tv_msg.setText(message.getMsg());
            }

            ivRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageEntity message = (MessageEntity) ACache.get(getContext()).getAsObject(MySatatic.ACache_Message);
                    if (message != null) {
                        Date date = new Date(message.getTime());
                        DateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                        tv_time.setText(dateFormat.format(date));
                        tv_msg.setText(message.getMsg());
                    }
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btn_ready.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The button label decides the branch: only the exact text "开启搜索" starts
                        // the room search, and any other label stops it. The labels this dialog
                        // sets on btn_ready must match this string.
                        if (btn_ready.getText().toString().equals("开启搜索")) {
                            String gameData = aCache.getAsString(MySatatic.ACache_Select_Game);
                            GameDataBean.GameBean gameBean = new Gson().fromJson(gameData, GameDataBean.GameBean.class);
                            if (gameBean == null) {
                                RxToast.error("未获取游戏信息，可能您还没有选择游戏！");
                                return;
                            }
                            ACache cache = null;
                            ArrayList<InetAddress> address = null;
                            try {
                                cache = ACache.get(getContext());
                                String ip1 = cache.getAsString("ip1");
                                // The list holds at most one address and is empty when no room IP
                                // is saved.
                                address = new ArrayList<>();
                                if (ip1 != null && !ip1.isEmpty()) {
                                    address.add(InetAddress.getByName(ip1));
                                }
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                            }
                            // A non-numeric online_port stops here with NumberFormatException
                            // before the search starts or any label changes.
                            getSendGameData().setSendPort(Integer.parseInt(gameBean.getOnline_port()));
                            // Search starts with the single-address list built above.
                            getSendGameData().startAutoSocKet3(address);
                            tv_ready.setText("已开启");
                            tv_ready.setTextColor(Color.GREEN);
                            btn_ready.setText("关闭搜索");
                            cache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "已开启搜索房间！", System.currentTimeMillis()));
                            tv_msg.setText("已开启搜索房间！");
                            RxToast.success("已开启搜索房间！");
                            // The same shared flag as the ready and room dialogs, so reopening any
                            // start dialog shows the started labels.
                            READY_STATE = 1;
                        } else {
                            // Stop path: message, labels and flag are reset, then the socket is
                            // closed.
                            aCache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "已取消搜索房间！", System.currentTimeMillis()));
                            tv_msg.setText("已取消搜索房间！");
                            RxToast.info("已取消搜索房间！");
                            tv_ready.setText("未开启");
                            btn_ready.setText("开启搜索");
                            tv_ready.setTextColor(Color.WHITE);
                            READY_STATE = 0;
                            getSendGameData().closeSocket();
                        }
                    } catch (JsonSyntaxException | NumberFormatException e) {
                        e.printStackTrace();
                        RxToast.error("开启失败，未知错误！");
                    }
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0新特性
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.error("开启开始页面失败");
        }
    }

    // 房间界面
    public void showDialogTtSocket() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.TransparentDialog).create();
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.item_start_room_dialog, null, false);
            dialog.setView(dialogView);
            TextView tv_ready = dialogView.findViewById(R.id.tv_ready);
            ImageView ivClose = dialogView.findViewById(R.id.iv_close);
            ImageView ivRefresh = dialogView.findViewById(R.id.iv_ref);
            TextView tv_msg = dialogView.findViewById(R.id.tv_msg);
            TextView tv_time = dialogView.findViewById(R.id.tv_time);
            Button btn_ready = dialogView.findViewById(R.id.btn_ready);
            // Restores the open-room labels from the shared flag; with 0 the layout's initial
            // labels remain.
            if (READY_STATE == 1) {
                tv_ready.setText("已开启");
                tv_ready.setTextColor(Color.GREEN);
                btn_ready.setText("关闭房间");
            }

            ACache aCache = ACache.get(getContext());
            // 显示最后一次消息
            MessageEntity message = (MessageEntity) aCache.getAsObject(MySatatic.ACache_Message);
            if (message != null) {
                Date date = new Date(message.getTime());
                DateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                tv_time.setText(dateFormat.format(date));
                tv_msg.setText(message.getMsg());
            }

            // Refresh rereads the last cached message so updates from elsewhere appear without
            // reopening.
            ivRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageEntity message = (MessageEntity) ACache.get(getContext()).getAsObject(MySatatic.ACache_Message);
                    if (message != null) {
                        Date date = new Date(message.getTime());
                        DateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                        tv_time.setText(dateFormat.format(date));
                        tv_msg.setText(message.getMsg());
                    }
                }
            });


            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btn_ready.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Addresses are resolved on every click, the closing click included, before
                    // the label is checked.
                    ArrayList<InetAddress> address = null;
                    ACache cache = null;
                    try {
                        cache = ACache.get(getContext());
                        String ip1 = cache.getAsString("ip1");
                        String ip2 = cache.getAsString("ip2");
                        String ip3 = cache.getAsString("ip3");
                        address = new ArrayList<>();
                        if (ip1 != null && !ip1.isEmpty()) {
                            address.add(InetAddress.getByName(ip1));
                        }
                        if (ip2 != null && !ip2.isEmpty()) {
                            address.add(InetAddress.getByName(ip2));
                        }
                        if (ip3 != null && !ip3.isEmpty()) {
                            address.add(InetAddress.getByName(ip3));
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    // The selected game is read from the cache opened above; Gson gives null for a
                    // missing entry, which selects the fixed port below.
                    final String gameData = cache.getAsString(MySatatic.ACache_Select_Game);
                    GameDataBean.GameBean bean = new Gson().fromJson(gameData, GameDataBean.GameBean.class);
                    try {
                        // The button label decides the branch: only the exact text "开启房间" opens
                        // the room, and any other label closes it. The labels this dialog writes
                        // on btn_ready must match this string.
                        if (btn_ready.getText().toString().equals("开启房间")) {
                            // Without a selected game the room still opens, on port 50124. With a
                            // game, the port is its online_port parsed as an int, so a non-numeric
                            // value lands in the NumberFormatException handler before any UI state
                            // changes.
                            if (bean == null) {
                                // Fixed port used when no game is selected.
                                getSendGameData().setSendPort(50124);
                            } else {
                                getSendGameData().setSendPort(Integer.parseInt(bean.getOnline_port()));
                            }
                            // Opens the room with the resolved list, which is empty when no
                            // teammate IP is saved.
                            getSendGameData().startAutoSocKet2(address);
                            tv_ready.setText("已开启");
                            tv_ready.setTextColor(Color.GREEN);
                            btn_ready.setText("关闭房间");
                            cache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "已开启房间！", System.currentTimeMillis()));
                            tv_msg.setText("已开启房间！");
                            RxToast.success("已开启房间！");
                            // Set only after the room opened without an exception.
                            READY_STATE = 1;

                        } else {
                            // Close path: message written, labels reset and flag cleared before
                            // the socket is closed.
                            cache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "已关闭房间！", System.currentTimeMillis()));
                            tv_msg.setText("已关闭房间！");
                            RxToast.info("已关闭房间！");
                            tv_ready.setText("未开启");
                            btn_ready.setText("开启房间");
                            tv_ready.setTextColor(Color.WHITE);
                            READY_STATE = 0;
                            getSendGameData().closeSocket();
                        }
                    } catch (JsonSyntaxException | NumberFormatException e) {
                        e.printStackTrace();
                        RxToast.error("开启失败，未知错误！");
                    }
                }
            });


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0新特性
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            RxToast.error("开启开始页面失败");
        }
    }


    // menu 模拟刷新
    public void refreshDot() {
        for (FloatItem item : itemList) {
            // Items are matched by title, so renaming START or its menu entry changes which item
            // gets the badge.
            if (TextUtils.equals(item.getTitle(), START)) {
                // dotNum is set as a string, so the badge shows "8".
                item.dotNum = String.valueOf(8);
            }

        }
        if (mFloatMenu != null) {
            // The menu is given the same list object that was edited above.
            mFloatMenu.setFloatItemList(itemList);
        }
    }

    /**
     * Destroys the floating menu when the fragment goes away so the overlay is not left on screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFloat();
    }


    // 隐藏悬浮窗
    public void hideFloat() {
        // Keeps the reference, so refreshDot can still update it and showFloatWindow hides it
        // again before building a new one.
        if (mFloatMenu != null) {
            mFloatMenu.hide();
        }
    }

    //销毁悬浮窗
    public void destroyFloat() {
        // Removes the overlay for good; the null check lets this run when no menu was ever shown.
        if (mFloatMenu != null) {
            mFloatMenu.destroyFloat();
        }
        // Cleared so hideFloat and refreshDot skip the destroyed menu.
        mFloatMenu = null;
    }
}
