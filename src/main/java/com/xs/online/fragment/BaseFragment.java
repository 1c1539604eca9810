/*
 * Shared base for the app's fragments, supplying lazily created helpers and small utilities.
 * getTools and getSendGameData build their object on first use and reuse it afterwards. getXsBean
 * parses a JSON entry from ACache on each call. The remaining methods wrap platform services:
 * posting to the UI thread only while attached, requesting storage permission, copying to the
 * clipboard with a toast, opening a share chooser, and finding an interface's IPv4 address.
 */
package com.xs.online.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xs.online.bean.XsUrlBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;
import com.xs.online.utils.SendGameData;
import com.xs.online.utils.Tools;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public abstract class BaseFragment extends Fragment {
    public static final String TAG = "test";
    /**
     * Request code passed to requestPermissions, which the activity's permission-result callback
     * receives back.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All three permissions are requested together, although only the write permission is checked
     * first.
     */
    private String[] PERMISSON = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET};
    Tools tools;
    public SendGameData sendGameData;

    /**
     * Built on the first call and then reused for every later request from this fragment.
     */
    public Tools getTools(){
        if (tools==null){
            tools = new Tools();
        }
        return tools;
    }

    /**
     * Returns null when nothing is cached under ACache_xs_Url or the cached text does not parse as
     * an XsBean, so callers must check, as CFragment does before opening the forum.
     */
    public XsUrlBean.XsBean getXsBean() {
        ACache aCache = ACache.get(getContext());
        String xsUrlJson = aCache.getAsString(MySatatic.ACache_xs_Url);

        if (xsUrlJson==null){
            return null;
        }else {
            XsUrlBean.XsBean xsBean = null;
            try {
                xsBean = new Gson().fromJson(xsUrlJson, XsUrlBean.XsBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return xsBean;
        }
    }

    /**
     * Posts to the UI thread from a network callback; does nothing once the fragment has left its
     * activity, where getActivity() is null.
     */
    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    public SendGameData getSendGameData() {
        // Created on the first call with the current context, so that call must happen while the
        // fragment is attached.
        if (sendGameData == null){
            sendGameData = new SendGameData(getContext());
        }
        return sendGameData;
    }

    public void requestPermission(Context context, Activity activity) {
        //< 1.检测是否拥有写内存卡权限>
        int permission_write = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Nothing is requested when write access is already granted, and read and internet access
        // are not checked on their own.
        if (permission_write != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSON,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    public boolean copyText(String copyText, Context context) {
        try {
            if (copyText == null) {
                // A null text is replaced by a placeholder message, so the clipboard always
                // receives something.
                copyText = "空的，没有连接！";
            }
            // Any failure here, such as a null activity, lands in the catch and returns false
            // without a toast.
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", copyText); //将对应内容添加到ClipData中
            cm.setPrimaryClip(clip);//设置到剪切板中
            RxToast.setContext(context);
            RxToast.success("复制成功");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void shareText(String content, String title) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_TEXT, content);
        share_intent.setType("text/plain");//设置分享内容的类型
        // The chooser lets the user pick the receiving app, with title as its heading.
        startActivity(Intent.createChooser(share_intent, title));
    }

    /**
     * Returns the first address on the interface named NetName that is neither IPv6 nor 127.0.0.1.
     * It returns null if the interface is absent, has no such address, or enumeration throws.
     */
    public static String getIpAddress(String NetName) {
        String ipaddress = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                if (nif.getName().equals(NetName)) {
                    Enumeration<InetAddress> inet = nif.getInetAddresses();
                    while (inet.hasMoreElements()) {
                        InetAddress ip = inet.nextElement();
                        if (!(ip instanceof Inet6Address) && !"127.0.0.1".equals(ip.getHostAddress())/*ipV4*/) {
                            ipaddress = ip.getHostAddress();
                            // The break leaves only the address loop; the outer loop keeps
                            // scanning, but no other interface can match the same name.
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ipaddress;
    }
}
