/*
 * Finds devices that advertise SERVICE_TYPE over mDNS on the phone's Wi-Fi network and hands the
 * result to an OnScanListener. start resolves the Wi-Fi address, then runs scan on a new thread.
 * That thread holds a multicast lock and a JmDNS instance for one timed listing. Each attempt
 * posts one outcome, found or failed, to the main thread through notifyResult. There the stopped
 * flag decides whether the listener still hears it, and the listener is read at that moment, so it
 * only needs to be set by then.
 */
package com.gh.housecar.rpc;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.gh.housecar.utils.GLog;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * 用 mDNS(JmDNS) 搜索局域网内的设备。JmDNS 只绑定在手机的 Wi-Fi 地址上。
 * 搜索在后台线程进行, 结果一次性在主线程回调。
 */
public class ScanServers {

    private static final String TAG = "ScanServers";

    // 设备广播的服务类型
    public static final String SERVICE_TYPE = "_jsonrpc._tcp.local.";

    // 搜索时间(ms)
    private static final long SCAN_TIMEOUT = 3000;

    private WifiManager wifiManager;

    private OnScanListener listener;

    private Handler handler = new Handler(Looper.getMainLooper());

    // stop() 之后不再回调
    private volatile boolean stopped;

    public interface OnScanListener {
        void onError();

        void onFound(ServiceInfo[] serviceInfos);
    }

    public ScanServers(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setListener(OnScanListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Clears an earlier stop so this scan's result can be delivered; a scan thread still
        // running from an earlier start also delivers once the flag is cleared.
        stopped = false;

        final InetAddress address = getWifiAddress();
        GLog.i(TAG, "start: wifi address = " + address);
        if (address == null) {
            // A missing Wi-Fi address is reported as an error, and it is still posted to the main
            // thread rather than called directly.
            notifyResult(null);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                scan(address);
            }
        }, TAG).start();
    }

    public void stop() {
        stopped = true;
        // Removing queued posts drops results already waiting; the flag covers a scan that
        // finishes after this and posts again.
        handler.removeCallbacksAndMessages(null);
    }

    private void scan(InetAddress address) {
        // 有些手机不拿这个锁收不到组播
        WifiManager.MulticastLock lock = wifiManager.createMulticastLock(TAG);
        lock.acquire();

        JmDNS jmdns = null;
        try {
            // Binding JmDNS to the Wi-Fi address keeps the search on that interface.
            jmdns = JmDNS.create(address, "housecar");
            // list blocks for up to SCAN_TIMEOUT, which is 3 seconds, and returns the services
            // seen. An empty array is delivered through onFound, not onError.
            ServiceInfo[] serviceInfos = jmdns.list(SERVICE_TYPE, SCAN_TIMEOUT);
            GLog.i(TAG, "scan: found " + serviceInfos.length);
            notifyResult(serviceInfos);
        } catch (Exception e) {
            GLog.e(TAG, "scan: " + e);
            notifyResult(null);
        } finally {
            // Closing JmDNS and releasing the lock sit in finally, so both happen whether the scan
            // succeeded or threw.
            if (jmdns != null) {
                try {
                    jmdns.close();
                } catch (IOException e) {
                    GLog.e(TAG, "close: " + e);
                }
            }
            lock.release();
        }
    }

    /**
     * null 表示出错
     */
    private void notifyResult(final ServiceInfo[] serviceInfos) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This is checked when the post runs on the main thread, so a stop between posting
                // and running still drops the result.
                if (stopped || listener == null) {
                    return;
                }
                if (serviceInfos == null) {
                    listener.onError();
                } else {
                    listener.onFound(serviceInfos);
                }
            }
        });
    }

    /**
     * WifiInfo 的 ip 是小端序的 int, 没连上 Wi-Fi 时为 0
     */
    private InetAddress getWifiAddress() {
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return null;
        }

        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }

        // Takes the lowest byte first. For example, ip 0x0501A8C0 yields the bytes C0, A8, 01, 05,
        // which is the address 192.168.1.5.
        byte[] bytes = new byte[]{(byte) (ip & 0xff), (byte) (ip >> 8 & 0xff),
                (byte) (ip >> 16 & 0xff), (byte) (ip >> 24 & 0xff)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (IOException e) {
            return null;
        }
    }
}
