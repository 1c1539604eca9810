/*
 * Gives ButterKnife a ChatActivity_ViewBinding for the target activity, which also serves as its
 * Unbinder.
 */
package com.xs.online;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatActivity_ViewBinder implements ViewBinder<ChatActivity> {
    public Unbinder bind(Finder finder, ChatActivity target, Object source) {
        return new ChatActivity_ViewBinding<>(target, finder, source);
    }
}
