/*
 * Holds a device's audio output mode state and turns it into a list of selectable options. modes
 * is a hexadecimal bit mask saying which of eight outputs exist. parse must run before getOptions,
 * getVals, getCurOption or nextVal, because it is what fills options, vals and curOption from the
 * mask, the optional custom names and the audio_output string array.
 */
package com.gh.housecar.bean.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gh.housecar.R;

import java.util.ArrayList;

public class AudioMode {

    private static final String TAG = "AudioMode";
    private int currentMode;
    private String modes;
    private int ready;
    private int switchingMode;
    private int usbIn;
    private int auxSurround;

    /**
     * Optional custom labels indexed by output number; they are used only when the list has at
     * least eight entries.
     */
    private ArrayList<String> names;
    private ArrayList<String> options;
    /**
     * Output numbers from 0 to 7, in the same order as options, so index i of one matches index i
     * of the other.
     */
    private ArrayList<Integer> vals;
    private String curOption;

    public void setNames(ArrayList<String> names) {
        this.names = names;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public ArrayList<Integer> getVals() {
        return vals;
    }

    public String getCurOption() {
        return curOption;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public void setModes(String modes) {
        this.modes = modes;
    }

    public void setReady(int ready) {
        this.ready = ready;
    }

    public void setSwitchingMode(int switchingMode) {
        this.switchingMode = switchingMode;
    }

    public void setUsbIn(int usbIn) {
        this.usbIn = usbIn;
    }

    public void setAuxSurround(int auxSurround) {
        this.auxSurround = auxSurround;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public String getModes() {
        return modes;
    }

    public int getReady() {
        return ready;
    }

    public int getSwitchingMode() {
        return switchingMode;
    }

    public int getUsbIn() {
        return usbIn;
    }

    public int getAuxSurround() {
        return auxSurround;
    }

    /**
     * True for any currentMode of 7 or less, negative values included; 8 or more counts as no
     * mode.
     */
    public boolean haveModes() {
        return !(currentMode>7);
    }

    /**
     * Requires modes to be non-null hex text and the audio_output array to have at least nine
     * entries: index 0 is the fallback label and index i+1 names output i.
     */
    public void parse(Context context) {
        String[] modesArray = context.getResources().getStringArray(R.array.audio_output);

        options = new ArrayList<>();
        vals = new ArrayList<>();
        // Radix 16 parsing throws NumberFormatException on empty or non-hex text and on values
        // above 7FFFFFFF; only the low eight bits are read.
        int modeBits = Integer.parseInt(getModes(), 16);
        // Example: modes "15" is binary 10101, so outputs 0, 2 and 4 are added and vals becomes
        // [0, 2, 4]; each shift brings bit i down to bit 0 on pass i.
        for(int i=0;i<8;i++){
            if( (modeBits&0x01) > 0 ){
                // A custom name replaces the default label only when the names list has at least
                // eight entries and that entry is non-empty.
                if( names != null && names.size()>=8 && !TextUtils.isEmpty(names.get(i)) ){
                    options.add(names.get(i));
                } else {
                    options.add(modesArray[i + 1]);
                }
                vals.add(i);
            }
            modeBits >>>= 1;
        }
        // If currentMode is not in vals, the array's first entry stays as the current label; a
        // match replaces it with that option's text.
        curOption = modesArray[0];
        for(int i=0;i<vals.size();i++){
            if(getCurrentMode() == vals.get(i)){
                curOption = options.get(i);
            }
        }

        Log.d(TAG, "parse: "+currentMode+", options = "+options+", vals = "+vals+", curoption = "+curOption);
    }

    /**
     * Cycles to the next available output, wrapping to the first. With vals [0, 2, 4], mode 2
     * gives 4 and mode 4 gives 0. A mode not in vals makes indexOf return -1, so the first value
     * is returned. Throws if vals is empty or if parse has not run.
     */
    public int nextVal() {
        int idx = vals.indexOf(currentMode)+1;

        if(idx>=vals.size())idx=0;

        return vals.get(idx);
    }

    @Override
    public String toString() {
        return "AudioMode{" +
                "currentMode=" + currentMode +
                ", modes='" + modes + '\'' +
                ", ready=" + ready +
                ", switchingMode=" + switchingMode +
                ", usbIn=" + usbIn +
                ", auxSurround=" + auxSurround +
                ", names=" + names +
                ", options=" + options +
                ", vals=" + vals +
                ", curOption='" + curOption + '\'' +
                '}';
    }
}
