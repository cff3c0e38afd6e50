/*
 * Runs a media search screen that queries a library over the bound WsService for movies, albums,
 * artists and songs, one category at a time. startSearch clears the old results, shows a waiting
 * view and calls search(), which sends the request for the next checked category. WsListener turns
 * each reply into the matching info field on the UI thread and calls search() again. When no
 * checked category is left, the replies are flattened into searchItems for ResultAdapter. Search
 * history and category choices are read from Preference in onCreate before the UI is built and
 * written back on destroy.
 */
package com.gh.housecar.activities.search;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.rpc.music.File.File;
import com.gh.housecar.bean.rpc.music.album.Album;
import com.gh.housecar.bean.rpc.music.album.AlbumsInfo;
import com.gh.housecar.bean.rpc.music.artist.Artist;
import com.gh.housecar.bean.rpc.music.artist.ArtistsInfo;
import com.gh.housecar.bean.rpc.music.song.Song;
import com.gh.housecar.bean.rpc.music.song.SongsInfo;
import com.gh.housecar.bean.rpc.search.SearchItem;
import com.gh.housecar.bean.rpc.video.Movie;
import com.gh.housecar.bean.rpc.video.MoviesInfo;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.Preference;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.UI;
import com.gh.housecar.utils.Utils;
import com.gh.housecar.view.dialog.Dialog;
import com.gh.housecar.view.dialog.OnDialogListener;
import com.gh.housecar.view.viewHolder.VHolder;
import com.gh.housecar.view.waiting.WaitingView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SearchActivity";

    /**
     * Checkbox ids in category order. An index here is the same index in assigns and in search():
     * 0 video, 1 album, 2 artist, 3 song.
     */
    private int[] cbIds = new int[]{R.id.cb_video, R.id.cb_album, R.id.cb_artist, R.id.cb_song};

    /**
     * Past queries, newest first and without duplicates, stored as a JSON array in Preference.
     */
    private ArrayList<String> histories = new ArrayList<>();
    /**
     * One flag per entry of cbIds, in the same order. With nothing stored it defaults to video off
     * and the other three on.
     */
    private ArrayList<Boolean> assigns = new ArrayList<>();

    /**
     * Index in assigns of the category whose request is in flight. It is -1 before a search chain
     * starts and again once the chain is done.
     */
    private int searchIndex = -1;

    /**
     * Parsed reply for each category. startSearch resets all four to null, so a category left
     * unchecked stays null and adds nothing to the results.
     */
    private MoviesInfo moviesInfo;
    private AlbumsInfo albumsInfo;
    private ArtistsInfo artistsInfo;
    private SongsInfo songsInfo;

    /**
     * Flat list of group headers and their entries built by createSearchItems. It stays null until
     * the first search finishes, and ResultAdapter counts null as empty.
     */
    private ArrayList<SearchItem> searchItems;

    private WaitingView waitingView;

    private EditText etSearch;


    /**
     * Refreshes the left volume view when the volume broadcast arrives.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);

            if (action.equals("volume changed")) {
                showLeftVolumeView();
            }
        }
    }
    Receiver receiver = new Receiver();
    /**
     * Called once from onCreate and paired with unregisterReceiver in onDestroy.
     */
    public  void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("volume changed");
        registerReceiver(receiver, filter);
    }

    /**
     * Gets every message from the service, but only replies to the four search methods change
     * state here.
     */
    private class WsListener extends WsServiceListener {
        @Override
        public void onClose() {
            GLog.i(TAG, "onClose: ");
        }

        @Override
        public void onMessage(String message) {
            final Gson gson = new Gson();
            // Parsed loosely first so the id can decide which concrete type the result holds.
            final Msg msg = gson.fromJson(message, Msg.class);

            // A message without an id can't be matched to a request, so it is dropped.
            if (msg.id == null) {
                return;
            }

            // Play-time replies are kept out of the debug log; every other message is logged in
            // full.
            if (!msg.id.equals("Player.GetPlayTime")) {
                GLog.d(TAG, "onMessage: " + message);
            }

            // The result is serialised back to JSON so it can be parsed again as the concrete info
            // type. The ids compared below are the same strings search() passes to the binder.
            final String jsonString = gson.toJson(msg.result);
            // search() reads the EditText and updates views, so the whole dispatch runs on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msg.id.equals("VideoLibrary.SearchMovies")) {
                        moviesInfo = gson.fromJson(jsonString, MoviesInfo.class);
                        GLog.d(TAG, "run: " + moviesInfo + "");
                        // Each reply moves the chain forward: search() either sends the next
                        // checked category's request or shows the results.
                        search();
                    } else if (msg.id.equals("AudioLibrary.SearchAlbums")) {
                        albumsInfo = gson.fromJson(jsonString, AlbumsInfo.class);
                        search();
                    } else if (msg.id.equals("AudioLibrary.SearchArtists")) {
                        artistsInfo = gson.fromJson(jsonString, ArtistsInfo.class);
                        search();
                    } else if (msg.id.equals("AudioLibrary.SearchSongs")) {
                        songsInfo = gson.fromJson(jsonString, SongsInfo.class);
                        search();
                    }
                }
            });
        }
    }

    private WsListener wsListener = new  WsListener();

    /**
     * On connect, keeps the binder and registers wsListener so search replies reach this screen.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // search() calls this binder to send every request.
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);

            mWsBinder.addListener(wsListener);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Relays the change to the inherited handler that adjusts the layout.
        showScreenChange();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Screen direction is also set again in onResume.
        setScreenDirection();
        bindWsService();

        registReceiver();


        // Both loads must run before initUI. setupCheckBoxs reads assigns.get(i) for each of the
        // four ids, and the history adapter counts histories.
        getHistories();
        getAssigns();

        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        GLog.i(TAG, "onResume: ");

        setScreenDirection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GLog.i(TAG, "onDestroy: ");

        // Removes the listener before unbinding so the service stops calling back into this
        // screen.
        unbindWsService();
        unregisterReceiver(receiver);

        // Checkbox changes are held only in memory until this point.
        saveAssigns();
        saveHistories();

        // Dismisses any open overlay so it doesn't outlive the activity.
        hideWaiting();
        Dialog.hide();
    }

    private void getHistories() {
        String historiesJson = Preference.getInstance(this).getSearchHistory(null);
        // A missing or blank value leaves the empty list in place.
        if (historiesJson == null || historiesJson.trim().length() <= 0) {
            return;
        }

        Gson gson = new Gson();
        // The stored list replaces the field wholesale.
        histories = gson.fromJson(historiesJson, new TypeToken<ArrayList<String>>(){}.getType());
    }

    private void saveHistories() {
        Gson gson = new Gson();
        String jsonString = gson.toJson(histories);
        Preference.getInstance(this).setSearchHistory(jsonString);
    }

    private void getAssigns() {
        String assignsJson = Preference.getInstance(this).getSearchAssigns(null);
        // A missing or blank value fills the defaults: video off; album, artist and song on.
        if (assignsJson == null || assignsJson.trim().length() <= 0) {
            assigns.add(false);
            assigns.add(true);
            assigns.add(true);
            assigns.add(true);

            return;
        }

        Gson gson = new Gson();
        assigns = gson.fromJson(assignsJson, new TypeToken<ArrayList<Boolean>>(){}.getType());
    }

    private void saveAssigns() {
        Gson gson = new Gson();
        String jsonString = gson.toJson(assigns);
        Preference.getInstance(this).setSearchAssigns(jsonString);
    }

    /**
     * Maps a checkbox id to its index in cbIds and sets that flag. An id not in cbIds changes
     * nothing.
     */
    private void saveAssign(int cbId, boolean b) {
        for (int i = 0; i < cbIds.length; i++) {
            if (cbId == cbIds[i]) {
                assigns.set(i, b);
            }
        }

        GLog.i(TAG, "saveAssign: " + assigns);
    }

    /**
     * Rebuilds searchItems in the order video, artist, album, song. This differs from the request
     * order. Only a non-empty category gets a header. Example: 2 movies, no artists, 1 album and
     * no songs give [video header, m1, m2, album header, a1].
     */
    private void createSearchItems() {
        searchItems = new ArrayList<>();

        if (moviesInfo != null && moviesInfo.getMovies() != null && moviesInfo.getMovies().size() > 0) {
            // A header carries its title and a view type; its item is null, and
            // ResultAdapter.getItem relies on that.
            SearchItem header = new SearchItem(getString(R.string.video), Constants.VIEW_TYPE_SEARCH_GROUP_HEADER);
            searchItems.add(header);

            for (int i = 0; i < moviesInfo.getMovies().size(); i++) {
                Movie movie = moviesInfo.getMovies().get(i);
                // An entry wraps the library object, which getItem then returns for binding and
                // clicks.
                SearchItem item = new SearchItem(null, movie);
                searchItems.add(item);
            }
        }

        if (artistsInfo != null && artistsInfo.getArtists() != null && artistsInfo.getArtists().size() > 0) {
            SearchItem header = new SearchItem(getString(R.string.music_artist), Constants.VIEW_TYPE_SEARCH_GROUP_HEADER);
            searchItems.add(header);

            for (int i = 0; i < artistsInfo.getArtists().size(); i++) {
                Artist artist = artistsInfo.getArtists().get(i);
                SearchItem item = new SearchItem(null, artist);
                searchItems.add(item);
            }
        }

        if (albumsInfo != null && albumsInfo.getAlbums() != null && albumsInfo.getAlbums().size() > 0) {
            SearchItem header = new SearchItem(getString(R.string.music_album), Constants.VIEW_TYPE_SEARCH_GROUP_HEADER);
            searchItems.add(header);

            for (int i = 0; i < albumsInfo.getAlbums().size(); i++) {
                Album album = albumsInfo.getAlbums().get(i);
                SearchItem item = new SearchItem(null, album);
                searchItems.add(item);
            }
        }

        if (songsInfo != null && songsInfo.getSongs() != null && songsInfo.getSongs().size() > 0) {
            SearchItem header = new SearchItem(getString(R.string.all_songs), Constants.VIEW_TYPE_SEARCH_GROUP_HEADER);
            searchItems.add(header);

            for (int i = 0; i < songsInfo.getSongs().size(); i++) {
                Song song = songsInfo.getSongs().get(i);
                SearchItem item = new SearchItem(null, song);
                searchItems.add(item);
            }
        }

        GLog.i(TAG, "createSearchItems: " + searchItems);
    }

    private void bindWsService() {
        Intent wsIntent = new Intent(this, WsService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // connection.
        bindService(wsIntent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        // mWsBinder is set only after a connection, so the listener is removed only if one
        // happened.
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }

        if (connection != null) {
            unbindService(connection);
        }
    }

    /**
     * Broadcasts the list as JSON under the given key, using the note string as the intent action.
     */
    private void note(String note, List items, String key) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(items);
        Intent intent = new Intent(note);
        intent.putExtra(key, jsonString);
        sendBroadcast(intent);
    }

    private void initUI() {
        // The result list is set up while searchItems is still null, so it starts empty.
        setupBtns();
        setupCheckBoxs();
        setupSearchEditText();
        setupHistoryRecyclerView();
        setupResultRecyclerView();

        showScreenChange();
        showLeftVolumeView();
    }

    private void setupBtns() {
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        Button btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        Button btnSelectAll = findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(this);

        ImageButton btnClear = findViewById(R.id.btn_clear_ed);
        btnClear.setOnClickListener(this);

        ImageButton btnClearHistory = findViewById(R.id.btn_clear_history);
        btnClearHistory.setOnClickListener(this);
    }

    /**
     * Each box gets its stored state before its listener is attached, so setting the initial state
     * saves nothing.
     */
    private void setupCheckBoxs() {
        for (int i = 0; i < cbIds.length; i++) {
            int id = cbIds[i];
            final CheckBox cb = findViewById(id);

            cb.setChecked(assigns.get(i));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    saveAssign(cb.getId(), isChecked);

                    // Unchecking is reverted if it would leave no flag set. At least one category
                    // therefore always stays checked, and a search always sends at least one
                    // request.
                    if (!isChecked) {
                        for (int j = 0; j < assigns.size(); j++) {
                            boolean checked = assigns.get(j);
                            if (checked) {
                                return;
                            }
                        }

                        UI.showToast(R.string.search_item_at_last_one);
                        cb.setChecked(true);
                        saveAssign(cb.getId(), true);
                    }
                }
            });
        }
    }

    /**
     * Each setChecked fires the box's listener, so assigns is updated along with the view.
     */
    private void checkAll() {
        for (int i = 0; i < cbIds.length; i++) {
            int id = cbIds[i];
            CheckBox cb = findViewById(id);
            cb.setChecked(true);
        }
    }

    private void setupSearchEditText() {
        etSearch = findViewById(R.id.et_search);
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                GLog.i(TAG, "onFocusChange: " + hasFocus);
                // Focusing the field while results are showing hides them, so the user can type a
                // new query.
                if (hasFocus && getResultyRecyclerView().getVisibility() == View.VISIBLE) {
                    showResult(false);
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                GLog.i(TAG, "afterTextChanged: " + editable.toString());
                ImageButton btnClear = findViewById(R.id.btn_clear_ed);
                // The clear button shows only while there is text.
                btnClear.setVisibility(editable.toString().length() == 0 ? View.INVISIBLE : View.VISIBLE);

                // Any edit hides results that belong to the old query.
                showResult(false);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action does the same as the search button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    GLog.i(TAG, "onEditorAction: " + v.getText().toString());

                    startSearch();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();

                break;
            case R.id.btn_clear_ed:
                // Clearing the text goes through afterTextChanged, which hides the clear button
                // and the results.
                etSearch.setText("");

                break;
            case R.id.btn_clear_history:
            {
                // The history is cleared, shown and saved only when the user confirms.
                Dialog.show(this)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.clear_search_histories_or_not, R.color.white)
                        .setListener(new OnDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                histories.clear();

                                reloadHistory();
                                saveHistories();
                            }
                        });
            }
            break;
            case R.id.btn_search:
                startSearch();

                break;
            case R.id.btn_select_all:
                checkAll();

                break;
        }
    }

    private void setupHistoryRecyclerView() {
        RecyclerView recyclerView = getHistoryRecyclerView();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        HistoryAdapter adapter = new HistoryAdapter(this);
        // A deleted history entry is removed by position and saved at once, not just in onDestroy.
        adapter.setOnItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemDelClick(View view, int position) {
                Utils.hideKeyBoard(SearchActivity.this, etSearch);

                histories.remove(position);
                reloadHistory();
                saveHistories();
            }

            @Override
            public void onItemClick(View view, int position) {
                // Tapping a past query puts it back in the field and runs it.
                etSearch.setText(histories.get(position));
                startSearch();
            }
        });
        recyclerView.setAdapter(adapter);

        // Touching the list hides the keyboard. It returns false so the RecyclerView still handles
        // scrolling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyBoard(SearchActivity.this, etSearch);
                return false;
            }
        });
    }

    private void setupResultRecyclerView() {
        RecyclerView recyclerView = getResultyRecyclerView();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        final ResultAdapter adapter = new ResultAdapter(this);
        // Clicks are handled by type. An artist or album opens a screen that lists its albums or
        // songs, with the object passed as JSON. A song or a movie is broadcast for playback after
        // the app-wide need-go flag is set.
        adapter.setOnItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GLog.i(TAG, "onItemClick: ");
                Object item = adapter.getItem(position);
                if (item instanceof Artist) {
                    Intent intent = new Intent(SearchActivity.this, SearchAlbumsOfArtist.class);
                    intent.putExtra("artist", new Gson().toJson(item));
                    startActivity(intent);
                } else if (item instanceof Album) {
                    Intent intent = new Intent(SearchActivity.this, SearchSongsOfAlbum.class);
                    intent.putExtra("album", new Gson().toJson(item));
                    startActivity(intent);
                } else if (item instanceof Song) {
                    App.getInstance().setNeedGo(true);
                    note("add songs to playlist play", Arrays.asList(item), "songs");
                } else if (item instanceof Movie) {
                    // A movie is sent as a one-element list of File holding only its file path.
                    File file = new File();
                    file.setFile(((Movie) item).getFile());

                    App.getInstance().setNeedGo(true);
                    note("video play", Arrays.asList(file), "files");
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Any waiting view already showing is dismissed first, so only one exists. A textid of zero or
     * less keeps the default title; startSearch passes -1.
     */
    public void showWaiting(int textid) {
        hideWaiting();

        waitingView = WaitingView.show((ViewGroup) getWindow().getDecorView(), this);
        if (textid > 0) {
            waitingView.setTitle(textid);
        }
    }

    public void hideWaiting() {
        // Clearing the field lets this be called again safely, as it is from both search() and
        // onDestroy.
        if (waitingView != null) {
            waitingView.dissmiss();
            waitingView = null;
        }
    }


    /**
     * Reads the activity's searchItems directly, so reloadResult must run after that list is
     * replaced.
     */
    class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private OnRVItemClickListener listener;

        public ResultAdapter(Context context) {
            this.context = context;
        }

        public Object getItem(int position) {
            SearchItem searchItem = searchItems.get(position);
            // A header has no item and is returned as the SearchItem itself; an entry returns its
            // wrapped object.
            return searchItem.item == null ? searchItem : searchItem.item;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);

            // VHolder picks the view type from the object's kind, so headers and each media kind
            // get their own layout.
            return VHolder.getViewType(item);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return VHolder.create(context, parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VHolder.bind(context, holder, getItem(position), position, listener);
        }

        @Override
        public int getItemCount() {
            return searchItems == null ? 0 : searchItems.size();
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Shows histories in its current order, with every row built as text with a delete button.
     */
    class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private OnRVItemClickListener listener;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return VHolder.create(context, parent, Constants.VIEW_TYPE_TEXT_DEL);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The listener sends both the row click and the delete click back to
            // setupHistoryRecyclerView.
            VHolder.bindTextAccessoryHolder(holder, histories.get(position), Constants.VIEW_TYPE_TEXT_DEL, position, null, listener);
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Returns the first checked index at or after from, or -1. Example with assigns [false, true,
     * false, true]: from 0 gives 1, from 2 gives 3, from 4 gives -1.
     */
    private int getSearchIndex(int from) {
        for (int i = from; i < assigns.size(); i++) {
            boolean checked = assigns.get(i);
            if (checked) {
                return i;
            }
        }

        return -1;
    }

    // Sends the request for the next checked category; once none is left, shows the collected results.
    private void search() {
        // The text is read again on each step, so every request in a chain uses the field's
        // current contents.
        final String searthText = etSearch.getText().toString().trim();

        // Starting one past the current index means the first call, made with -1, looks from 0.
        // With all four checked, successive calls give 0, 1, 2, 3 and then -1.
        searchIndex = getSearchIndex(searchIndex + 1);
        GLog.i(TAG, "search: searchIndex = " + searchIndex);

        // No category is left: the results are shown and rebuilt from whatever replies arrived.
        if (searchIndex == -1) {
            hideWaiting();

            showResult(true);

            createSearchItems();
            reloadResult();

            return;
        }

        if (searchIndex == 0) {
            mWsBinder.searchMovies("VideoLibrary.SearchMovies", searthText);
        } else if (searchIndex == 1) {
            mWsBinder.searchAlbums("AudioLibrary.SearchAlbums", searthText);
        } else if (searchIndex == 2) {
            mWsBinder.searchArtists("AudioLibrary.SearchArtists", searthText);
        } else if (searchIndex == 3) {
            mWsBinder.searchSongs("AudioLibrary.SearchSongs", searthText);
        }
    }

    /**
     * A blank query only shows a toast and sends nothing.
     */
    private void startSearch() {
        Utils.hideKeyBoard(this, etSearch);
        etSearch.clearFocus();

        String searthText = etSearch.getText().toString().trim();
        if (searthText.length() > 0) {
            // A repeated query stays where it is in the history and is not moved to the front.
            if (!histories.contains(searthText)) {
                histories.add(0, searthText);

                saveHistories();
                reloadHistory();
            }

            // Reset before search() so the chain starts at the first checked category and no
            // earlier results leak in.
            searchIndex = -1;
            moviesInfo = null;
            artistsInfo = null;
            albumsInfo = null;
            songsInfo = null;

            showWaiting(-1);

            search();

        } else {
            UI.showToast(R.string.search_text_is_empty);
        }
    }

    /**
     * Views and adapters are looked up on each call, not cached in fields.
     */
    private RecyclerView getHistoryRecyclerView() {
        return findViewById(R.id.rv_history);
    }

    private RecyclerView getResultyRecyclerView() {
        return findViewById(R.id.rv_result);
    }

    private HistoryAdapter getHistoryAdapter() {
        return (HistoryAdapter) getHistoryRecyclerView().getAdapter();
    }

    private void reloadHistory() {
        getHistoryAdapter().notifyDataSetChanged();
    }

    private ResultAdapter getResultAdapter() {
        return (ResultAdapter) getResultyRecyclerView().getAdapter();
    }

    /**
     * GONE removes the result list from the layout.
     */
    private void showResult(boolean show) {
        getResultyRecyclerView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private  void reloadResult() {
        getResultAdapter().notifyDataSetChanged();
    }
}
