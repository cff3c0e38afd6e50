/*
 * Exercises the video screen's three pager pages (disk folders, the recently added grid and the
 * play history grid) from app start, checking both what the views show and what the test device
 * was told to play. Each test begins with openVideo, which sets the main field that every helper
 * reads. User-level helpers tap by visible text, press back, synthesise touch drags and run a
 * library scan through the drawer; reading helpers locate a page root, its header title, its
 * topmost list, a grid cell and its badge. Loading and paging are answered asynchronously, so the
 * checks wait through host.waitFor.
 */
package com.gh.housecar;

import static com.gh.housecar.Host.find;
import static com.gh.housecar.Host.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.fragments.FragmentAdapter;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.view.playlist.VideoPlaylistView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** VideoFragment's pages (disk, recently added, play history) from the app's start, against the stand-in. */
public class VideoTest extends DeviceTest {
    /**
     * Folder on the device that holds the videos; expected play paths are built from it.
     */
    private static final String MOVIES = "/storage/emulated/0/Movies/";
    /**
     * Set by openVideo; helpers that use it need openVideo to have run first.
     */
    private MainActivity main;

    @Test
    public void diskOpensFoldersUnderAHeaderAndPagesBy50() {
        openVideo();
        View disk = page(0);
        // The source list shows no header; the header appears once a folder is open.
        assertEquals(View.GONE, disk.findViewById(R.id.layout_header).getVisibility());
        openFolder(disk, "本地视频", "剧集");
        assertEquals("本地视频", title(disk));
        // The category bar hides while a folder is open.
        assertEquals(View.GONE, main.findViewById(R.id.video_category_bar).getVisibility());
        openFolder(disk, "剧集", "公路日记");
        openFolder(disk, "公路日记", "第01集.mp4");
        assertEquals(View.VISIBLE, disk.findViewById(R.id.layout_header).getVisibility());
        RecyclerView list = list(disk);
        // The first load shows 50 entries; this folder has 52, so scrolling to the end fetches the
        // remaining 2.
        assertEquals(50, list.getAdapter().getItemCount());

        scrollToEnd(list);
        host.waitFor("the next page", 10000, () -> list.getAdapter().getItemCount() == 52);
        list.scrollToPosition(51);
        host.waitFor("the last file", 5000, () -> text(disk).contains("第52集.mp4"));
        // Dragging upward from y 300 to 100 at the list end asks for more; with none left, the
        // toast appears and the count stays at 52.
        drag(list, 100, 300, 100, 100);
        host.waitFor("no more", 5000, () -> "没有更多了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(52, list.getAdapter().getItemCount());
    }

    @Test
    public void diskPlaysAVideoFileShownInThePlayingBarAndQueue() {
        openVideo();
        View disk = page(0);
        openFolder(disk, "本地视频", "剧情");
        openFolder(disk, "剧情", "远方的路.mkv");
        tap(disk, "远方的路.mkv");

        host.waitFor("the device plays the file", 10000, () -> device.activePlayer() == 1 && device.speed() == 1);
        assertEquals(MOVIES + "剧情/远方的路.mkv", device.currentFile());
        // Playing a single file queues only that file.
        assertEquals(List.of(MOVIES + "剧情/远方的路.mkv"), device.playlistFiles(1));
        host.waitFor("the playing bar", 10000, () -> text(main.findViewById(R.id.view_play_bar)).contains("远方的路"));
        main.findViewById(R.id.btn_queue).performClick();
        host.waitFor("the queue's video page", 10000, () -> {
            View queue = find(main.getWindow().getDecorView(), VideoPlaylistView.class);
            return queue != null && text(queue).contains("远方的路");
        });
        // The queue opens on its page with index 1, the one holding VideoPlaylistView.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_playlist)).getCurrentItem());
    }

    @Test
    public void discFoldersPlayTheirMainEntry() {
        openVideo();
        View disk = page(0);
        openFolder(disk, "本地视频", "DVD");
        openFolder(disk, "DVD", "星河");
        openFolder(disk, "星河", "VIDEO_TS");
        // No entry is tapped: opening the disc's VIDEO_TS folder is expected to start
        // VIDEO_TS.IFO, titled after the disc folder.
        openFolder(disk, "VIDEO_TS", "VIDEO_TS.IFO");
        host.waitFor("the DVD plays", 10000, () -> (MOVIES + "DVD/星河/VIDEO_TS/VIDEO_TS.IFO").equals(device.currentFile()));
        assertEquals("星河", device.currentTitle());

        // Four back presses pop VIDEO_TS, 星河, DVD and 本地视频, in that order, back to the source
        // list.
        for (int i = 0; i < 4; i++) {
            pressBack();
        }
        openFolder(disk, "本地视频", "光盘");
        openFolder(disk, "光盘", "山河");
        openFolder(disk, "山河", "BDMV");
        openFolder(disk, "BDMV", "index.bdmv");
        host.waitFor("the Blu-ray plays", 10000, () -> (MOVIES + "光盘/山河/BDMV/index.bdmv").equals(device.currentFile()));
        assertEquals("山河", device.currentTitle());
    }

    @Test
    public void usbDriveRefreshesTheSources() {
        openVideo();
        View disk = page(0);
        openFolder(disk, "本地视频", "剧情");
        openFolder(disk, "剧情", "远方的路.mkv");
        device.usbAdd();
        host.run(1000);
        // Adding a drive changes only the source list; a folder that is already open keeps
        // showing.
        assertEquals("a folder elsewhere stays open", "剧情", title(disk));
        pressBack();
        pressBack();
        // Two back presses reach the sources, which now list the drive before 本地视频.
        host.waitFor("the drive among the sources", 5000, () -> text(disk).equals("U盘\n本地视频\n"));
        openFolder(disk, "U盘", "视频");
        openFolder(disk, "视频", "行车记录.mp4");

        device.usbRemove();
        // Removing the drive while one of its folders is open returns the page to the source list,
        // with the header hidden and the bar shown again.
        host.waitFor("back at the sources", 10000, () -> text(disk).equals("本地视频\n"));
        assertEquals(View.GONE, disk.findViewById(R.id.layout_header).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_category_bar).getVisibility());
    }

    @Test
    public void recentlyAddedShowsNewestMoviesAsAGrid() {
        openVideo();
        tap(main.findViewById(R.id.video_category_bar), "最近添加");
        View recently = page(1);
        // Each cell reads title, duration, then score; newest first.
        host.waitFor("the grid", 10000, () -> text(recently).startsWith("长江\n00:50:00\n分\n9.0\n追风\n01:57:00\n分\n7.5\n星际归航"));
        RecyclerView grid = list(recently);
        host.waitFor("the cover from the device", 10000, () -> coverLoaded(recently, "长江"));
        // Two columns in portrait; the landscape change below makes it three.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(R.drawable.movie_8k, badge(recently, "长江"));
        assertEquals(R.drawable.movie_4k, badge(recently, "追风"));
        assertEquals(R.drawable.movie_1080p, badge(recently, "远方的路"));
        grid.scrollToPosition(8);
        host.waitFor("older movies", 5000, () -> text(recently).contains("夏日来信\n01:38:20\n"));
        // A movie with no quality badge reads -1 here, and its score is hidden too.
        assertEquals(-1, badge(recently, "夏日来信"));
        assertFalse(cell(recently, "夏日来信").findViewById(R.id.tv_score).isShown());

        assertEquals(50, grid.getAdapter().getItemCount());
        scrollToEnd(grid);
        // 50 of 61 movies come first; scrolling to the end fetches the other 11.
        host.waitFor("the next page", 10000, () -> grid.getAdapter().getItemCount() == 61);

        scanLibrary();
        // A library scan reloads the grid from its first page, dropping the count back to 50.
        host.waitFor("the first page again", 10000, () -> grid.getAdapter().getItemCount() == 50);

        RuntimeEnvironment.setQualifiers("+land");
        // Landscape qualifiers take effect only after the configuration change is applied.
        host.configurationChange();
        host.waitFor("more columns", 5000, () -> ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() == 3);

        grid.scrollToPosition(0);
        // After the scroll to the top, the cell must be bound again before it can be tapped.
        host.waitFor("the newest", 5000, () -> find(recently, "长江") != null);
        tap(recently, "长江");
        host.waitFor("the device plays the movie", 10000, () -> (MOVIES + "纪录片/长江.mp4").equals(device.currentFile()));
    }

    @Test
    public void historyShowsPlayedMoviesLatestFirst() {
        openVideo();
        tap(main.findViewById(R.id.video_category_bar), "播放历史");
        View history = page(2);
        host.waitFor("the grid", 10000, () -> text(history).startsWith("长江\n00:50:00\n分\n9.0\n星际归航\n02:15:00\n分\n8.6\n远方的路"));
        RecyclerView grid = list(history);
        scrollToEnd(grid);
        // History holds 57 movies: 50 on the first page and 7 on the next.
        host.waitFor("the next page", 10000, () -> grid.getAdapter().getItemCount() == 57);

        grid.scrollToPosition(0);
        host.waitFor("the latest", 5000, () -> find(history, "远方的路") != null);
        tap(history, "远方的路");
        host.waitFor("the device plays the movie", 10000, () -> (MOVIES + "剧情/远方的路.mkv").equals(device.currentFile()));
        scanLibrary();
        host.waitFor("the movie played first", 10000, () -> {
            // The reload after the scan can land after a single scroll, so the scroll is repeated
            // on each poll.
            grid.scrollToPosition(0);
            return text(history).startsWith("远方的路\n01:44:00\n分\n7.8\n长江\n");
        });
        // The reloaded history starts from its first page again.
        assertEquals(50, grid.getAdapter().getItemCount());

        RuntimeEnvironment.setQualifiers("+land");
        host.configurationChange();
        host.waitFor("more columns", 5000, () -> ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() == 3);
    }

    @Test
    public void historyOpenedBeforeItsConnectionLetsADriveChangePass() {
        openVideo();
        // The WsService binding is held back before the history page opens, and a drive is added
        // meanwhile; the test expects the main screen to still be up afterwards.
        host.holdBinding(WsService.class);
        tap(main.findViewById(R.id.video_category_bar), "播放历史");
        device.usbAdd();
        host.run(1000);
        assertNotNull(host.top(MainActivity.class));
    }

    @Test
    public void categoryBarSwitchesPagesFollowsSwipesAndBackPopsFolders() {
        openVideo();
        View bar = main.findViewById(R.id.video_category_bar);
        ViewPager pager = main.findViewById(R.id.video_view_pager);
        tap(bar, "播放历史");
        assertEquals(2, pager.getCurrentItem());
        // A swipe from x 40 to 280 moves back one page, from history to recently added, and the
        // bar's highlight follows.
        swipe(pager, 40, 280);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(active(bar, R.id.btn_recenctly_added));
        assertFalse(active(bar, R.id.btn_play_history));
        tap(bar, "文件");
        assertEquals(0, pager.getCurrentItem());
        assertTrue(active(bar, R.id.btn_disk));

        View disk = page(0);
        openFolder(disk, "本地视频", "剧情");
        openFolder(disk, "剧情", "远方的路.mkv");
        swipe(pager, 280, 40);
        // While a folder is open, a left swipe leaves the pager where it is.
        assertEquals("an open folder keeps its page", 0, pager.getCurrentItem());

        pressBack();
        assertEquals("剧情 popped", "本地视频", title(disk));
        assertTrue(text(disk).contains("剧情"));
        pressBack();
        assertEquals(View.GONE, disk.findViewById(R.id.layout_header).getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        pressBack();
        // With nothing left to pop, the third back reaches the activity, which shows its
        // press-again-to-exit toast.
        assertEquals("再按一次退出", String.valueOf(ShadowToast.getTextOfLatestToast()));
        swipe(pager, 280, 40);
        // Once the folders are closed, swiping changes pages again.
        assertEquals(1, pager.getCurrentItem());
    }

    // ---- the user's steps ----

    /** Starts the app and opens its video screen on the disk page. */
    private void openVideo() {
        main = startMain();
        main.findViewById(R.id.btn_video).performClick();
        host.waitFor("video sources", 10000, () -> text(page(0)).contains("本地视频"));
    }

    /** Taps the folder (or source) row and waits until its header and the given entry show. */
    private void openFolder(View page, String folder, String entry) {
        tap(page.findViewById(R.id.layout_content), folder);
        host.waitFor("folder " + folder, 10000, () -> page.findViewById(R.id.layout_header).isShown()
                && folder.equals(title(page))
                && find(page.findViewById(R.id.layout_content), entry) != null);
    }

    /** Taps the row or button under root that shows the text. */
    private void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("not shown: " + text, view != null);
        // The match may be a text inside a row, so this climbs to the nearest ancestor that has a
        // click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // A short run lets work posted by the click settle.
        host.run(100);
    }

    private void pressBack() {
        // A full back press is a down event followed by an up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run(100);
    }

    /** A quick finger swipe across the view from fromX to toX. */
    private void swipe(View view, float fromX, float toX) {
        drag(view, fromX, view.getHeight() / 2f, toX, view.getHeight() / 2f);
    }

    /** A quick finger drag on the view, in its coordinates. */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // A down, five moves 10 ms apart and an up at 60 ms make a fast gesture; from 40 to 280,
        // each move advances 48 px.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        // 300 ms lets a fling or a page snap settle.
        host.run(300);
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    private void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // The smooth scroll is animated, so running a second lets it reach the last row, which
        // triggers the next page load.
        host.run(1000);
    }

    /** Through the drawer's "scan the media library" row. */
    private void scanLibrary() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.btn_settings).performClick();
        // drawn frames move a sliding drawer; the host draws none
        host.waitFor("the drawer", 5000, () -> {
            // Each poll advances the drawer's slide by hand.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        tap(main.findViewById(R.id.view_edge), "扫描媒体库");
    }

    // ---- what the user sees ----

    /** The root view of a page of the video screen: 0 disk, 1 recently added, 2 history. */
    private View page(int i) {
        ViewPager pager = main.findViewById(R.id.video_view_pager);
        // Pages come from the pager's FragmentAdapter by index; getView is null until that
        // fragment's view has been created.
        return ((FragmentAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The title in the page's header. */
    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The page's list on top (the open folder). */
    private static RecyclerView list(View page) {
        ViewGroup content = page.findViewById(R.id.layout_content);
        // Open folders stack as lists inside layout_content, so the last child is the one showing.
        return (RecyclerView) content.getChildAt(content.getChildCount() - 1);
    }

    /** The grid cell showing the title. */
    private static View cell(View page, String title) {
        View view = find(page, title);
        assertTrue("not shown: " + title, view != null);
        // The title view's direct parent is taken to be the cell.
        return (View) view.getParent();
    }

    /** The quality badge of the movie's cell, -1 for none. */
    private static int badge(View page, String title) {
        ImageView badge = cell(page, title).findViewById(R.id.iv_high_format);
        // getCreatedFromResId gives the badge's drawable resource, compared against the R.drawable
        // badges.
        return badge.isShown() ? shadowOf(badge.getDrawable()).getCreatedFromResId() : -1;
    }

    /** Whether the movie's cell shows a cover image from the device rather than the placeholder. */
    private static boolean coverLoaded(View page, String title) {
        ImageView cover = cell(page, title).findViewById(R.id.iv_cover);
        // Placeholder drawables come from resources; a cover decoded from the device reports -1.
        return cover.getDrawable() instanceof BitmapDrawable && shadowOf(cover.getDrawable()).getCreatedFromResId() == -1;
    }

    private boolean active(View bar, int id) {
        // A category button counts as active when its text colour equals the default colour of
        // tool_bar_text_color_active.
        return ((Button) bar.findViewById(id)).getCurrentTextColor()
                == main.getResources().getColorStateList(R.color.tool_bar_text_color_active, null).getDefaultColor();
    }
}
