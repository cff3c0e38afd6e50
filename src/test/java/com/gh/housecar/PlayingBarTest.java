/*
 * Drives the playing bar under the main screen through one session: a tap on an empty queue, then
 * playing everything, checking the cover and progress, pausing and resuming, swiping between
 * songs, muting, opening the now-playing screen and stopping. Each step acts on a view of the bar
 * and then waits until the device state and the bar's own views both show the result, so a lag on
 * either side makes the step fail once its timeout passes.
 */
package com.gh.housecar;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.nowplaying.NowPlayingActivity;
import com.gh.housecar.view.bar.PlayingBar;

import org.junit.Test;

/**
 * The playing bar under the main screen's pages.
 */
public class PlayingBarTest extends MainScreenBase {

    @Test
    public void barShowsAndControlsWhatPlays() {
        MainActivity main = startMain();
        PlayingBar bar = main.findViewById(R.id.view_play_bar);
        // Nothing is queued yet, so the queue button gives a toast instead of opening the queue.
        tap(bar.findViewById(R.id.btn_queue));
        host.waitFor("empty queue toast", 5000, () -> "播放列表为空".equals(toast()));

        playAll(main);
        ViewPager pages = bar.findViewById(R.id.view_pager);
        // The cover is taken from the same row as the shown title, so it is the current song's
        // cover and not that of a neighbouring page of the pager.
        ImageView cover = ((View) shown(bar, device.currentTitle()).getParent()).findViewById(R.id.iv_cover);
        host.waitFor("cover from the device", 10000, () -> cover.getDrawable() != null && !iconIs(cover, R.drawable.def_music_cover));
        // Moves the device's playback on by 30 seconds, so the bar's progress must reach at least
        // 30.
        device.elapse(30);
        ProgressBar progress = bar.findViewById(R.id.pb_time);
        host.waitFor("progress", 5000, () -> progress.getProgress() >= 30);

        ImageView playPause = bar.findViewById(R.id.btn_play_pause);
        tap(playPause);
        host.waitFor("paused", 5000, () -> device.speed() == 0 && iconIs(playPause, R.drawable.bg_btn_playing_bar_play));
        tap(playPause);
        host.waitFor("playing", 5000, () -> device.speed() == 1 && iconIs(playPause, R.drawable.bg_btn_playing_bar_pause));

        // The middle page is the current song, so item 2 acts as a swipe forward; once the device
        // moves to position 1, the pager must settle back on item 1.
        pages.setCurrentItem(2); // a swipe to the next song
        host.waitFor("next song shown", 5000, () -> device.position(0) == 1 && shown(bar, device.currentTitle()) != null
                && pages.getCurrentItem() == 1);
        pages.setCurrentItem(0); // a swipe to the previous song
        host.waitFor("previous song shown", 5000, () -> device.position(0) == 0 && shown(bar, device.currentTitle()) != null);

        ImageView mute = bar.findViewById(R.id.btn_vol);
        tap(mute);
        host.waitFor("muted", 5000, () -> device.muted() && iconIs(mute, R.drawable.bg_btn_vol_0));

        tap(bar, device.currentTitle());
        host.waitFor("now playing", 5000, () -> host.top(NowPlayingActivity.class) != null);
        // Finishing the top activity must bring back the same main screen, whose bar is still used
        // below.
        host.top().finish();
        host.waitFor("main again", 5000, () -> host.top(MainActivity.class) != null);

        tap(bar.findViewById(R.id.btn_stop));
        // Stopping leaves no active player, which the device reports as -1, and the bar shows its
        // no-playing text.
        host.waitFor("stopped", 5000, () -> device.activePlayer() == -1 && shown(bar, "暂无播放") != null);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.tv_no_playing).getVisibility());
    }
}
