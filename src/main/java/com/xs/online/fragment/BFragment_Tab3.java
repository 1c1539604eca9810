/*
 * Fills a grid with the game list, using a cached JSON copy when one exists and a network request
 * otherwise. onCreateView binds the views and calls sendGameRequest. On a cache hit the stored
 * JSON is parsed at once. Otherwise a POST with types 3 is sent, and a reply with code 200 is both
 * cached and parsed. Either way gameBeanList is filled first, and then setGridView runs on the UI
 * thread to attach a GameAdapter to gameGrid. Failed requests and non-200 replies show an error
 * toast, while malformed JSON is only printed.
 */
package com.xs.online.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class BFragment_Tab3 extends BaseFragment{
    /**
     * Filled by the ButterKnife.bind call in onCreateView, and it must be set before setGridView
     * runs.
     */
    GridView gameGrid;

    private Unbinder bind;
    /**
     * Written either in onCreateView or on the OkHttp callback thread, then read by setGridView on
     * the UI thread.
     */
    List<GameDataBean.GameBean> gameBeanList;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_b_tab3, container, false);
        bind = ButterKnife.bind(this, view);
        // Gives RxToast a context before any toast can be shown; the callbacks later reset it to
        // the activity.
        RxToast.setContext(getContext());
        sendGameRequest();
        return view;

    }

    private void sendGameRequest() {
        ACache aCache = ACache.get(getContext());
        // The entry holds the raw reply text, so a cache hit is parsed exactly like a fresh
        // response.
        String game_else = aCache.getAsString(MySatatic.ACache_else_game);
        // A missing or empty entry triggers the request; any other text is used as is, with no
        // network call.
        if (game_else == null||game_else.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject();
                // The request body is the JSON object {"types":3}; the JSONException catch below
                // guards this put.
                jsonObject.put("types",3);
                getTools().sendPostRequest(jsonObject, MySatatic.getGame, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp callbacks run off the main thread, so toasts are posted back to
                        // the UI thread; getActivity() is null if the fragment has detached first,
                        // so the post goes through BaseFragment.runOnUiThread.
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
                        // string() reads the whole body once, and the same text is then logged,
                        // parsed and cached.
                        String data = response.body().string();
                        Log.e(TAG, "获取游戏数据3: "+data);
                        try {
                            GameDataBean gameDataBean = new Gson().fromJson(data, GameDataBean.class);
                            // Only code "200" is treated as success; anything else, or an empty body,
                            // shows the error toast and leaves the cache untouched.
                            if (gameDataBean!=null && "200".equals(gameDataBean.getCode())){
                                gameBeanList = gameDataBean.getGame();
                                // Cached only after a 200 code, with a lifetime of 60*60*24 =
                                // 86400 seconds, so opens within a day skip the request.
                                aCache.put(MySatatic.ACache_else_game,data,60*60*24);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setGridView();
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RxToast.setContext(getActivity());
                                        RxToast.error("获取游戏数据失败");
                                    }
                                });
                            }
                        } catch (JsonSyntaxException e) {
                            // Malformed JSON is only printed: no toast is shown and the grid is
                            // not filled.
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // On a cache hit, Activity.runOnUiThread runs the action at once because onCreateView
            // is already on the UI thread, so the adapter is set before the view is returned.
            GameDataBean gameDataBean = new Gson().fromJson(game_else, GameDataBean.class);
            gameBeanList = gameDataBean.getGame();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setGridView();
                }
            });
        }
    }

    /**
     * 设置部分
     */
    private void setGridView() {
        try {
            // Any exception while building or attaching the adapter is printed, and the grid is
            // left as it was.
            GameAdapter gameAdapter = new GameAdapter(gameBeanList, getContext());
            gameGrid.setAdapter(gameAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings created by ButterKnife.bind in onCreateView, pairing with
        // that call.
        bind.unbind();
    }

}
