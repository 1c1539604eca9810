/*
 * Runs the points shop screen: it loads a product list with the cached token, shows it in a
 * ListView, and sends a redeem request when an item's buy button is tapped. onCreate reads the
 * cached user and token through ACache and asks loadHandler to start the list request and show the
 * wait dialog. Network callbacks run off the main thread. A loaded list comes back through
 * runOnUiThread, and every error or redeem result goes through handler, which toasts msg.obj and
 * dismisses mDialog. listBeans is assigned by the list callback before the adapter is created. A
 * successful redeem writes the returned user back to the cache.
 */
package com.xs.online;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.gson.Gson;
import com.xs.online.bean.BuyShopBean;
import com.xs.online.bean.BuyShopDataBean;
import com.xs.online.bean.ShopBean;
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

/**
 * 积分商城
 */

public class ShopActivity extends BaseActivity {

    @BindView(R.id.iv_base)
    ImageView ivBase;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_order)
    ImageView ivOrder;
    @BindView(R.id.list_shop)
    ListView listShop;
    /**
     * The current wait dialog. Each load or redeem replaces it, and handler dismisses whichever
     * one is current.
     */
    Dialog mDialog;
    ACache aCache;
    /**
     * Parsed once in onCreate and used for the user id in redeem requests. It is not refreshed
     * when a redeem writes a new user to the cache.
     */
    UserDataBean.UserBean userBean;
    /**
     * Assigned on the OkHttp callback thread just before the adapter is posted. MyAdapter reads it
     * for every row.
     */
    List<ShopBean.ListBean> listBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_shop);
        ButterKnife.bind(this);
        aCache = ACache.get(this);
        // Gson returns null for a null string, so when no user is cached userBean stays null.
        userBean = new Gson().fromJson(aCache.getAsString(MySatatic.ACache_User), UserDataBean.UserBean.class);
        Message message = new Message();
        // loadHandler treats what 1 as "start loading". Any other value only dismisses the dialog.
        message.what=1;
        // The load is started through loadHandler so the request and the wait dialog are posted after
        // onCreate returns.
        loadHandler.sendMessage(message);
    }
    /**
     * Sends the token GET for the product list. Each failure path fills one Message with text and
     * sends it to handler. Code "200" installs the adapter without using the message; any other
     * code toasts the server's message; a null code or an exception gives a generic error.
     */
    private void getShopList(){
        Message message = new Message();
        getTools().sendGetRequestToken(MySatatic.getByShopList, aCache.getAsString(MySatatic.ACache_Token), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                message.obj="请求商品列表失败，网络出现异常";
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status is. A non-JSON body makes Gson throw
                // into the catch below.
                String json = response.body().string();
                try {
                    ShopBean shopBean = new Gson().fromJson(json, ShopBean.class);
                    // For example, code "200" shows the list, code "500" toasts shopBean's own
                    // message, and a null code gives the unknown-error toast.
                    if (shopBean.getCode()!=null){
                        if (shopBean.getCode().equals("200")){
                            listBeans = shopBean.getList();
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   // The adapter is built on the main thread after listBeans is
                                   // set, so getCount sees the new list.
                                   listShop.setAdapter(new MyAdapter());
                                   if (mDialog!=null){
                                       mDialog.dismiss();
                                   }
                               }
                           });
                        }else {
                            message.obj=shopBean.getMessage();
                            handler.sendMessage(message);
                        }
                    }else {
                        message.obj="请求商品失败，未知错误";
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.obj="请求商品失败，未知错误";
                    handler.sendMessage(message);
                }

            }
        });
    }
    @OnClick({R.id.iv_base, R.id.iv_order})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_base:
                finish();
                break;
            case R.id.iv_order:
               // Opens ShopLogActivity with no extras.
               startActivity(new Intent(this,ShopLogActivity.class));
                break;
        }
    }

    /**
     * It runs on the main looper and expects msg.obj to be a String, because it casts it for the
     * toast. The list and redeem paths both report through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RxToast.info((String) msg.obj);
            if (mDialog!=null){
                mDialog.dismiss();
            }
        }
    };

    /**
     * For what 1 the request is sent first and the dialog is assigned second. Both the dismiss
     * through runOnUiThread and the dismiss through handler run on this thread after this call
     * returns, so they see the new mDialog.
     */
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                getShopList();
                mDialog=DialogThridUtils.showWaitDialog(ShopActivity.this,"加载中...",false,true);
            }else {
                if (mDialog!=null){
                    mDialog.dismiss();
                }
            }
        }
    };
    /**
     * Supplies one row for each element of listBeans and uses the position as the id.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return listBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return listBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          // A new row is inflated on every call and convertView is ignored. Colours set for low
          // stock therefore never carry over to another row.
          convertView = LayoutInflater.from(ShopActivity.this).inflate(R.layout.item_shop,null);
          MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(convertView);
            final ShopBean.ListBean listBean = listBeans.get(position);
          viewHolder.tv_names.setText(listBean.getNames());
          // types 1 shows the VIP label; any other value shows the physical-goods label.
          if (listBean.getTypes()==1){
              viewHolder.tv_types.setText("VIP");
          }else {
              viewHolder.tv_types.setText("实物");
          }
          // Stock label: above 100 it is plain; 2 to 100 is shown in yellow; 1 or less, including
          // 0 and negatives, is shown in red. For example, 150 is plain, 50 is yellow and 1 is
          // red.
          if (listBean.getNumbers()>100){
              viewHolder.tv_numbers.setText("充足");
          }else if (listBean.getNumbers()<=100&&listBean.getNumbers()>1){
              viewHolder.tv_numbers.setText("少量");
              viewHolder.tv_numbers.setTextColor(Color.YELLOW);
          }else {
              viewHolder.tv_numbers.setText("不足");
              viewHolder.tv_numbers.setTextColor(Color.RED);
          }
          // Concatenating with "" turns the score into a String, whatever type getScore returns.
          viewHolder.tv_score.setText(""+listBean.getScore());
          viewHolder.btn_buy.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
              // The redeem request carries only the shop id from this row and the user id parsed
              // in onCreate.
              BuyShopBean buyShopBean = new BuyShopBean();
              buyShopBean.setShopId(listBean.getId());
              buyShopBean.setUserId(userBean.getId());
              // The request is sent before the dialog is shown. The click runs on the main thread,
              // so runOnUiThread assigns mDialog at once, before handler can process the result.
              sendBuyShop(buyShopBean);
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      mDialog= DialogThridUtils.showWaitDialog(ShopActivity.this,"兑换中...",false,true);
                  }
              });
              }
          });
            return convertView;
        }

        class ViewHolder {
            public View rootView;
            public TextView tv_names;
            public TextView tv_types;
            public TextView tv_score;
            public TextView tv_numbers;
            public Button btn_buy;
            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.tv_names = rootView.findViewById(R.id.tv_names);
                this.tv_types = rootView.findViewById(R.id.tv_types);
                this.tv_score = rootView.findViewById(R.id.tv_score);
                this.tv_numbers = rootView.findViewById(R.id.tv_numbers);
                this.btn_buy = rootView.findViewById(R.id.btn_buy);
            }

        }

    }

    /**
     * Posts a JSON object with "userId" and "shopId" using the cached token. Every outcome reaches
     * handler with a message; a successful one also caches the returned user. A JSONException from
     * put gives the same generic error.
     */
    private void sendBuyShop(BuyShopBean buyShopBean){
        JSONObject jsonObject = new JSONObject();
        final Message message = new Message();
        try {
            jsonObject.put("userId",buyShopBean.getUserId());
            jsonObject.put("shopId",buyShopBean.getShopId());
            getTools().sendPostRequestToken(jsonObject, MySatatic.buyShop, aCache.getAsString(MySatatic.ACache_Token), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    message.obj="兑换失败，网络出现异常";
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    // Logs the raw response body under the tag "test" before parsing.
                    Log.e("test", "onResponse: "+json );
                    try {
                        BuyShopDataBean buyShopDataBean = new Gson().fromJson(json, BuyShopDataBean.class);
                        // A missing code makes equals throw, which the catch below reports.
                        if (buyShopDataBean.getCode().equals("200")){
                            message.obj=buyShopDataBean.getMessage();
                            handler.sendMessage(message);
                            // The cache is written after the message is queued. The toast runs
                            // later on the main thread, and this activity's userBean is not
                            // updated.
                            aCache.put(MySatatic.ACache_User,new Gson().toJson(buyShopDataBean.getUser()));
                        }else {
                            message.obj=buyShopDataBean.getMessage();
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.obj="兑换失败，未知错误";
                        handler.sendMessage(message);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            message.obj="兑换失败，未知错误";
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
