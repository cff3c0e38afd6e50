/*
 * Holds one video stream's size, duration and codec, and ranks its size into a format class
 * through getHighFormat.
 */
package com.gh.housecar.bean.rpc.video;

public class StreamVideo {

    private int duration;
    private int height;
    private int width;
    private String codec;

    /**
     * Public and rewritten by each getHighFormat call, so it only holds the last computed class.
     */
    public int highFormat = 0;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public int getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getCodec() {
        return codec;
    }

    /// 根据宽高 识别 _720p 及以上格式 返回格式类型
    /// 0: _720p ; 1: _1080P; 2: _4k; 3: _8k
    public int getHighFormat() {

        // Checks run from the smallest box to the largest, each needing both width and height to
        // fit: 1920x1200 fails the 1080 box but fits 4096x2160, giving 2, and portrait 1080x1920
        // also gives 2. Anything wider than 8192 or taller than 4320 matches no branch and stays
        // 0.
        highFormat = 0;

        if (width <= 1280 && height <= 720) {

        } else {
            if (width <= 1920 && height <= 1080) {
                highFormat = 1;
            } else if (width <= 4096 && height <= 2160) {
                highFormat = 2;
            } else if (width <= 8192 && height <= 4320) {
                highFormat = 3;
            }
        }
        return highFormat;
    }

    @Override
    public String toString() {
        return "StreamVideo{" +
                "duration=" + duration +
                ", height=" + height +
                ", width=" + width +
                ", codec='" + codec + '\'' +
                '}';
    }
}
