/*
 * Extends VpnFragment with shared helpers: requesting storage permission, copying text to the
 * clipboard with a toast, sharing text through the system chooser, and reading an interface's IPv4
 * address. Two static fields carry state shared by every instance, and a Tools object is created
 * on first use.
 */
package com.xs.online.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.xs.online.utils.RxToast;
import com.xs.online.utils.Tools;

import de.blinkt.openvpn.base.VpnFragment;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public abstract class AFragment_Abstract extends VpnFragment {

    /**
     * All three entries are requested together in one call, with request code
     * REQUEST_EXTERNAL_STORAGE.
     */
    private String[] PERMISSON = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.INTERNET"};
    public final static int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Static, so every subclass instance reads and writes the same value; SelectView starts at 1
     * and ConnectState at 0.
     */
    public static int SelectView = 1;
    public static int ConnectState = 0;

    public final static String TAG = "test";

    Tools tools;
    public Tools getTools() {
        if (tools == null) {
            tools = new Tools();
        }
        return tools;
    }

    //获取读写sd卡权限
    public void requestPermission(Context c, Activity activity) {
        // Only the write permission is checked. When it is missing, all three entries of PERMISSON
        // are requested, and the result arrives in the activity's permission callback.
        int result = ActivityCompat.checkSelfPermission(c, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSON, REQUEST_EXTERNAL_STORAGE);
        }
    }

    //复制到粘切板
    public boolean copyText(String text,Context context) {
        try {
            if(text == null){
                // A null text is replaced with a fixed message, so something is still copied.
                text = "空的，没有连接！";
            }
            // Uses the host activity rather than the context argument; if the fragment is
            // detached, getActivity returns null, this line throws, and the catch returns false.
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", text);
            cmb.setPrimaryClip(mClipData);
            RxToast.setContext(context);
            RxToast.success("复制成功");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //分享
    public void shareText(String text,String title) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        // Wrapping the intent in a chooser makes the user pick the receiving app each time.
        startActivity(Intent.createChooser(shareIntent, title));
    }

    //获取网卡IP
    public static String getIpAddress(String interfaceName){
        // Returns the first non-loopback IPv4 address of the interface named interfaceName, or null
        // when there is none or listing fails.
        String ip = null;
        try {
            Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces();
            while(list.hasMoreElements()){
                NetworkInterface networkInterface = list.nextElement();
                if(networkInterface.getName().equals(interfaceName)) {
                    Enumeration<InetAddress> addrList = networkInterface.getInetAddresses();
                    Label:
                    while (addrList.hasMoreElements()) {
                        InetAddress address = addrList.nextElement();
                        if (!(address instanceof Inet6Address) && !"127.0.0.1".equals(address.getHostAddress())) {
                            ip = address.getHostAddress();
                            // The labeled break leaves only the address loop; the outer loop still
                            // visits the remaining interfaces.
                            break Label;
                        }
                    }
                }
            }
        }catch (SocketException e){
            e.printStackTrace();
        }
        return ip;
    }
}
