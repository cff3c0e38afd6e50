/*
 * Holds a mute flag and a float volume level, and derives from them an effective mute state and a
 * rounded integer level.
 */
package com.gh.housecar.bean.rpc.app;

public class Volume {
    private boolean muted;
    private float volume;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isMuted() {
        // A volume below 1 also counts as muted, so muted=false with volume 0.4 still reports
        // true.
        return muted || volume < 1;
    }

    public float getVolume() {
        return volume;
    }

    public int getVol() {
        // Rounds half up by adding 0.5 and truncating, so 49.5 becomes 50 and 49.4 becomes 49.
        return (int) (volume+0.5);
    }

    @Override
    public String toString() {
        return "Volume{" +
                "muted=" + muted +
                ", volume=" + volume +
                '}';
    }
}
