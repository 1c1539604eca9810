/*
 * Keeps a process-wide stack of open activities behind a lazily created singleton, so code can
 * look up, finish or close screens. Activities are pushed with addActivity, the finish methods
 * remove them from the stack and call finish, and AppExit finishes all of them before ending the
 * process.
 */
package com.xs.online.app;

import android.app.ActivityManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Stack;

public class AppManager {

    /**
     * Static and created on the first addActivity call, so currentActivity and the finish methods
     * throw if nothing has been added yet.
     */
    private static Stack<AppCompatActivity> m_stack_activity;
    private static AppManager m_instance;
    private AppManager() {}
    public static AppManager getAppManager() {
        if (m_instance == null) {
            m_instance = new AppManager();
        }
        return m_instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(AppCompatActivity activity) {
        if (m_stack_activity == null) {
            m_stack_activity = new Stack<>();
        }
        m_stack_activity.add(activity);
    }

    /**
     * 获取当前Activity(栈顶Activity)
     */
    public AppCompatActivity currentActivity() {
        // Returns the most recently added activity; lastElement throws on an empty stack.
        return m_stack_activity.lastElement();
    }

    /**
     * 结束当前Activity(栈顶Activity)
     */
    public void finishActivity() {
        finishActivity(m_stack_activity.lastElement());
    }

    /**
     * 结束指定Activity
     */
    public void finishActivity(AppCompatActivity activity) {
        if (activity != null) {
            m_stack_activity.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定Activity
     */
    public void finishActivity(Class<?> cls) {
        // iterate over a copy, since finishing removes entries from the stack
        for (AppCompatActivity activity : new ArrayList<>(m_stack_activity)) {
            if (activity.getClass().equals(cls) ) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 寻找activity
     */
    public AppCompatActivity getTextActivity(Class<?> cls) {
        AppCompatActivity found = null;
        // Scans the whole stack without breaking, so when several activities share the class, the
        // one nearest the top wins; returns null if none match.
        for (AppCompatActivity activity : m_stack_activity) {
            if (activity.getClass().equals(cls) ) {
                found = activity;
            }
        }
        return found;
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // Only calls finish here; the stack is cleared in one step afterwards instead of removing
        // entries while indexing through it.
        for (int i = 0, size = m_stack_activity.size(); i < size; i++) {
            if (null != m_stack_activity.get(i)) {
                m_stack_activity.get(i).finish();
            }
        }
        m_stack_activity.clear();
    }

    /**
     * 退出应用程序
     */
    public void AppExit(Context context) {
        try {
            finishAllActivity();
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.restartPackage(context.getPackageName());
            // Terminates the process after the activities are finished; any exception on the way
            // is printed and the method returns normally.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
