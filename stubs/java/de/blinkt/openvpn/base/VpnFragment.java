// Stand-in for the OpenVPN client library's VpnFragment: a VPN tunnel is a device service, so this
// plain replacement makes no tunnel. It parses the profile text (the "remote HOST PORT" line), keeps
// the account and password, and reports the connection states to its listeners.
package de.blinkt.openvpn.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class VpnFragment extends Fragment {

    public interface VPNStatusListener {
        void onConnectStart();

        void onConnected();

        void onPaused();

        void onNoNetwork();

        void onConnectClose();

        void onAuthFailed();

        void onUnknown();
    }

    /**
     * The profile parsed from the config text.
     */
    public static class VpnProfile {
        public String mName;
        public String mServerName;
        public int mServerPort;
    }

    // Listeners may be added on the main thread while connectVpn runs on a worker thread.
    private final CopyOnWriteArrayList<VPNStatusListener> listeners = new CopyOnWriteArrayList<>();
    private volatile VpnProfile vpnProfile;
    private volatile String account;
    private volatile String password;
    private boolean connected;

    public void addVPNStatusListener(VPNStatusListener listener) {
        // A fragment whose view is recreated adds itself again; it is kept once.
        listeners.addIfAbsent(listener);
    }

    /**
     * Reads the first "remote HOST [PORT]" line (port 1194 when none is given); comment lines and
     * inline blocks such as <ca>...</ca> are skipped. A config with no remote line throws.
     */
    public void loadVpnProfile(String config) {
        if (config == null) {
            throw new IllegalArgumentException("no config");
        }
        VpnProfile profile = null;
        boolean inBlock = false;
        for (String raw : config.split("\r?\n")) {
            String line = raw.trim();
            if (inBlock) {
                if (line.startsWith("</")) {
                    inBlock = false;
                }
                continue;
            }
            if (line.startsWith("<") && !line.startsWith("</")) {
                inBlock = true;
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            if (parts[0].equals("remote") && parts.length >= 2) {
                profile = new VpnProfile();
                profile.mServerName = parts[1];
                profile.mServerPort = parts.length >= 3 ? Integer.parseInt(parts[2]) : 1194;
                break;
            }
        }
        if (profile == null) {
            throw new IllegalArgumentException("config has no remote line");
        }
        vpnProfile = profile;
    }

    public VpnProfile getVpnProfile() {
        return vpnProfile;
    }

    public void setAccountAndPassword(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public void connectVpn() {
        for (VPNStatusListener listener : listeners) {
            listener.onConnectStart();
        }
        // 0 connected, 1 credentials missing, 2 no profile loaded
        int result;
        synchronized (this) {
            if (vpnProfile == null) {
                result = 2;
            } else if (isEmpty(account) || isEmpty(password)) {
                result = 1;
            } else {
                connected = true;
                result = 0;
            }
        }
        for (VPNStatusListener listener : listeners) {
            if (result == 0) {
                listener.onConnected();
            } else if (result == 1) {
                listener.onAuthFailed();
            } else {
                listener.onUnknown();
            }
        }
    }

    public void stopVpn() {
        boolean wasConnected;
        synchronized (this) {
            wasConnected = connected;
            connected = false;
        }
        if (wasConnected) {
            for (VPNStatusListener listener : listeners) {
                listener.onConnectClose();
            }
        }
    }

    public abstract Intent getJumpIntent();

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
