/*
 * Finds the views of ChatActivity through the given Finder and stores them in the activity's
 * fields. Clicks on the back, state and send views are routed to onViewClicked. unbind reverses
 * this by nulling the fields, clearing the listeners and dropping the target. It works only once:
 * a second call throws IllegalStateException because target is already null.
 */
package com.xs.online;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.xs.online.ui.AlwaysMarqueeTextView;

public class ChatActivity_ViewBinding<T extends ChatActivity> implements Unbinder {
    /**
     * These three views are kept so unbind can remove their click listeners.
     */
    private View btnSendChatView;
    private View ivBaseView;
    private View ivStateView;
    protected T target;

    public ChatActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;
        View view = finder.findRequiredView(source, R.id.iv_base, "field 'ivBase' and method 'onViewClicked'");
        target.ivBase = finder.castView(view, R.id.iv_base, "field 'ivBase'", ImageView.class);
        this.ivBaseView = view;
        // The debouncing listener filters rapid repeat clicks before forwarding to onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_state, "field 'ivState' and method 'onViewClicked'");
        target.ivState = finder.castView(view, R.id.iv_state, "field 'ivState'", ImageView.class);
        this.ivStateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvGg = finder.findRequiredViewAsType(source, R.id.tv_gg, "field 'tvGg'", AlwaysMarqueeTextView.class);
        target.listChat = finder.findRequiredViewAsType(source, R.id.list_chat, "field 'listChat'", ListView.class);
        target.etChat = finder.findRequiredViewAsType(source, R.id.et_chat, "field 'etChat'", EditText.class);
        view = finder.findRequiredView(source, R.id.btn_send_chat, "field 'btnSendChat' and method 'onViewClicked'");
        // Stored as a TextView, so ChatActivity calls only TextView methods on the send button.
        target.btnSendChat = finder.castView(view, R.id.btn_send_chat, "field 'btnSendChat'", TextView.class);
        this.btnSendChatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    public void unbind() {
        T t = this.target;
        if (t != null) {
            t.ivBase = null;
            t.ivState = null;
            t.tvGg = null;
            t.listChat = null;
            t.etChat = null;
            t.btnSendChat = null;
            this.ivBaseView.setOnClickListener(null);
            this.ivBaseView = null;
            this.ivStateView.setOnClickListener(null);
            this.ivStateView = null;
            this.btnSendChatView.setOnClickListener(null);
            this.btnSendChatView = null;
            this.target = null;
            return;
        }
        // Reached only when target is already null, meaning unbind has run before.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
