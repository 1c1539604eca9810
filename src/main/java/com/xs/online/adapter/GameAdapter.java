/*
 * Backs a list view with game entries: each row shows the game's icon, loaded by Glide with the
 * launcher icon as the fallback on error, and the game's name. Tapping a row stores that game as
 * JSON in ACache under MySatatic.ACache_Look_Game and then starts GameActivity, so the cache write
 * always comes before the launch.
 */
package com.xs.online.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.xs.online.GameActivity;
import com.xs.online.R;
import com.xs.online.bean.GameDataBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;

import java.util.List;

public class GameAdapter extends BaseAdapter {

    List<GameDataBean.GameBean> gameBeanList;
    Context context;

    public GameAdapter(List<GameDataBean.GameBean> gameBeanList, Context context) {
        this.gameBeanList = gameBeanList;
        this.context = context;
    }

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
        // The row id is the position itself, so ids shift whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is not read, so each
        // row gets its own ViewHolder.
        View v = LayoutInflater.from(context).inflate(R.layout.item_game,null);
        ViewHolder viewHolder = new ViewHolder(v);

        // Declared final so the click listener below can capture this row's game.
        final GameDataBean.GameBean gameBean = gameBeanList.get(position);

        Glide.with(context).load(gameBean.getIcon_url()).error(R.mipmap.ic_launcher).into(viewHolder.iv_game);
        viewHolder.tv_name.setText(gameBean.getName());

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                ACache.get(context).put(MySatatic.ACache_Look_Game,gson.toJson(gameBean));
                Intent intent = new Intent(context,GameActivity.class);
                context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Looks up the icon and name views of one inflated item_game row once, when it is constructed.
     */
    public static class ViewHolder {
        public View rootView;
        public ImageView iv_game;
        public TextView tv_name;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.iv_game = rootView.findViewById(R.id.iv_game);
            this.tv_name = rootView.findViewById(R.id.tv_name);
        }

    }
}
