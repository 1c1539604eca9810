/*
 * Shows the grid of games of type 2 with its own cache key, ACache_speed_game. A cached body is
 * parsed and shown at once. Otherwise {"types":2} is POSTed to getGame; a code "200" body is
 * cached for one day and shown, and any other result brings an error toast. The success-path posts
 * call getActivity() inside try, so a null activity is logged rather than thrown.
 */
package com.xs.online.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xs.online.R;
import com.xs.online.adapter.GameAdapter;
import com.xs.online.bean.GameDataBean;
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

public class BFragment_Tab2 extends BaseFragment {

    GridView gameGrid;

    private Unbinder bind;
    /**
     * Set on the network thread before setGridView is posted, which then reads it.
     */
    List<GameDataBean.GameBean> gameBeanList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_b_tab2,container,false);
        bind = ButterKnife.bind(this,view);
        // The toast context is refreshed here and before each error toast, since the response may
        // arrive after the screen changes.
        RxToast.setContext(getContext());
        sendGameRequest();
        return view;
    }

    private void sendGameRequest() {
        ACache aCache = ACache.get(getContext());
        String game_speed = aCache.getAsString(MySatatic.ACache_speed_game);
        // A missing or empty cache entry means a request; anything else is parsed as a cached
        // success body.
        if (game_speed==null || game_speed.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject();
                // types 2 selects the list kept under the speed key, apart from Tab1's types 1 on
                // the same endpoint.
                jsonObject.put("types",2);

                // onFailure posts through BaseFragment's runOnUiThread, while the branches in
                // onResponse call getActivity() directly inside try.
                getTools().sendPostRequest(jsonObject, MySatatic.getGame, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxToast.setContext(getActivity());
                                RxToast.error("获取游戏数据失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        Log.e("test","获取游戏数据2: "+responseBody);
                        try {
                            GameDataBean gameDataBean = new Gson().fromJson(responseBody, GameDataBean.class);
                            // A null bean from an empty body, or a code other than "200", takes
                            // the error branch.
                            if (gameDataBean!=null && "200".equals(gameDataBean.getCode())){
                                gameBeanList = gameDataBean.getGame();
                                // Cached for 86400 seconds, that is one day.
                                aCache.put(MySatatic.ACache_speed_game,responseBody,86400);
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setGridView();
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }else {
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RxToast.setContext(getActivity());
                                            RxToast.error("获取游戏数据失败");
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            // A parse failure ends here without a toast or a cache write.
                            e.printStackTrace();
                        }

                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }

        }else {
            // The cached body is parsed outside the try, relying on only code "200" bodies being
            // written to this key.
            gameBeanList = new Gson().fromJson(game_speed,GameDataBean.class).getGame();
            try {
                // Called from onCreateView on the main thread, so the grid is filled immediately.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setGridView();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    private void setGridView(){
        try {
            // Rebuilds the adapter from gameBeanList; any exception is only logged and the grid
            // keeps its previous adapter.
            GameAdapter gameAdapter = new GameAdapter(gameBeanList,getContext());
            gameGrid.setAdapter(gameAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView.
        bind.unbind();
    }
}
