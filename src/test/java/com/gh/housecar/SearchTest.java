/*
 * Tests the search screen against the device's library: the kind checkboxes and how the choice is
 * kept, results grouped under headers, the search history, and following an artist to albums to
 * songs, then playing a song or a film. openSearch opens the screen from the main screen, starting
 * the app when nothing runs yet. searchFor types a text, presses search and waits through
 * waitForResults until the result list is laid out. checked reads the four boxes in a fixed order,
 * and rows and row read the shown rows of a list by their titles.
 */
package com.gh.housecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.activities.search.SearchActivity;
import com.gh.housecar.activities.search.SearchAlbumsOfArtist;
import com.gh.housecar.activities.search.SearchSongsOfAlbum;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends DeviceTest {

    @Test
    public void searchListsEachCheckedGroupUnderItsHeader() {
        SearchActivity search = openSearch();

        search.findViewById(R.id.btn_search).performClick();
        // An empty search text is refused with a toast.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        // the last checked box stays checked
        for (int id : new int[]{R.id.cb_album, R.id.cb_artist, R.id.cb_song}) {
            // The album and artist clicks uncheck those boxes; song is then the only checked box,
            // so its click is refused with a toast and it stays checked.
            search.findViewById(id).performClick();
        }
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        // checked lists the boxes as video, album, artist, song.
        assertEquals(Arrays.asList(false, false, false, true), checked(search));
        search.findViewById(R.id.btn_select_all).performClick();
        assertEquals(Arrays.asList(true, true, true, true), checked(search));

        // no album holds the text: that group is left out
        searchFor(search, "远");
        // Each group is a header row followed by its matches; with every box checked, an empty
        // group gets no header at all.
        assertEquals(Arrays.asList("视频", "远方的路", "歌手", "陈远山", "全部歌曲", "远洋"), rows(search, R.id.rv_result));

        // the choice is kept for the next time the screen opens
        search.findViewById(R.id.btn_back).performClick();
        // A new screen reads the kept choice, all four checked.
        search = openSearch();
        assertEquals(Arrays.asList(true, true, true, true), checked(search));
    }

    @Test
    public void searchHistoryKeepsSearchesAcrossVisits() {
        SearchActivity search = openSearch();
        searchFor(search, "海");
        searchFor(search, "星");
        // Newest search first.
        assertEquals(Arrays.asList("星", "海"), rows(search, R.id.rv_history));

        // a tap on a kept text searches it again, without moving it
        EditText et = search.findViewById(R.id.et_search);
        // The text box is emptied first, so the results can only come from the tapped history row.
        et.setText("");
        row(search, R.id.rv_history, "海").performClick();
        waitForResults(search);
        assertEquals(Arrays.asList("专辑", "海边来信", "全部歌曲", "海鸥", "云海"), rows(search, R.id.rv_result));
        assertEquals(Arrays.asList("星", "海"), rows(search, R.id.rv_history));

        // A history row's own delete button removes just that entry.
        row(search, R.id.rv_history, "星").findViewById(R.id.btn_image).performClick();
        host.waitFor("history row removed", 5000, () -> rows(host.top(), R.id.rv_history).equals(Arrays.asList("海")));

        search.findViewById(R.id.btn_back).performClick();
        search = openSearch();
        assertEquals(Arrays.asList("海"), rows(search, R.id.rv_history));

        search.findViewById(R.id.btn_clear_history).performClick();
        host.waitFor("clear dialog", 5000, () -> host.shownText().contains("是否清空搜索记录？"));
        search.getWindow().getDecorView().findViewById(R.id.btn_ok).performClick();
        host.waitFor("history cleared", 5000, () -> rows(host.top(), R.id.rv_history).isEmpty());

        search.findViewById(R.id.btn_back).performClick();
        search = openSearch();
        // The reopened screen shows no history, so clearing also emptied the kept history and not
        // just the list.
        assertEquals(new ArrayList<String>(), rows(search, R.id.rv_history));
    }

    @Test
    public void artistOpensAlbumsThenSongsAndSongAndMoviePlay() {
        SearchActivity search = openSearch();
        searchFor(search, "林");
        row(search, R.id.rv_result, "林晓").performClick();
        // The artist row opens that artist's albums, in this order.
        host.waitFor("albums of the artist", 10000, () -> host.top(SearchAlbumsOfArtist.class) != null
                && rows(host.top(), R.id.recyclerView).equals(Arrays.asList("城市夜色", "海边来信")));

        row(host.top(), R.id.recyclerView, "海边来信").performClick();
        host.waitFor("songs of the album", 10000, () -> host.top(SearchSongsOfAlbum.class) != null
                && rows(host.top(), R.id.recyclerView).contains("灯塔"));
        row(host.top(), R.id.recyclerView, "灯塔").performClick();
        // The song plays on player 0; the film below plays on player 1.
        host.waitFor("song playing", 10000, () -> "灯塔".equals(device.currentTitle()) && device.activePlayer() == 0);

        // btn_left steps back one screen at a time, from songs to albums and then to the very same
        // search screen.
        host.top().findViewById(R.id.btn_left).performClick();
        host.waitFor("albums again", 5000, () -> host.top(SearchAlbumsOfArtist.class) != null);
        host.top().findViewById(R.id.btn_left).performClick();
        host.waitFor("search again", 5000, () -> host.top(SearchActivity.class) == search);

        // Checking video adds films to the next search's results.
        search.findViewById(R.id.cb_video).performClick();
        searchFor(search, "星际");
        row(search, R.id.rv_result, "星际归航").performClick();
        host.waitFor("movie playing", 10000, () -> "星际归航".equals(device.currentTitle()) && device.activePlayer() == 1);

        search.findViewById(R.id.btn_back).performClick();
        host.waitFor("playing bar shows the movie", 10000,
                () -> host.top(MainActivity.class) != null && host.shownText().contains("星际归航"));
    }

    /** Opens the search screen from the main screen's tool bar, starting the app first if it is not running. */
    private SearchActivity openSearch() {
        // Only the first call starts the app; later ones reuse the main screen, which back from
        // search returns to.
        if (host.top() == null) {
            startMain();
        }
        host.waitFor("main screen", 5000, () -> host.top(MainActivity.class) != null);
        host.top(MainActivity.class).findViewById(R.id.btn_search).performClick();
        host.waitFor("search screen", 5000, () -> host.top(SearchActivity.class) != null);
        return host.top(SearchActivity.class);
    }

    private void searchFor(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        search.findViewById(R.id.btn_search).performClick();
        waitForResults(search);
    }

    private void waitForResults(SearchActivity search) {
        RecyclerView result = search.findViewById(R.id.rv_result);
        // Results count as ready once the list is visible, has a row and has no layout pending, so
        // the rows read next reflect the latest results.
        host.waitFor("search results", 10000, () -> result.getVisibility() == View.VISIBLE && result.getChildCount() > 0
                && !result.isLayoutRequested());
    }

    private static List<Boolean> checked(SearchActivity search) {
        List<Boolean> list = new ArrayList<>();
        for (int id : new int[]{R.id.cb_video, R.id.cb_album, R.id.cb_artist, R.id.cb_song}) {
            list.add(((CheckBox) search.findViewById(id)).isChecked());
        }
        return list;
    }

    /** The title of each shown row of a list, in order. */
    private static List<String> rows(android.app.Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> titles = new ArrayList<>();
        // Only rows laid out as children are read, so rows scrolled out of view are not in the
        // list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tv = row.findViewById(R.id.tv_title);
            // Rows without a tv_title view are read through their tv view instead.
            titles.add(String.valueOf((tv != null ? tv : (TextView) row.findViewById(R.id.tv)).getText()));
        }
        return titles;
    }

    private static View row(android.app.Activity activity, int listId, String title) {
        RecyclerView list = activity.findViewById(listId);
        List<String> titles = rows(activity, listId);
        assertTrue(title + " in " + titles, titles.contains(title));
        // Child order matches the order rows returns, so the index of the first matching title is
        // that row's child index.
        return list.getChildAt(titles.indexOf(title));
    }
}
