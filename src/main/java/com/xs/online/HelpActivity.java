/*
 * Help menu screen whose back icon closes it and whose three rows open, in turn, a web help page,
 * the feedback screen and the QQ group screen. Every click reaches the single onViewClicked
 * method, which branches on the clicked view's id. Only the help row depends on data: the URL from
 * getXsBean.
 */
package com.xs.online;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class HelpActivity extends BaseActivity {
    @BindView(R.id.iv_base)
    ImageView ivBase;
    @BindView(R.id.rl_help)
    RelativeLayout rlHelp;
    @BindView(R.id.rl_feedback)
    RelativeLayout rlFeedback;
    @BindView(R.id.rl_qq)
    RelativeLayout rlQq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_help);

        ButterKnife.bind(this);
    }

    @OnClick({R.id.iv_base, R.id.rl_help, R.id.rl_feedback, R.id.rl_qq})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_base:
                finish();
                break;
            case R.id.rl_help:

                // When getXsBean returns null, tapping the help row does nothing.
                if (getXsBean() != null) {
                    // 传递数据
                    Bundle bundle = new Bundle();
                    // The URL goes into a bundle under "url", and that bundle is attached as the
                    // extra "url_data".
                    bundle.putString("url", getXsBean().getHelp_url());
                    Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
                    intent.putExtra("url_data", bundle);
                    startActivity(intent);
                }
                break;
            case R.id.rl_feedback:

                startActivity(new Intent(HelpActivity.this, FeedBackActivity.class));
                break;
            case R.id.rl_qq:
                startActivity(new Intent(HelpActivity.this, QqGroupActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As on the other screens, only the first press of back closes the activity; repeats go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
