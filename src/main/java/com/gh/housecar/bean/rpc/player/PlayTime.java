/*
 * Holds a play position split into hours, minutes, seconds and milliseconds. It is filled either
 * field by field or by convertTo, which builds one from a total count of seconds.
 */
package com.gh.housecar.bean.rpc.player;

/**
 * 播放时间
 * {"time":{"hours":0,"minutes":1,"seconds":5,"milliseconds":250}}
 */
public class PlayTime {

    private int hours;

    private int minutes;

    private int seconds;

    private int milliseconds;

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMilliseconds() {
        return milliseconds;
    }

    /**
     * 秒数转换成时分秒, 毫秒为 0
     */
    public static PlayTime convertTo(int seconds) {
        PlayTime time = new PlayTime();
        // Hours are not capped at 24. For example, 3725 seconds gives 3725 / 3600 = 1 hour; then
        // 3725 % 3600 = 125, and 125 / 60 = 2 minutes; and 3725 % 60 = 5 seconds.
        time.hours = seconds / 3600;
        time.minutes = seconds % 3600 / 60;
        time.seconds = seconds % 60;
        return time;
    }

    @Override
    public String toString() {
        return "PlayTime{" +
                "hours=" + hours +
                ", minutes=" + minutes +
                ", seconds=" + seconds +
                ", milliseconds=" + milliseconds +
                '}';
    }
}
