/*
 * Shows a list of game servers or acceleration nodes, depending on the bundle's state value, and
 * saves the one the user picks. onCreate posts a delayed message, and the handler for it runs
 * initView and then shows a wait dialog. initView fetches the list through a token-authenticated
 * POST, and the fetch's success and failure paths send a second message that closes the dialog. On
 * success the list goes into ServerAdapter, and a background thread pings each entry every five
 * seconds, writing delays into the same beans the adapter draws. Picking a row checks the user's
 * VIP level, stores the bean in ACache and finishes; onDestroy stops the ping loop.
 */
package com.xs.online;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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
import com.google.gson.JsonSyntaxException;
import com.xs.online.bean.PingNetEntity;
import com.xs.online.bean.ServerDataBean;
import com.xs.online.bean.UserDataBean;
import com.xs.online.ui.AlwaysMarqueeTextView;
import com.xs.online.ui.DialogThridUtils;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.PingNet;
import com.xs.online.utils.RxToast;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ServerActivity extends BaseActivity {

	@BindView(R.id.iv_base)
	ImageView ivBase;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.list_server)
	ListView listServer;
	/**
	 * Cache holding the logged-in user, the token and the selected servers; it is set in initView,
	 * so it stays null until the first handler message runs.
	 */
	ACache aCache;
	@BindView(R.id.tv_gg)
	AlwaysMarqueeTextView tvGg;
	Bundle bundle;
	/**
	 * Taken from the bundle's state value: 1 lists servers for online play, and any other value
	 * lists acceleration nodes. It also picks the row layout and the cache key a pick is saved
	 * under.
	 */
	int mode;
	ServerAdapter serverAdapter;
	Dialog mDialog;
	/**
	 * Parsed from the cached user JSON; its VIP level decides which rows may be chosen.
	 */
	UserDataBean.UserBean userBean;
	/**
	 * Written from the OkHttp callback thread, then read by the UI thread and by the ping thread,
	 * which walks it in place.
	 */
	List<ServerDataBean.ServerBean> serverBeanList;
	/**
	 * volatile so that the ping thread sees onDestroy clearing it.
	 */
	volatile boolean pinging = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Context.getColor exists from API 23 on; older versions go through Resources.getColor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(
					getColor(R.color.bg_title));
		} else {
			getWindow().setStatusBarColor(
					getResources().getColor(R.color.bg_title));
		}
		setContentView(R.layout.activity_server);
		ButterKnife.bind(this);
		RxToast.setContext(this);
		// Loading waits 500 ms and goes through the handler rather than running here; message 1
		// triggers initView and the wait dialog.
		Message message = new Message();
		message.what = 1;
		handler.sendMessageDelayed(message, 500);
	}

	private void initView() {
		aCache = ACache.get(this);
		bundle = getIntent().getBundleExtra("data");
		// With no data bundle neither fetch runs, and only the notice text is set.
		if (bundle != null) {
			mode = bundle.getInt("state");
			if (mode == 1) {
				Log.e("test", "onCreate: 联机模式");
				getServer1();
			} else {
				Log.e("test", "onCreate: 加速模式");
				tvTitle.setText("选择加速节点");
				showDialog("目前加速功能节点正在测试中，使用中遇到不可加速或延迟过高，请在我的>帮助与反馈>意见反馈提交您的问题，加速器仅可用于游戏加速，不可用于非法翻墙，一经发现立即查封账号处理！");
				getServer2();
			}
		}
		tvGg.setText("注意：联机需要选择同一个服务器才能联机噢；加速玩家如果选择的节点无法连接可更换节点~");
	}


	/**
	 * Shows message in a dialog that cannot be cancelled and that only its confirm button closes.
	 * If building or showing it throws, an error toast is tried instead, and a toast that fails is
	 * swallowed too.
	 */
	public void showDialog(String message) {
		try {
			final AlertDialog dialog = new AlertDialog.Builder(this, R.style.TransparentDialog).create();
			View customView = LayoutInflater.from(this).inflate(R.layout.item_message_dialog, null, false);
			dialog.setView(customView);
			Button btn_confirm = customView.findViewById(R.id.btn_confirm);
			TextView tv_message = customView.findViewById(R.id.tv_message);
			dialog.setCancelable(false);
			tv_message.setText(message);
			btn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				RxToast.error("通知界面打开失败");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Loads the online-play server list. A missing cached user or token sends the user to
	 * LoginActivity, posts message 2 to close the wait dialog and finishes this activity.
	 */
	private void getServer1() {
		String userCaiche = aCache.getAsString(MySatatic.ACache_User);
		if (userCaiche == null || userCaiche.isEmpty()) {
			RxToast.info("请先登录噢~");
			startActivity(new Intent(this, LoginActivity.class));
			Message message = new Message();
			message.what = 2;
			// sendMessage only queues the message. This runs inside handleMessage for message 1,
			// so the dismissal is handled after mDialog has been assigned.
			handler.sendMessage(message);
			finish();
			return;
		}
		// token stays null when the cached user cannot be parsed, sending the user to login
		String Token = null;
		try {
			Gson gson = new Gson();
			userBean = gson.fromJson(userCaiche, UserDataBean.UserBean.class);
			Log.i("test", "getServer1: " + userCaiche);
			Token = aCache.getAsString(MySatatic.ACache_Token);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if (Token == null) {
			RxToast.info("请先登录噢~");
			startActivity(new Intent(this, LoginActivity.class));
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
			finish();
			return;
		}

		// Posts an empty JSON object along with the token. OkHttp calls back on a worker thread,
		// so views and toasts are touched through runOnUiThread.
		getTools().sendPostRequestToken(new JSONObject(), MySatatic.getServer1, Token,
				new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RxToast.error("获取服务器数据失败");
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
							}
						});
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The whole body is read into a string here, on the worker thread.
						String body = response.body().string();
						Log.e("test", "onResponse: " + body);
						List<ServerDataBean.ServerBean> list = serverList(body);
						if (list != null) {
							serverBeanList = list;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The adapter keeps the same list instance that the ping
									// thread later updates, so notifyDataSetChanged shows new
									// delays without rebuilding the adapter.
									serverAdapter = new ServerAdapter(serverBeanList);
									listServer.setAdapter(serverAdapter);
									// Each successful fetch starts one more ping thread.
									getServerPing();
									Message message = new Message();
									message.what = 2;
									handler.sendMessage(message);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 2;
									handler.sendMessage(message);
									RxToast.error("获取服务器数据失败");
								}
							});
						}


					}
				});

	}

	/**
	 * The nodes of a server-list answer; null unless it parses, its status field is "200" and it
	 * holds a list.
	 */
	private List<ServerDataBean.ServerBean> serverList(String body) {
		ServerDataBean serverDataBean = null;
		try {
			serverDataBean = new Gson().fromJson(body, ServerDataBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if (serverDataBean != null && "200".equals(serverDataBean.getCode())) {
			return serverDataBean.getList();
		}
		return null;
	}

	/**
	 * Loads acceleration nodes with the same login checks and callback handling as getServer1, but
	 * closes the wait dialog before building the adapter.
	 */
	private void getServer2() {
		String userCaiche = aCache.getAsString(MySatatic.ACache_User);
		if (userCaiche == null || userCaiche.isEmpty()) {
			RxToast.info("请先登录噢~");
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		Gson gson = new Gson();
		userBean = gson.fromJson(userCaiche, UserDataBean.UserBean.class);
		String token = aCache.getAsString(MySatatic.ACache_Token);
		if (token == null) {
			RxToast.info("请先登录噢~");
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		getTools().sendPostRequestToken(new JSONObject(), MySatatic.getServer2, token,
				new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RxToast.error("获取节点数据失败");
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
							}
						});
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String body = response.body().string();
						Log.e("test", "onResponse: " + body);
						List<ServerDataBean.ServerBean> list = serverList(body);
						if (list != null) {
							serverBeanList = list;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 2;
									handler.sendMessage(message);
									serverAdapter = new ServerAdapter(serverBeanList);
									listServer.setAdapter(serverAdapter);
									getServerPing();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Message message = new Message();
									message.what = 2;
									handler.sendMessage(message);
									RxToast.error("获取节点数据失败");
								}
							});
						}

					}
				});

	}


	/**
	 * Runs on the main thread's looper. Message 1 starts loading and shows the wait dialog; any
	 * other what value dismisses the dialog if it is shown.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				initView();
				mDialog = DialogThridUtils.showWaitDialog(ServerActivity.this, "加载中...", false, true);
			} else {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Starts a new thread on each call. It needs serverBeanList and serverAdapter to be set
	 * already, which both callers do first.
	 */
	public void getServerPing() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loops until onDestroy clears pinging; the flag is read only once per round, so a
				// round already pinging every node still finishes and posts its refresh after the
				// activity is gone.
				while (true) {
					try {
						if (!pinging) {
							return;
						}
						for (ServerDataBean.ServerBean serverBean : serverBeanList) {
							PingNetEntity pingNetEntity = new PingNetEntity(serverBean.getPing_ip(), 2, 5, new StringBuffer());
							pingNetEntity = PingNet.ping(pingNetEntity);
							// The delay text is the ping time followed by ms, so 42 becomes 42ms;
							// the adapter shows it on its next refresh.
							serverBean.setDelay_time(pingNetEntity.getPingTime() + "ms");
							Log.e("test", "run: ping" + serverBean.getPing_ip() + " " + serverBean.getName() + " " + pingNetEntity.getPingTime());
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								serverAdapter.notifyDataSetChanged();
							}
						});
						// Five-second pause between rounds. An interrupt is logged, and the loop
						// then starts the next round at once.
						Thread.sleep(1000 * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}


	@OnClick(R.id.iv_base)
	public void onViewClicked() {
		finish();
	}

	/**
	 * Builds one row per bean, reading the activity's mode, userBean and aCache directly.
	 */
	class ServerAdapter extends BaseAdapter {
		List<ServerDataBean.ServerBean> serverBeanList;

		public ServerAdapter(List<ServerDataBean.ServerBean> serverBeanList) {
			this.serverBeanList = serverBeanList;
		}

		@Override
		public int getCount() {
			return serverBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return serverBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// mode picks the row layout: 1 means online mode, any other value uses item_server2.
			// Rows are inflated fresh every time and convertView is never reused.
			if (mode == 1) {
				view = LayoutInflater.from(ServerActivity.this).inflate(R.layout.item_server, null);
			} else {
				view = LayoutInflater.from(ServerActivity.this).inflate(R.layout.item_server2, null);
			}
			ViewHolder viewHolder = new ViewHolder(view);
			final ServerDataBean.ServerBean serverBean = serverBeanList.get(position);
			// Only mode 2 fills in the address, so other modes that are not 1 show item_server2
			// without one.
			if (mode == 2) {
				viewHolder.tv_address.setText(serverBean.getAddress());
			}
			viewHolder.tv_name.setText(serverBean.getName());
			// Until the first ping round finishes, a bean has no delay and its row shows the
			// pending text.
			if (serverBean.getDelay_time() == null || serverBean.getDelay_time().isEmpty()) {//延时
				viewHolder.tv_delay.setText("获取中");
			} else {
				viewHolder.tv_delay.setText(serverBean.getDelay_time());
			}

			// VIP 1 shows the icon with the layout's own image, VIP 2 swaps in ic_v2, and other
			// levels keep the layout's default. Rows are always freshly inflated, so there is no
			// stale state to reset.
			if (serverBean.getVip() == 1) {
				viewHolder.iv_vip.setVisibility(View.VISIBLE);
			} else if (serverBean.getVip() == 2) {
				viewHolder.iv_vip.setVisibility(View.VISIBLE);
				viewHolder.iv_vip.setImageResource(R.drawable.ic_v2);
			}
			viewHolder.btn_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.e("test", "onClick: " + userBean.toString());
						Log.e("test", "onClick: " + serverBean.toString());
						// For example, a user at VIP 1 choosing a VIP 2 row is sent to VipActivity
						// and nothing is saved; an equal or higher user level passes.
						if (userBean.getVip() < serverBean.getVip()) {
							startActivity(new Intent(ServerActivity.this, VipActivity.class));
							RxToast.info("VIP等级不足噢");
							return;
						}
						if (mode == 1) {
							// The two modes save under separate keys, so an online server and an
							// acceleration node are remembered independently.
							aCache.put(MySatatic.ACache_select_Server1, serverBean);
						} else {
							aCache.put(MySatatic.ACache_select_Server2, serverBean);
						}
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						RxToast.error("用户信息获取失败!");
					}


				}
			});
			return view;
		}

		/**
		 * Looks up the row's views once per inflation; a field stays null if the layout lacks that
		 * id.
		 */
		class ViewHolder {
			public View rootView;
			public TextView tv_name;
			public TextView tv_address;
			public ImageView iv_vip;
			public TextView tv_delay;
			public Button btn_select;

			public ViewHolder(View rootView) {
				this.rootView = rootView;
				this.tv_name = rootView.findViewById(R.id.tv_name);
				this.tv_address = rootView.findViewById(R.id.tv_address);
				this.iv_vip = rootView.findViewById(R.id.iv_vip);
				this.tv_delay = rootView.findViewById(R.id.tv_delay);
				this.btn_select = rootView.findViewById(R.id.btn_select);
			}

		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing pinging lets the ping thread exit at its next check. The dialog is dismissed so
		// that it does not outlive the window.
		pinging = false;
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of Back finishes the activity; repeats from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
