package com.app.share.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.app.share.connection.ClientScanResult;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi radio for both sides: the receiver scans for and joins the sender's open hotspot
 * named with Utils.HOT_SPOT_NAME; the sender opens that hotspot and lists its clients from the ARP
 * table.
 */
public class WifiApManager {

    private static final String TAG = "WifiApManager";
    private static final int REACHABLE_TIMEOUT = 300;
    private static WifiApManager sInstance;
    private final WifiManager mWifiManager;
    private int mNetworkId = -1;

    private WifiApManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiApManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiApManager(context);
        }
        return sInstance;
    }

    /**
     * Turns Wi-Fi on if needed and asks for a scan; the results come with
     * SCAN_RESULTS_AVAILABLE_ACTION.
     */
    public void startScan() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        mWifiManager.startScan();
    }

    /**
     * Joins the hotspot found by the last scan. Returns a Utils.HOT_SPOT_STATUS code: NOT_EXISTS
     * when no scan result carries the name, NOT_CONNECTED when joining failed, CONNECTED when the
     * network was enabled or is already the current one.
     */
    public int connectToNetwork() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info != null && info.getSSID() != null && info.getSSID().contains(Utils.HOT_SPOT_NAME)) {
            return Utils.HOT_SPOT_STATUS.CONNECTED;
        }
        String ssid = null;
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID != null && result.SSID.contains(Utils.HOT_SPOT_NAME)) {
                    ssid = result.SSID;
                    break;
                }
            }
        }
        if (ssid == null) {
            return Utils.HOT_SPOT_STATUS.NOT_EXISTS;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        mNetworkId = mWifiManager.addNetwork(config);
        if (mNetworkId == -1) {
            return Utils.HOT_SPOT_STATUS.NOT_CONNECTED;
        }
        mWifiManager.disconnect();
        boolean enabled = mWifiManager.enableNetwork(mNetworkId, true);
        mWifiManager.reconnect();
        return enabled ? Utils.HOT_SPOT_STATUS.CONNECTED : Utils.HOT_SPOT_STATUS.NOT_CONNECTED;
    }

    /**
     * Leaves and forgets the hotspot network that connectToNetwork added.
     */
    public void disConnect() {
        if (mNetworkId != -1) {
            mWifiManager.disableNetwork(mNetworkId);
            mWifiManager.removeNetwork(mNetworkId);
            mNetworkId = -1;
        }
    }

    /**
     * Drops the shared instance; the next getInstance makes a new one.
     */
    public void clearMemory() {
        synchronized (WifiApManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /**
     * Opens (or closes) the sender's open hotspot named Utils.HOT_SPOT_NAME. Wi-Fi is turned off
     * first, as a phone cannot be client and hotspot at once. The platform calls are hidden ones,
     * so they go through reflection and report false where the platform lacks them.
     */
    public boolean setWifiApEnabled(boolean enabled) {
        if (enabled) {
            mWifiManager.setWifiEnabled(false);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = Utils.HOT_SPOT_NAME;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        invoke("setWifiApConfiguration", new Class[]{WifiConfiguration.class}, config);
        Object result = invoke("setWifiApEnabled", new Class[]{WifiConfiguration.class, boolean.class}, config, enabled);
        return Boolean.TRUE.equals(result);
    }

    public boolean isWifiApEnabled() {
        return Boolean.TRUE.equals(invoke("isWifiApEnabled", new Class[0]));
    }

    private Object invoke(String name, Class[] types, Object... args) {
        try {
            return mWifiManager.getClass().getMethod(name, types).invoke(mWifiManager, args);
        } catch (Exception e) {
            Log.d(TAG, name + " not available", e);
            return null;
        }
    }

    /**
     * Lists the hotspot's clients that answer, on a background thread, and reports on the main
     * thread.
     */
    public void getClientList(final FinishScanListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ClientScanResult> results = new ArrayList<>();
                try {
                    for (String line : readArpTable()) {
                        // IP address, HW type, Flags, HW address, Mask, Device
                        String[] columns = line.trim().split(" +");
                        if (columns.length >= 6 && columns[3].matches("..:..:..:..:..:..")
                                && !columns[3].equals("00:00:00:00:00:00")
                                && InetAddress.getByName(columns[0]).isReachable(REACHABLE_TIMEOUT)) {
                            results.add(new ClientScanResult(columns[0]));
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getClientList", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure();
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinishScan(results);
                    }
                });
            }
        }).start();
    }

    /**
     * The lines of the kernel's ARP table after its header: the machines this hotspot has seen.
     */
    static List<String> readArpTable() throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
        try {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }
}
