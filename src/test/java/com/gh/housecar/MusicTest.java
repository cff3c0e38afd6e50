/*
 * Drives the music page's four tabs (files, featured lists, albums, artists) against the device.
 * The device reads its library from a per-test copy, so a test can rewrite the library and have a
 * scan reload it. Each test calls open once, which starts the app and selects a tab. It then walks
 * the page's stacked lists with enter and back, loads further pages by scrolling to the end, and
 * checks the device's playlist 0 against the playing bar. A page's layout_content holds one
 * RecyclerView per opened level, the last one on top, and layout_header shows the open level's
 * title. Most helpers read that structure.
 */
package com.gh.housecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.fragments.FragmentAdapter;
import com.gh.housecar.fragments.music.MusicFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Music browsing (issue 8): files, featured lists, albums, artists and the category bar. */
public class MusicTest extends DeviceTest {
    /**
     * Pager positions of the category bar's tabs, and also indexes into open's button array.
     */
    private static final int FILES = 0, FEATURED = 1, ALBUMS = 2, ARTISTS = 3;
    /** Generous: the machine may be busy; waits end as soon as their condition holds. */
    private static final long WAIT = 30000;
    /** The songs of stubs/library.json. */
    private static final int LIBRARY_SONGS = 120;
    /**
     * main is set only by open, so every helper that uses main needs open to have run first.
     */
    private Path dir;
    private MainActivity main;

    /** The stand-in reads a copy of its data, so that a test can change the library on the device. */
    @Before
    @Override
    public void startDevice() throws Exception {
        // The copy holds library.json and every file of stubs/update. The stubs paths are relative
        // to the working directory the tests run in.
        dir = Files.createTempDirectory("music");
        Files.copy(Paths.get("stubs", "library.json"), dir.resolve("library.json"));
        Files.createDirectory(dir.resolve("update"));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs", "update"))) {
            for (Path f : files) Files.copy(f, dir.resolve("update").resolve(f.getFileName()));
        }
        // The property is set only around super.startDevice, and the finally clears it even when
        // the start fails. The next test then does not inherit this test's directory.
        System.setProperty("devicestub.dir", dir.toString());
        try {
            super.startDevice();
        } finally {
            System.clearProperty("devicestub.dir");
        }
    }

    @Test
    public void filesBrowsePageAndPlay() {
        View files = open(FILES);
        enter(files, "本地音乐");
        // Once a source is open, the category bar hides.
        assertFalse(bar().isShown());
        enter(files, "苏雨");
        enter(files, "练习曲集");
        // Lists load 50 rows a page. This folder has 55 songs, so one scroll to the end brings the
        // count to 55.
        assertEquals(50, rows(files));
        scrollToEnd(files);
        host.waitFor("next page", WAIT, () -> rows(files) == 55);
        // noMore scrolls once more and expects only the "没有更多了" toast.
        noMore(files);

        list(files).scrollToPosition(0);
        tap(files, "02 练习曲 第2号.mp3");
        plays("练习曲 第2号");
        click(files.findViewById(R.id.btn_play_all));
        // Play all queues the loaded songs. The device's playlist ends one longer than the rows
        // (55 gives 56), with the folder's first song at position 1.
        host.waitFor("folder plays", WAIT, () -> device.playlistFiles(0).size() == 56 && device.position(0) == 1
                && "练习曲 第1号".equals(device.currentTitle()) && "练习曲 第1号".equals(barTitle()));

        // The header's left button goes up one level, back to the artist's albums.
        click(files.findViewById(R.id.btn_left));
        host.waitFor("back to the artist", WAIT, () -> "苏雨".equals(header(files)) && text(files).contains("四季"));
    }

    @Test
    public void filesRootPlaysLibraryAndFollowsUsb() {
        View files = open(FILES);
        click(files.findViewById(R.id.btn_play_all));
        // Play all at the root queues the whole library: LIBRARY_SONGS, 120 files.
        host.waitFor("library plays", WAIT, () -> device.playlistFiles(0).size() == LIBRARY_SONGS
                && device.currentTitle() != null && device.currentTitle().equals(barTitle()));
        List<String> sorted = device.playlistLabels(0);
        click(files.findViewById(R.id.btn_play_shuffled));
        host.waitFor("library shuffled", WAIT, () -> !device.playlistLabels(0).equals(sorted));
        // Shuffle must change the order, but the set of labels stays the same.
        assertEquals(new HashSet<>(sorted), new HashSet<>(device.playlistLabels(0)));

        device.usbAdd();
        enter(files, "U盘");
        enter(files, "音乐");
        assertTrue(text(files).contains("路上.mp3"));
        device.usbRemove();
        // Removing the drive while inside it drops the page back to the sources: one list level,
        // no header, and the category bar shown again.
        host.waitFor("drive gone", WAIT, () -> header(files) == null && text(files).contains("本地音乐")
                && !text(files).contains("U盘") && levels(files) == 1);
        assertTrue(bar().isShown());

        enter(files, "本地音乐");
        device.usbAdd();
        // Child 0 of layout_content is the sources list, hidden behind the open local source. It
        // gains the drive (2 items) while the header stays on the local source.
        RecyclerView sources = (RecyclerView) ((ViewGroup) files.findViewById(R.id.layout_content)).getChildAt(0);
        host.waitFor("sources behind", WAIT, () -> sources.getAdapter().getItemCount() == 2);
        assertEquals("本地音乐", header(files));
        back();
        host.waitFor("drive listed", WAIT, () -> header(files) == null && text(files).contains("U盘"));
    }

    @Test
    public void featuredTilesTurnWithTheScreen() {
        View featured = open(FEATURED);
        RecyclerView home = list(featured);
        // In portrait, the tile adapter row follows its header row, below it and at the same left
        // edge.
        View header = row(featured, "最近播放"), tile = home.getChildAt(home.indexOfChild(header) + 1);
        assertTrue(tile.getTop() >= header.getBottom() && tile.getLeft() == header.getLeft());
        turnLandscape();
        // In landscape, the first three children sit on one row: the same top, with the third to
        // the right of the first.
        host.waitFor("landscape row", WAIT, () -> home.getChildCount() == 3 && text(featured).contains("全部歌曲"));
        assertEquals(home.getChildAt(0).getTop(), home.getChildAt(2).getTop());
        assertTrue(home.getChildAt(2).getLeft() >= home.getChildAt(0).getRight());

        tap(featured, "热门100首");
        host.waitFor("top 100", WAIT, () -> "热门100首".equals(header(featured)) && text(featured).contains("霓虹"));
        back();
        // Back hides the header and shows the home list and the category bar again.
        host.waitFor("home", WAIT, () -> header(featured) == null && home.isShown() && bar().isShown());
    }

    @Test
    public void featuredListsPageAndPlay() throws Exception {
        View featured = open(FEATURED);
        // Tile index 2 is adapter position 5 (see tapTile).
        tapTile(featured, 2, "全部歌曲");
        assertTrue(featured.findViewById(R.id.btn_play_all).isShown());
        assertEquals(50, rows(featured));
        tap(featured, "晚风");
        plays("晚风");
        click(featured.findViewById(R.id.btn_play_all));
        // 50 rows are loaded, so the playlist holds 51, with the first loaded song at position 1.
        host.waitFor("loaded songs play", WAIT, () -> device.playlistFiles(0).size() == 51
                && device.position(0) == 1 && "霓虹".equals(device.currentTitle()) && "霓虹".equals(barTitle()));
        scrollToEnd(featured);
        // Pages of 50: 50, then 100, then the library's 120.
        host.waitFor("second page", WAIT, () -> rows(featured) == 100);
        scrollToEnd(featured);
        host.waitFor("last page", WAIT, () -> rows(featured) == LIBRARY_SONGS);
        noMore(featured);

        back();
        // a page that comes after its list was closed stays out of the home list
        tapTile(featured, 2, "全部歌曲");
        // stall holds the device's state lock, so the next-page request waits with the connection
        // open. The answer is released only after back() has closed the list, and a second's run
        // lets it arrive late. The home list must keep its 6 rows: headers at even positions and
        // tiles at odd ones, as tapTile counts them.
        CountDownLatch answer = stall();
        scrollToEnd(featured);
        back();
        answer.countDown();
        host.run(1000);
        assertEquals(6, rows(featured));

        // Tile 0 is the first tile, at position 1. It lists the song played earlier in this test.
        tapTile(featured, 0, "最近播放");
        assertTrue(text(featured).contains("霓虹"));
        // The quotes are part of both strings, so only the exact JSON value changes.
        changeLibrary("\"霓虹\"", "\"霓虹（现场）\"");
        scan();
        host.waitFor("list reloaded", WAIT, () -> text(featured).contains("霓虹（现场）"));
    }

    @Test
    public void albumsPageOpenAndPlay() throws IOException {
        View albums = open(ALBUMS);
        View album = row(albums, "城市夜色");
        // An album row shows its artist as sub-title and has a cover drawable.
        assertEquals("林晓", ((TextView) album.findViewById(R.id.tv_sub_title)).getText().toString());
        assertTrue(((ImageView) album.findViewById(R.id.iv_cover)).getDrawable() != null);
        noMore(albums);
        enter(albums, "练习曲集");
        assertEquals(50, rows(albums));
        songsPlayAndReload(albums);
    }

    @Test
    public void artistsOpenAlbumsAndSongs() throws IOException {
        View artists = open(ARTISTS);
        assertTrue(text(artists).contains("The Night Drivers"));
        noMore(artists);
        enter(artists, "苏雨");
        assertTrue(text(artists).contains("四季"));
        // Play all is hidden at the artist's album level. songsPlayAndReload expects it shown once
        // an album's songs are open.
        assertFalse(artists.findViewById(R.id.btn_play_all).isShown());
        enter(artists, "练习曲集");
        songsPlayAndReload(artists);
        // Two backs: from the songs to the artist's albums, then to the artist list.
        back();
        back();
        host.waitFor("artists", WAIT, () -> header(artists) == null && bar().isShown());
    }

    @Test
    public void categoryBarSwitchesAndFollowsSwipes() {
        open(ARTISTS);
        // swipe(false) drags the finger from left to right, which moves the pager from artists (3)
        // to the previous page, albums (2).
        swipe(false);
        host.waitFor("albums by swipe", WAIT, () -> pager().getCurrentItem() == ALBUMS);
        assertTrue(active(R.id.btn_album) && !active(R.id.btn_artist));

        View albums = page(ALBUMS);
        enter(albums, "城市夜色");
        assertFalse(bar().isShown());
        // While an album is open, the swipe must leave the pager on albums. It is checked right
        // after swipe's own 500 ms run.
        swipe(true);
        assertEquals(ALBUMS, pager().getCurrentItem());
        back();
        host.waitFor("album list", WAIT, () -> header(albums) == null && bar().isShown());
        // Back on the album list, the swipe to the next page works again.
        swipe(true);
        host.waitFor("artists by swipe", WAIT, () -> pager().getCurrentItem() == ARTISTS && active(R.id.btn_artist));
    }

    // ---- the app's screens ----

    private MusicFragment music() {
        // Only top-level fragments of the activity's manager are searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MusicFragment) return (MusicFragment) f;
        throw new AssertionError("no music page");
    }

    private ViewPager pager() {
        return music().getView().findViewById(R.id.music_view_pager);
    }

    private View bar() {
        return music().getView().findViewById(R.id.music_category_bar);
    }

    private View page(int i) {
        // Null until the adapter's fragment has created its view, which open waits out.
        return ((FragmentAdapter) pager().getAdapter()).getItem(i).getView();
    }

    private boolean active(int button) {
        return ((TextView) bar().findViewById(button)).getCurrentTextColor()
                == main.getColor(R.color.tool_bar_text_color_active);
    }

    /** Starts the app and shows a page through its category bar button, once the pages around it have loaded. */
    private View open(int i) {
        // p runs from i−1 to i+1, clamped to 0..3, so i=0 checks pages 0 and 1 and i=3 checks 2
        // and 3. The neighbours' views must exist as well as page i's.
        main = startMain();
        int[] buttons = {R.id.btn_file, R.id.btn_featured, R.id.btn_album, R.id.btn_artist};
        click(bar().findViewById(buttons[i]));
        host.waitFor("music pages", WAIT, () -> {
            for (int p = Math.max(0, i - 1); p <= Math.min(3, i + 1); p++)
                if (page(p) == null || list(page(p)) == null) return false;
            return pager().getCurrentItem() == i && active(buttons[i]);
        });
        return page(i);
    }

    /** The list on top in a page. */
    private static RecyclerView list(View page) {
        ViewGroup content = page.findViewById(R.id.layout_content);
        // The last child is the topmost level. It is null before any list is added.
        return content.getChildCount() == 0 ? null : (RecyclerView) content.getChildAt(content.getChildCount() - 1);
    }

    private static int rows(View page) {
        return list(page).getAdapter().getItemCount();
    }

    /** How many lists are stacked in a page. */
    private static int levels(View page) {
        return ((ViewGroup) page.findViewById(R.id.layout_content)).getChildCount();
    }

    /** The title over an open list, null when the header is hidden. */
    private static String header(View page) {
        View header = page.findViewById(R.id.layout_header);
        // The header counts as open only while both layout_header and its left button are shown.
        return header.isShown() && page.findViewById(R.id.btn_left).isShown()
                ? ((TextView) header.findViewById(R.id.tv_title)).getText().toString() : null;
    }

    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, null, sb, new ArrayList<>());
        return sb.toString();
    }

    /**
     * One walk serves both text() and row(). With want null, found stays empty, and hidden
     * subtrees are skipped whole.
     */
    private static void collect(View view, String want, StringBuilder sb, List<TextView> found) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
            if (((TextView) view).getText().toString().equals(want)) found.add((TextView) view);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), want, sb, found);
    }

    /** The list row that shows this text, once it shows. */
    private View row(View root, String text) {
        List<TextView> found = new ArrayList<>();
        host.waitFor(text, WAIT, () -> {
            // found is cleared on each poll, so it holds only the matches of the latest walk.
            found.clear();
            collect(root, text, new StringBuilder(), found);
            return !found.isEmpty();
        });
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    private void tap(View root, String text) {
        click(row(root, text));
    }

    /** Opens a source, folder, album or artist: its list shows under a header with its name. */
    private void enter(View page, String text) {
        tap(page, text);
        // The header alone is not enough: the list must also have a laid-out row before callers
        // read it.
        host.waitFor("list of " + text, WAIT, () -> text.equals(header(page)) && list(page).getChildCount() > 0);
    }

    /** Opens the k-th featured tile (in portrait the image under each header). */
    private void tapTile(View featured, int k, String title) {
        RecyclerView home = list(featured);
        // The home list alternates header and tile, so tile k sits at 2k+1: k=0 gives 1, k=2 gives
        // 5. Scrolling first is needed because findViewHolderForAdapterPosition finds only bound
        // rows.
        int tile = k * 2 + 1;
        home.scrollToPosition(tile);
        host.run(200);
        click(home.findViewHolderForAdapterPosition(tile).itemView);
        host.waitFor(title, WAIT, () -> title.equals(header(featured)) && list(featured).getChildCount() > 0);
    }

    /**
     * In an album's open song list: the next page, a song plays, "play all" plays the loaded songs,
     * and a scan reloads the list.
     */
    private void songsPlayAndReload(View page) throws IOException {
        assertTrue(page.findViewById(R.id.btn_play_all).isShown());
        // The first song's title is taken from the top row before paging.
        String first = title(list(page).getChildAt(0));
        scrollToEnd(page);
        host.waitFor("next page", WAIT, () -> rows(page) == 55);
        RecyclerView rv = list(page);
        // After scrolling to the end, the last laid-out child shows the last loaded song.
        String last = title(rv.getChildAt(rv.getChildCount() - 1));
        tap(page, last);
        plays(last);
        click(page.findViewById(R.id.btn_play_all));
        // 55 songs are loaded, so the playlist holds 56, with the first song at position 1.
        host.waitFor("loaded songs play", WAIT, () -> device.playlistFiles(0).size() == 56
                && device.position(0) == 1 && first.equals(device.currentTitle()) && first.equals(barTitle()));

        // Scrolling back to the top binds the first row, so its renamed title can show after the
        // scan.
        rv.scrollToPosition(0);
        changeLibrary("\"" + first + "\"", "\"" + first + " 新录\"");
        scan();
        // After the scan the list is back to its first page of 50, with the new title.
        host.waitFor("songs reloaded", WAIT, () -> rows(page) == 50 && text(page).contains(first + " 新录"));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    private void click(View view) {
        // performClick works on a hidden view too. The assertion keeps taps to what a user could
        // see.
        assertTrue(view + " shown", view.isShown());
        view.performClick();
    }

    /** Scrolls the open list to its last row, as a finger does. */
    private void scrollToEnd(View page) {
        RecyclerView rv = list(page);
        // The jump binds the last row. The smooth scroll by one list height then moves the list
        // further, as a finger's drag does, and each step gets a host run so layout and scroll
        // callbacks happen.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        host.run(200);
        rv.smoothScrollBy(0, rv.getHeight());
        host.run(300);
    }

    private void noMore(View page) {
        // The toast count is taken first, so an earlier toast with the same text cannot satisfy
        // the wait.
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(page);
        host.waitFor("no more", WAIT, () -> ShadowToast.shownToastCount() > toasts
                && "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void swipe(boolean toNext) {
        ViewPager vp = pager();
        // The drag crosses 80% of the width at mid height. With a width of 1000 and toNext, it
        // goes from 900 to 100.
        float y = vp.getHeight() / 2f, from = vp.getWidth() * (toNext ? 0.9f : 0.1f), to = vp.getWidth() * (toNext ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            vp.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        host.run(500);
    }

    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Unlike MainScreenBase.pressBack, this back press runs the app 300 ms afterwards.
        host.run(300);
    }

    /** The screen turns to landscape; MainActivity handles the change itself (configChanges). */
    private void turnLandscape() {
        RuntimeEnvironment.setQualifiers("+land");
        // Calling onConfigurationChanged directly keeps the same activity object. Views found
        // before the turn, like the featured home list, stay valid.
        main.onConfigurationChanged(main.getResources().getConfiguration());
        host.run(300);
    }

    /** The device and the playing bar both play this title. */
    private void plays(String title) {
        // Both the device and the bar must show the title, so a bar that lags behind the device
        // still fails the wait.
        host.waitFor(title + " plays", WAIT, () -> title.equals(device.currentTitle()) && title.equals(barTitle()));
    }

    /** The title on the playing bar's page in view. */
    private String barTitle() {
        ViewPager vp = main.findViewById(R.id.view_play_bar).findViewById(R.id.view_pager);
        for (int i = 0; i < vp.getChildCount(); i++) {
            View p = vp.getChildAt(i);
            // The bar's pager keeps several pages as children. The page in view is the one whose
            // left edge equals the pager's scrollX.
            if (p.getLeft() == vp.getScrollX()) return ((TextView) p.findViewById(R.id.tv_title)).getText().toString();
        }
        return null;
    }

    // ---- the device ----

    /** The device's library changes (songs renamed on its disk); its next scan reads it. */
    private void changeLibrary(String from, String to) throws IOException {
        Path file = dir.resolve("library.json");
        Files.writeString(file, Files.readString(file).replace(from, to));
        // The time is set 10 s ahead, so the file's modified time surely changes, even when the
        // rewrite lands within the file system's time resolution.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 10000));
    }

    /** The drawer's "scan the media library" (opened at once: drawers slide only while drawn). */
    private void scan() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // With animation off, the drawer opens at once, without drawn frames.
        drawer.openDrawer(Gravity.LEFT, false);
        RecyclerView settings = main.findViewById(R.id.view_edge).findViewById(R.id.recyclerView);
        // The scan row is among the lower rows, so the list is scrolled to its end to bind it.
        settings.scrollToPosition(settings.getAdapter().getItemCount() - 1);
        click(row(settings, "扫描媒体库"));
        // The 1500 ms run gives the scan time to start before the drawer is closed, again without
        // animation.
        host.run(1500);
        drawer.closeDrawer(Gravity.LEFT, false);
    }
}
