/*
 * Wraps a Bluetooth state string together with the codec and device name, and derives power,
 * connection, pairing and streaming flags by comparing the state with the six constants.
 */
package com.gh.housecar.bean.setting;

public class BtStatus {
    /**
     * State values are matched exactly and case-sensitively by the checks below.
     */
    public static final String BT_POWER_OFF = "powerOff";
    public static final String BT_POWER_ON = "powerOn";
    public static final String BT_IDLE = "idle";
    public static final String BT_PAIRING = "pairing";
    public static final String BT_CONNECTED = "connected";
    public static final String BT_STREAMING = "streaming";

    private String state;
    private String bluetoothCodec;
    private String bluetoothName;

    /**
     * Any non-null state other than powerOff counts as on, unrecognized strings included; a null
     * state counts as off.
     */
    public boolean isPowerOn() {
        return state!=null && !state.equals(BT_POWER_OFF);
    }

    /**
     * Streaming counts as connected, so a streaming device returns true from both isConnected and
     * isStreaming.
     */
    public boolean isConnected(){
        return state!=null && ( state.equals(BT_CONNECTED) || state.equals(BT_STREAMING) );
    }

    public boolean isPairing() {
        return state!=null && state.equals(BT_PAIRING);
    }

    public boolean isStreaming() {
        return state!=null && state.equals(BT_STREAMING);
    }

    public String getState() {
        return state;
    }

    public String getBluetoothCodec() {
        return bluetoothCodec;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setBluetoothCodec(String bluetoothCodec) {
        this.bluetoothCodec = bluetoothCodec;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    @Override
    public String toString() {
        return "BtStatus{" +
                "state='" + state + '\'' +
                ", bluetoothCodec='" + bluetoothCodec + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                '}';
    }
}
