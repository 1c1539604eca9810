/*
 * Shows the signed-in user's purchase history in a list. onCreate loads the user record from the
 * cache and shows a wait dialog, then sendShopLog posts the user id with the cached token. The
 * response callback either builds a list adapter on the UI thread or hands a message string to the
 * activity's handler. The handler turns that message into a toast. Both outcomes dismiss the wait
 * dialog.
 */
package com.xs.online;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.xs.online.bean.BuyShopLogBean;
import com.xs.online.bean.UserDataBean;
import com.xs.online.ui.DialogThridUtils;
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

public class ShopLogActivity extends BaseActivity {
    ImageView ivBase;
    TextView tvTitle;
    ListView listShopLog;
    Dialog mDialog;
    UserDataBean.UserBean userBean;
    ACache aCache;
    /**
     * Filled from the server response before the adapter is set; the adapter below reads this
     * field directly for its count and rows.
     */
    List<BuyShopLogBean.ListBean> buyShopLogBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context.getColor(int) exists only from API 23, so older devices go through
        // Resources.getColor for the same color.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
            //23
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        }else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_shop_log);
        // Must follow setContentView, because the binder looks its views up in the layout that was
        // just set.
        ButterKnife.bind(this);
        aCache = ACache.get(this);
        // The user record is kept in the cache as a JSON string under ACache_User and parsed back
        // into a bean here; sendShopLog reads its id.
        userBean = new Gson().fromJson(aCache.getAsString(MySatatic.ACache_User), UserDataBean.UserBean.class);
        // Stays up until the request settles: the success runnable dismisses it after setting the
        // adapter, and every other response or failure path dismisses it through the handler.
        mDialog = DialogThridUtils.showWaitDialog(this, "加载中...", false, true);
        sendShopLog();
    }

    private void sendShopLog() {
        JSONObject jsonObject = new JSONObject();
        // A single Message is shared by all the callback branches below; each path fills obj and
        // sends it at most once.
        Message message = new Message();
        try {
            jsonObject.put("id",userBean.getId());
            // View changes in this callback go through runOnUiThread and toasts go through the
            // handler, so the callback does not touch views directly.
            getTools().sendPostRequestToken(jsonObject, MySatatic.getByShopLog, aCache.getAsString(MySatatic.ACache_Token), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    message.obj = "请求失败，网络出现异常";
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once into a string; the parse and every branch below work
                    // from that copy.
                    final String shopData = response.body().string();

                    try {
                        BuyShopLogBean buyShopLogBean = new Gson().fromJson(shopData, BuyShopLogBean.class);
                        // Outcome order: a missing code gives the generic error, code "200" with
                        // items fills the list, "200" with an empty list reports no purchases, and
                        // any other code shows the server's own message.
                        if(buyShopLogBean.getCode()!=null){
                            if(buyShopLogBean.getCode().equals("200")){
                                buyShopLogBeanList = buyShopLogBean.getList();
                                if(buyShopLogBeanList.size()>0){

                                    // Only this branch changes the view, so it alone is posted to
                                    // the UI thread; it also dismisses the dialog itself, because
                                    // no handler message is sent on success.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listShopLog.setAdapter(new BaseAdapter() {
                                                @Override
                                                public int getCount() {
                                                    return buyShopLogBeanList.size();
                                                }

                                                @Override
                                                public Object getItem(int position) {
                                                    return buyShopLogBeanList.get(position);
                                                }

                                                @Override
                                                public long getItemId(int position) {
                                                    return position;
                                                }

                                                @Override
                                                public View getView(int position, View convertView, ViewGroup parent) {
                                                    // Each call inflates a fresh row and builds a new
                                                    // holder for it; convertView is not used.
                                                    View v = LayoutInflater.from(ShopLogActivity.this).inflate(R.layout.item_shop_log,null);
                                                    ViewHolder viewHolder = new ViewHolder(v);
                                                    BuyShopLogBean.ListBean listBean = buyShopLogBeanList.get(position);
                                                    viewHolder.tv_names.setText(listBean.getNames());
                                                    // The score is turned into a String so setText takes
                                                    // text; setText with a plain int would treat the
                                                    // number as a resource id.
                                                    viewHolder.tv_score.setText(String.valueOf(listBean.getScore()));
                                                    // A types value of 1 shows the shipped label, and
                                                    // any other value, 0 included, shows the
                                                    // awaiting-shipment label.
                                                    if(listBean.getTypes()==1){
                                                        viewHolder.tv_types.setText("已发货");
                                                    }else {
                                                        viewHolder.tv_types.setText("等待发货");
                                                    }
                                                    viewHolder.tv_times.setText(listBean.getTimes());
                                                    return v;
                                                }

                                                class ViewHolder {
                                                    public View rootView;
                                                    public TextView tv_names;
                                                    public TextView tv_types;
                                                    public TextView tv_score;
                                                    public TextView tv_times;

                                                    public ViewHolder(View rootView) {
                                                        this.rootView = rootView;
                                                        this.tv_names = rootView.findViewById(R.id.tv_names);
                                                        this.tv_types = rootView.findViewById(R.id.tv_types);
                                                        this.tv_score = rootView.findViewById(R.id.tv_score);
                                                        this.tv_times = rootView.findViewById(R.id.tv_times);
                                                    }

                                                }
                                            });
                                            if (mDialog != null) {
                                                mDialog.dismiss();
                                            }
                                        }
                                    });
                                }else {
                                    message.obj = "暂时没有购买记录";
                                    handler.sendMessage(message);
                                }
                            }else {
                                message.obj = buyShopLogBean.getMessage();
                                handler.sendMessage(message);
                            }
                        }else {
                            message.obj = "请求记录失败，未知错误";
                            handler.sendMessage(message);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        message.obj = "请求记录失败，未知错误";
                        handler.sendMessage(message);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Bound to the back image view by the view binding; it closes the screen.
     */
    public void onViewClicked() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back finishes the activity; auto-repeats from a held key fall
        // through to the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK &&  event.getRepeatCount() == 0){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Created along with the activity on the main thread, so handleMessage runs there even when
     * background callbacks send to it. It shows msg.obj, which must be a String, as a toast and
     * closes the wait dialog.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RxToast.info((String) msg.obj);
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    };
}
