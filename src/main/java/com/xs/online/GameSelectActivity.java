/*
 * Shows the games of one category in a list and saves the user's choice to ACache for other
 * screens to read. onCreate binds the views and then calls initData. initData picks the
 * online-game cache key when game_type is 1 and the speed-game key otherwise. If that key holds
 * JSON, initData renders it at once through initView; if not, sendGameRequest fetches the list,
 * caches the response body for a day and calls initView on the UI thread. A row's select button
 * saves the game and, for games with an online_type above zero, opens showDialog to save the
 * user's room role before the screen closes.
 */
package com.xs.online;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.makeramen.roundedimageview.RoundedImageView;
import com.xs.online.bean.GameDataBean;
import com.xs.online.sockets.UserRoomEntity;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSelectActivity extends BaseActivity {
    /**
     * Read from the intent in initData: 1 selects the online-game cache key and request type, and
     * any other value selects the speed-game key.
     */
    int game_type;
    Bundle bundle;
    @BindView(R.id.iv_base)
    ImageView ivBase;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.list_game)
    ListView listGame;
    ACache aCache;
    /**
     * Rows shown by the adapter; initData fills it from cached JSON or sendGameRequest fills it
     * from the network reply, and only then does initView read it.
     */
    List<GameDataBean.GameBean> gameBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context.getColor(int) exists only from API 23 (M), so older versions go through the
        // Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_game_select);
        // Must be set before initData, which reads the cache immediately.
        aCache = ACache.get(this);
        // Binding has to follow setContentView so the views exist, and precede initData because
        // initView writes to listGame.
        ButterKnife.bind(this);
        initData();

    }

    private void initData() {

        // The "game" bundle extra carries an int "game_type"; getInt returns 0 when the key is
        // absent, which takes the speed-game path.
        bundle = getIntent().getBundleExtra("game");
        game_type = bundle.getInt("game_type");
        String json;
        if (game_type == 1) {
            json = aCache.getAsString(MySatatic.ACache_online_game);
        } else {
            json = aCache.getAsString(MySatatic.ACache_speed_game);
        }
        if (json != null) {//判断缓存有无数据
            // The cached value is the whole response body that sendGameRequest stored, so it is
            // parsed as GameDataBean and only its game list is kept.
            gameBeanList = new Gson().fromJson(json, GameDataBean.class).getGame();
            initView();
        } else {//请求数据
            // The request type equals game_type, so type 1 asks for online games and is cached
            // under the online key, while for example 2 is cached under the speed key.
            sendGameRequest(game_type == 1 ? MySatatic.ACache_online_game : MySatatic.ACache_speed_game, game_type);
        }
    }

    /**
     * 选择游戏
     */
    private void initView() {
        try {
            if (gameBeanList != null) {
                // getView inflates a fresh row on every call and ignores convertView, so each
                // row's listeners are bound to the game at that position.
                listGame.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return gameBeanList.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return gameBeanList.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View row = LayoutInflater.from(GameSelectActivity.this).inflate(R.layout.item_game_select, null);
                        ViewHolder holder = new ViewHolder(row);
                        GameDataBean.GameBean gameBean = gameBeanList.get(position);
                        //加载数据
                        holder.tv_name.setText(gameBean.getName());
                        Glide.with(GameSelectActivity.this).load(gameBean.getIcon_url()).into(holder.iv_game_icon);
                        //对应实体类点击事件
                        holder.btn_select.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Gson gson = new Gson();
                                // The game is saved under ACache_Select_Game before the branch, so
                                // the choice is cached whether the screen closes now or after the
                                // role dialog.
                                String jsonStr = gson.toJson(gameBean);
                                aCache.put(MySatatic.ACache_Select_Game, jsonStr);
                                // Example: online_type 1 opens the role dialog, and 0 closes the
                                // screen straight away.
                                if (gameBean.getOnline_type() > 0) {
                                    //多机游戏先选择身份
                                    showDialog(GameSelectActivity.this);
                                } else {
                                    //单机游戏退出
                                    finish();
                                }
                            }
                        });
                        holder.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Gson gson = new Gson();
                                String jsonStr = gson.toJson(gameBean);
                                // Tapping the row writes to ACache_Look_Game, a different key from
                                // the select button's, so viewing a game leaves the current
                                // selection unchanged.
                                ACache.get(GameSelectActivity.this).put(MySatatic.ACache_Look_Game, jsonStr);
                                startActivity(new Intent(GameSelectActivity.this, GameActivity.class));
                            }
                        });
                        return row;
                    }

                    // Looks up the icon, name and button of one row; it is not attached to the
                    // row, so the lookup repeats on every getView.
                    class ViewHolder {
                        public View rootView;
                        public RoundedImageView iv_game_icon;
                        public TextView tv_name;
                        public Button btn_select;

                        public ViewHolder(View rootView) {
                            this.rootView = rootView;
                            this.iv_game_icon = rootView.findViewById(R.id.iv_game_icon);
                            this.tv_name = rootView.findViewById(R.id.tv_name);
                            this.btn_select = rootView.findViewById(R.id.btn_select);
                        }

                    }
                });
            } else {
                RxToast.error("获取游戏数据失败，请尝试清除缓存");
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();

        }
    }

    /**
     * 选择身份
     */
    public void showDialog(final Context context) {
        try {
            // Builds the role dialog from item_room_dialog with the TransparentDialog style; both
            // buttons close it and then finish this activity.
            final AlertDialog dialog = new AlertDialog.Builder(context, R.style.TransparentDialog).create();
            View view = LayoutInflater.from(context).inflate(R.layout.item_room_dialog, null, false);
            dialog.setView(view);
            Button btn_room = view.findViewById(R.id.btn_room);
            Button btn_client = view.findViewById(R.id.btn_client);
            btn_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserRoomEntity userRoomEntity = new UserRoomEntity();
                    // Host role: types 1 is saved under ACache_UserRoom, and the client button
                    // below saves types 0 under the same key.
                    userRoomEntity.setTypes(1);
                    ACache aCache = ACache.get(context);
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(userRoomEntity);
                    aCache.put(MySatatic.ACache_UserRoom, jsonStr);
                    dialog.dismiss();
                    RxToast.info("您的身份为：房主");
                    finish();
                }
            });
            btn_client.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserRoomEntity userRoomEntity = new UserRoomEntity();
                    userRoomEntity.setTypes(0);
                    ACache aCache = ACache.get(context);
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(userRoomEntity);
                    aCache.put(MySatatic.ACache_UserRoom, jsonStr);
                    dialog.dismiss();
                    RxToast.info("您的身份为：玩家");
                    finish();
                }
            });
            dialog.show();


        } catch (Exception e) {
            // If the dialog cannot be built or shown, the game chosen earlier stays in the cache
            // and only a toast reports the failure.
            e.printStackTrace();
            RxToast.error("身份选择界面开启失败");
        }

    }

    @OnClick(R.id.iv_base)
    public void onViewClicked() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back (repeat count 0) closes the screen and consumes the event;
        // repeats from a held key go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    //发送获取游戏网络请求
    private void sendGameRequest(final String aCacheKey, int type) {
        // Posts {"types": type} to MySatatic.getGame; the callback runs off the UI thread, so
        // every view or toast update is posted through runOnUiThread.
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("types", type);
            getTools().sendPostRequest(jsonRequest, MySatatic.getGame, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RxToast.error("获取游戏数据失败，网络异常");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so the string is kept and used for both
                    // parsing and caching.
                    String body = response.body().string();
                    Log.e("test", "获取游戏数据: " + body);
                    try {
                        // Only a code equal to the string "200" counts as success; any other code
                        // shows the server-error toast.
                        GameDataBean gameDataBean = new Gson().fromJson(body, GameDataBean.class);
                        // A body that parses to null or has a null code ends in the catch below.
                        if (gameDataBean.getCode().equals("200")) {
                            //缓存1天
                            gameBeanList = gameDataBean.getGame();
                            // The raw body is cached for 24*60*60 = 86400 seconds under the key
                            // chosen in initData, so the next visit within a day skips the
                            // request.
                            aCache.put(aCacheKey, body, 24 * 60 * 60);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initView();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RxToast.error("获取游戏数据失败，服务器出现异常");
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxToast.error("获取游戏数据失败，服务器出现异常");
                            }
                        });

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
