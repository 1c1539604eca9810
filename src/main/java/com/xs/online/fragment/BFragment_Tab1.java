/*
 * Shows the grid of games of type 1. On view creation it reads the cached game response and, if
 * present, parses it and fills the grid at once. Otherwise it POSTs {"types":1} to getGame, caches
 * a code "200" body for one day and fills the grid on the main thread, or shows an error toast.
 * gameBeanList carries the data from the network callback to setGridView and is set before the
 * grid update is posted.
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

public class BFragment_Tab1 extends BaseFragment {

    GridView gameGrid;

    /**
     * Written on the network thread before setGridView is posted, so the posted runnable sees the
     * new list.
     */
    List<GameDataBean.GameBean> gameBeanList;

    private Unbinder bind;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_b_tab1,container,false);
        bind = ButterKnife.bind(this,view);
        // The toast context is set now and again before each error toast, because the callback may
        // run after another screen has changed it.
        RxToast.setContext(getContext());
        sendGameRequest();
        return view;
    }


    /**
     * 发送获取游戏数据请求
     * 首先判断是否有缓存，如果有缓存则直接从缓存获取
     * 如果没有缓存，则发送请求获取
     */
    private void sendGameRequest(){
        ACache aCache = ACache.get(getContext());
        String game_online = aCache.getAsString(MySatatic.ACache_online_game);
        // A missing or empty cache entry triggers the request; any other value is parsed as a
        // previous success body.
        if (game_online==null || game_online.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject();
                // types 1 separates this list from Tab2's types 2 on the same getGame endpoint.
                jsonObject.put("types",1);
                getTools().sendPostRequest(jsonObject, MySatatic.getGame, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // getActivity() is null if the fragment is detached before the response
                        // arrives, so the post goes through BaseFragment.runOnUiThread.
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
                        Log.e("test","获取游戏数据1: "+responseBody);
                        try {
                            GameDataBean gameDataBean = new Gson().fromJson(responseBody, GameDataBean.class);
                            // Only code "200" is cached and shown; any other code, or an empty
                            // body that gives null, shows the error toast.
                            if (gameDataBean!=null && "200".equals(gameDataBean.getCode())){
                                gameBeanList = gameDataBean.getGame();
                                // 86400 seconds keeps the list for one day before the next
                                // request.
                                aCache.put(MySatatic.ACache_online_game,responseBody,86400);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setGridView();

                                    }
                                });
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RxToast.setContext(getActivity());
                                        RxToast.error("获取游戏数据失败");
                                    }
                                });

                            }
                        } catch (JsonSyntaxException e) {
                            // Malformed JSON is only logged: no toast, nothing cached, and the
                            // grid is left empty.
                            e.printStackTrace();
                        }

                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else {
            // Parsed outside any try, relying on the request path writing only code "200" bodies
            // to this key.
            gameBeanList = new Gson().fromJson(game_online,GameDataBean.class).getGame();
            // Reached from onCreateView on the main thread, so setGridView runs right away, before
            // the view is returned.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setGridView();
                }
            });

        }

    }

    private void setGridView(){
        try {
            // A new adapter is built on every call from the current gameBeanList; any failure is
            // only logged.
            GameAdapter gameAdapter = new GameAdapter(gameBeanList,getContext());
            gameGrid.setAdapter(gameAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bind.unbind();
    }
}
