/*
 * Exercises the queue that the playing bar's queue button opens, comparing its audio and video
 * pages with the device's playlists. queuePage finds the wanted page among the queue's views, and
 * tapDelete finds a row's delete button through that row's title. The tests play, delete, cycle
 * the repeat mode and clear, and they check that long lists are shown in windows of rows that grow
 * as the list is scrolled past either end.
 */
package com.gh.housecar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.view.playlist.AudioPlaylistView;
import com.gh.housecar.view.playlist.VideoPlaylistView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue (PlaylistView) opened from the playing bar: its audio and video pages.
 */
public class QueueTest extends MainScreenBase {
    /**
     * Paths of films under MOVIES; the video test takes film i from FILMS[i % 11], so names repeat
     * every 11 films and the same name can stand for several queue items.
     */
    static final String[] FILMS = {"剧情/远方的路.mkv", "科幻/星际归航.mkv", "科幻/深海.mp4", "剧情/小城故事.mp4", "动作/追风.mkv",
            "动作/雪山救援.mkv", "剧情/夏日来信.avi", "纪录片/长江.mp4", "蓝光合集.iso", "预告片.mp4", "DVD/星河/VIDEO_TS/VIDEO_TS.IFO"};

    <T extends View> T queuePage(MainActivity main, Class<T> cls) {
        // The queue opens some time after the tap, so wait for it before searching its views.
        host.waitFor("queue", 5000, () -> queue(main) != null);
        for (View v : views(queue(main))) {
            if (cls.isInstance(v)) {
                return cls.cast(v);
            }
        }
        // Reached only when no view of the queue is of the asked class.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Taps the delete button of the row that shows this title. */
    void tapDelete(View page, String title) {
        host.waitFor("row " + title, 5000, () -> shown(page, title) != null);
        // The delete button sits in the same row as the title, so it is reached through the
        // title's parent.
        tap(((View) shown(page, title).getParent()).findViewById(R.id.btn_image));
    }

    @Test
    public void queueRowsPlayDeleteChangeModeAndClear() {
        MainActivity main = startMain();
        playAll(main);
        List<String> songs = device.playlistLabels(0);
        tap(main.findViewById(R.id.btn_queue));
        AudioPlaylistView audio = queuePage(main, AudioPlaylistView.class);

        tap(audio, songs.get(5));
        host.waitFor("song 5 plays", 5000, () -> device.position(0) == 5);
        tapDelete(audio, songs.get(6));
        // A deletion counts only once the device has dropped the song, its row is gone and the
        // next song's row is shown, so the list was redrawn and not just the device changed.
        host.waitFor("song 6 removed", 5000, () -> !device.playlistLabels(0).contains(songs.get(6))
                && shown(audio, songs.get(6)) == null && shown(audio, songs.get(7)) != null);
        assertEquals(songs.size() - 1, device.playlistLabels(0).size());

        // The mode button starts on repeat all and cycles through three modes, shuffle, repeat one
        // and back to repeat all, so three taps return to the start.
        TextView mode = audio.findViewById(R.id.btn_repeat);
        assertEquals("列表循环", mode.getText().toString());
        tap(mode);
        host.waitFor("shuffle", 5000, () -> "随机播放".contentEquals(mode.getText()));
        tap(mode);
        host.waitFor("repeat one", 5000, () -> "单曲循环".contentEquals(mode.getText()));
        tap(mode);
        host.waitFor("repeat all", 5000, () -> "列表循环".contentEquals(mode.getText()));

        tap(audio.findViewById(R.id.btn_clear));
        // Clearing first asks for confirmation; once confirmed, the device's audio list is empty
        // and the queue closes.
        host.waitFor("asks", 5000, () -> shown("是否清空播放列表？") != null);
        tap("确定");
        host.waitFor("emptied", 5000, () -> device.playlistLabels(0).isEmpty() && queue(main) == null);
    }

    @Test
    public void scrollingPastTheEndLoadsTheNextWindow() {
        MainActivity main = startMain();
        playAll(main);
        List<String> songs = device.playlistLabels(0);
        tap(main.findViewById(R.id.btn_queue));
        AudioPlaylistView audio = queuePage(main, AudioPlaylistView.class);
        RecyclerView rows = audio.findViewById(R.id.rv_playlist);
        // The audio page starts with a window of 50 rows, so this expects at least 50 songs in the
        // played list.
        assertEquals(50, rows.getAdapter().getItemCount());

        rows.smoothScrollToPosition(49);
        // With 130 songs the count grows to min(100, 130) = 100; with 70 songs it grows to 70,
        // since only 20 more are left.
        int loaded = Math.min(100, songs.size()); // the next window of 50 joins the first
        host.waitFor("next window", 10000, () -> rows.getAdapter().getItemCount() == loaded);
        rows.smoothScrollToPosition(loaded - 1);
        host.waitFor("its last song", 5000, () -> shown(audio, songs.get(loaded - 1)) != null);
    }

    /**
     * A video queue longer than its window: once the window has moved, a row still stands for its
     * own item. Also: scrolling past the top loads the window before.
     */
    @Test
    public void videoRowsHitTheirItemsOnceTheWindowMoved() {
        MainActivity main = startMain();
        // what the video pages send to play films, here 110 at once
        StringBuilder files = new StringBuilder("[");
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 110; i++) {
            all.add(MOVIES + FILMS[i % FILMS.length]);
            files.append(i > 0 ? "," : "").append("{\"file\":\"").append(all.get(i)).append("\"}");
        }
        App.getInstance().setNeedGo(true);
        main.sendBroadcast(new Intent("video play").putExtra("files", files.append("]").toString()));
        host.waitFor("first film plays", 10000, () -> device.position(1) == 0);
        ViewPager bar = main.findViewById(R.id.view_play_bar).findViewById(R.id.view_pager);
        host.waitFor("bar shows it", 5000, () -> shown(bar, device.currentTitle()) != null);
        // Item 0 is a swipe back from the first film, which wraps round to the last one, film 109.
        bar.setCurrentItem(0); // a swipe back: the last film
        host.waitFor("last film shown", 10000, () -> device.position(1) == 109 && shown(bar, device.currentTitle()) != null);

        tap(main.findViewById(R.id.btn_queue));
        VideoPlaylistView video = queuePage(main, VideoPlaylistView.class);
        RecyclerView rows = video.findViewById(R.id.rv_playlist);
        // The window around film 109 ends at it: the current film is the last row, with 50 rows
        // before it.
        assertEquals(51, rows.getAdapter().getItemCount()); // films 59..109
        rows.smoothScrollToPosition(0);
        // Scrolling to row 0 adds the window before in front: 51 + 50 = 101 rows.
        host.waitFor("window before", 10000, () -> rows.getAdapter().getItemCount() == 101); // films 9..109
        rows.scrollToPosition(0);
        // scrollToPosition jumps without animation, so the first child is row 0 and the second is
        // row 1 for the taps below.
        host.waitFor("top rows", 5000, () -> rows.getChildCount() > 2 && rows.getChildAdapterPosition(rows.getChildAt(0)) == 0);

        // Row 0 is film 9, so row 1 stands for film 10 even though the window has moved twice; the
        // device's list must then equal all without index 10.
        tap(rows.getChildAt(1).findViewById(R.id.btn_image)); // film 10
        all.remove(10);
        host.waitFor("film 10 removed", 5000, () -> device.playlistFiles(1).equals(all));
        // After the deletion the rows reload with one fewer, 101 - 1 = 100.
        host.waitFor("rows reloaded", 5000, () -> rows.getAdapter().getItemCount() == 100);
        // Row 0 must still stand for film 9 after the reload.
        tap(rows.getChildAt(0)); // film 9
        host.waitFor("film 9 plays", 5000, () -> device.position(1) == 9);
    }
}
