/*
 * Inflates the popup_menu layout once, in the constructor, and wires its three entries to this
 * object; showLocation drops the window under an activity view. A click first dismisses the
 * window, then turns the clicked view's id into a MENUITEM and a code string and passes both to
 * the listener, if one is set.
 */
package com.xs.online.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.xs.online.R;

/**
 * The menu under the online tab's more button: float window ("1"), help ("2") and share ("3").
 * A click closes the menu and hands the item and its code to the listener.
 */
public class PopupMenu implements View.OnClickListener {

    public enum MENUITEM {
        FLOAT, HELP, SHARE
    }

    public interface OnItemClickListener {
        void onClick(MENUITEM item, String code);
    }

    private final Activity activity;
    private final PopupWindow popupWindow;
    private OnItemClickListener onItemClickListener;

    public PopupMenu(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_menu, null);
        view.findViewById(R.id.popup_float).setOnClickListener(this);
        view.findViewById(R.id.popup_help).setOnClickListener(this);
        view.findViewById(R.id.popup_share).setOnClickListener(this);
        // The final true makes the window focusable, so it takes input while open.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // Together with setOutsideTouchable, a set background lets a touch outside close the
        // window; a transparent one keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the menu below the activity's view with the given id, right edges aligned.
     */
    public void showLocation(int anchorViewId) {
        View anchor = activity.findViewById(anchorViewId);
        // Gravity.END lines up the window's right edge with the anchor's right edge.
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        MENUITEM item;
        String code;
        // Any id other than the float and help entries falls to SHARE, so a new layout entry would
        // report as share unless it gets its own branch.
        int id = v.getId();
        if (id == R.id.popup_float) {
            item = MENUITEM.FLOAT;
            code = "1";
        } else if (id == R.id.popup_help) {
            item = MENUITEM.HELP;
            code = "2";
        } else {
            item = MENUITEM.SHARE;
            code = "3";
        }
        // Without a listener a click still closes the menu but goes nowhere.
        if (onItemClickListener != null) {
            onItemClickListener.onClick(item, code);
        }
    }
}
