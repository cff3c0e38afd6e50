/*
 * Carries device details as strings: identity, network address, Bluetooth data and firmware
 * versions for several components. It also decides from the system firmware version whether two
 * features are supported.
 */
package com.gh.housecar.bean.setting;

import android.text.TextUtils;
import android.util.Log;

public class DeviceInfo {

    private static final String TAG = "DeviceInfo";
    private String bluetoothCodec;
    private String bluetoothName;
    private String bluetoothVersion;
    private String deviceSN;
    private String dspVersion;
    private String ip;
    private String productName;
    private String systemVersion;

    /**
     * Unlike the other fields it starts with a capital letter, so anything binding by field name
     * must use CanVersion exactly.
     */
    private String CanVersion;
    private String usbDisplayVersion;

    public String getCanVersion() {
        return CanVersion;
    }

    public String getUsbDisplayVersion() {
        return usbDisplayVersion;
    }

    public String getBluetoothCodec() {
        return bluetoothCodec;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothVersion() {
        return bluetoothVersion;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getDspVersion() {
        return dspVersion;
    }

    public String getIp() {
        return ip;
    }

    public String getProductName() {
        return productName;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    /**
     * Needs exactly three dot-separated parts and a version of at least 1.1; the third part is
     * never read. "1.1.0", "2.0.5" and "3.2.9" pass, but "1.0.9" and "1.1" do not. A non-numeric
     * first or second part throws NumberFormatException.
     */
    public boolean isSupportUdiskPlayallAndRemoter() {
        Log.d(TAG, "isSupportUdiskPlayallAndRemoter: 111" + systemVersion);
        // A null or empty version means unsupported, without any parsing.
        if (TextUtils.isEmpty(systemVersion)) return false;

        String[] vers = systemVersion.split("\\.");
        for (int i = 0; i < vers.length; i++) {
            Log.d(TAG, "isSupportUdiskPlayallAndRemoter: vers = " + vers[i]);
        }

        // Checking the part count first keeps vers[1] in range for the parse below.
        if (vers.length != 3) return false;

        // A major part of 0 or less fails; a major above 1 passes whatever the minor is.
        if (Integer.parseInt(vers[0]) < 1) return false;

        // The minor part is parsed only when the major is exactly 1, so "2.x.0" passes without a
        // NumberFormatException.
        if (Integer.parseInt(vers[0]) == 1 && Integer.parseInt(vers[1]) < 1) return false;

        return true;
    }

    /**
     * Calls the version check, so printing an instance writes its debug lines and throws on a
     * non-numeric major or minor part.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "bluetoothCodec='" + bluetoothCodec + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", bluetoothVersion='" + bluetoothVersion + '\'' +
                ", deviceSN='" + deviceSN + '\'' +
                ", dspVersion='" + dspVersion + '\'' +
                ", ip='" + ip + '\'' +
                ", productName='" + productName + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", CanVersion='" + CanVersion + '\'' +
                ", usbDisplayVersion='" + usbDisplayVersion + '\'' +
                ", isSupportUdiskPlayallAndRemoter='" + isSupportUdiskPlayallAndRemoter() + '\'' +
                '}';
    }
}
