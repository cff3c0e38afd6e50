/*
 * Shows a music browser as a stack of lists inside one content frame: the first list holds three
 * tiles (recently played, top 100, all songs), and a tapped tile asks the bound WsService for
 * songs, then pushes a song list on top once the reply comes back. Requests go out through the
 * binder set in onServiceConnected. Replies come back as JSON to WsListener, which on the UI
 * thread pushes a new list, replaces the top one, or appends a page, depending on the message id.
 * State is shared through recyclerViews: its last entry is the visible list, and that list's
 * adapter title (null for the home tiles) drives the header, paging and refresh. Library or drive
 * broadcasts re-request the open list, an orientation broadcast rebuilds the home tiles, and plays
 * leave as broadcasts carrying songs as JSON.
 */
package com.gh.housecar.fragments.music.featured;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.bean.rpc.msg.Limits;
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.rpc.music.featured.FeaturedItem;
import com.gh.housecar.bean.rpc.music.song.Song;
import com.gh.housecar.bean.rpc.music.song.SongsInfo;
import com.gh.housecar.data.Constants;
import com.gh.housecar.fragments.BaseFragment;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.UI;
import com.gh.housecar.view.AutoLoadRecyleView;
import com.gh.housecar.view.viewHolder.VHolder;
import com.gh.housecar.view.waiting.WaitingView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Set-up is split across the lifecycle: onCreate makes the lists, registers the receiver and
 * starts binding; onCreateView builds the views once; onDestroy undoes the receiver, the binding
 * and the waiting view.
 */
public class FeaturedsFragment extends BaseFragment {

    private static final String TAG = "FeaturedFragment";

    /**
     * Null until onServiceConnected runs, since binding completes asynchronously; every request
     * method calls through it.
     */
    private WsService.WsBinder mWsBinder;
    /**
     * Backing list of the home adapter; setHomeRv hands this same list to each new home adapter,
     * and getFeaturedItems or getFeaturedItemsLand clear and refill it in place.
     */
    private ArrayList<FeaturedItem> featuredItems;
    /**
     * Stack of lists in layout_content: index 0 is the home tile list and the last entry is the
     * one shown, while entries below it were set GONE when the next list was pushed.
     */
    private ArrayList<AutoLoadRecyleView> recyclerViews;
    /**
     * Inflated once and kept, so a later onCreateView returns the same tree with its list stack
     * instead of rebuilding it.
     */
    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.i(TAG, "onCreate: " + this);

        // The lists must exist before the receiver is registered, because a broadcast can reach
        // libUpdate, which reads recyclerViews.
        initDatas();

        addReceiver();

        bindWsService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLog.i(TAG, "onCreateView: " + this);
        // initUI runs only with the first inflation, so the click listeners and the home list are
        // set up once.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_music_category, container, false);
            initUI();
        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        GLog.i(TAG, "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        GLog.i(TAG, "onStop: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLog.i(TAG,"onDestroy: ");

        // Receiver and binding both live on the application context, which outlives this fragment,
        // so they are undone here by hand.
        removeReceiver();

        unbindWsService();

        // Dismisses any overlay still waiting for a reply.
        hideWaiting();
    }

    @Override
    public boolean back() {
        if (recyclerViews == null) return true;
        if (recyclerViews.size() > 1) {
            backClick();
            return false;
        }
        return true;
    }

    private void initDatas() {
        featuredItems = new ArrayList<>();
        recyclerViews = new ArrayList<>();
    }

    private void reInit() {
        GLog.i(TAG,"reInit: ");
        int count = recyclerViews.size();
        for (int i = 0; i < count - 1; i++ ) {
            removeRecyclerView();
        }
        showTitle();
    }

    /**
     * Portrait home: each of the three entries becomes a header item with text and image -1, then
     * an image item with text -1, so index 0 is the recently played header, 1 its tile, and so on
     * up to 5, the all songs tile.
     */
    private void getFeaturedItems() {
        featuredItems.clear();
        int[] txts = {R.string.recently_played, R.string.top100_played, R.string.all_songs};
        int[] imgs = {R.drawable.recently_songs, R.drawable.top100_songs, R.drawable.all_songs};
        for (int i = 0; i < txts.length; i++) {
            FeaturedItem headerItem = new FeaturedItem(txts[i], Constants.VIEW_TYPE_FEATURED_GROUP_HEADER, -1);
            featuredItems.add(headerItem);

            FeaturedItem imgItem = new FeaturedItem(-1, Constants.VIEW_TYPE_FEATURED_GROUP_FEATURED, imgs[i]);
            featuredItems.add(imgItem);
        }
    }

    /**
     * Landscape home: one item per entry carrying both text and image, three in all, laid out side
     * by side by the horizontal manager that setHomeRv picks in landscape.
     */
    private void getFeaturedItemsLand() {
        featuredItems.clear();
        int[] txts = {R.string.recently_played, R.string.top100_played, R.string.all_songs};
        int[] imgs = {R.drawable.land_recently_songs, R.drawable.land_top100_songs, R.drawable.land_all_songs};
        for (int i = 0; i < txts.length; i++) {
            FeaturedItem imgItem = new FeaturedItem(txts[i], Constants.VIEW_TYPE_FEATURED_LAND, imgs[i]);
            featuredItems.add(imgItem);
        }
    }

    /**
     * Broadcasts the songs with the given note string as the action and the list serialised by
     * Gson under the "songs" extra; callers pass either the whole open list or a one-element list.
     */
    private void note(String note, List songs) {
        Intent intent = new Intent(note);

        Gson gson = new Gson();
        String filesString = gson.toJson(songs);
        intent.putExtra("songs", filesString);

        getContext().sendBroadcast(intent);
    }

    /**
     * Library update and drive add or remove broadcasts refresh the open list, while the
     * orientation broadcast rebuilds the home tiles (see Reciver).
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("app lib update");
        filter.addAction("screen orientation changed");
        filter.addAction("udisk added");
        filter.addAction("udisk removed");

        App.getAppContext().registerReceiver(reciver, filter);
    }

    private void removeReceiver() {
        App.getAppContext().unregisterReceiver(reciver);
    }

    /**
     * With a null ID it asks for the first page, 0 to ONCE_PULL. With the more ID it continues
     * from the top adapter's limits: end 100 of total 250 asks for 100 to 100 + ONCE_PULL, while
     * end 250 of 250 only toasts no_more and sends nothing. That more ID is the msg.id that
     * WsListener treats as a page to append.
     */
    private void getAllSongs(String ID) {
        int start = 0;
        int end = Constants.ONCE_PULL;
        // more
        if (ID != null && ID.equals("AudioLibrary.GetMoreSongs")) {
            if (getAdapter().getLimits().getEnd() >= getAdapter().getLimits().getTotal()) {
                UI.showToast(R.string.no_more);
                return;
            }
            start = getAdapter().getLimits().getEnd();
            end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL;
        }

        // Only a next page gets the loading_more caption; -1 keeps the default caption because
        // showWaiting ignores ids not above 0.
        int textid = -1;
        if (ID != null && ID.equals("AudioLibrary.GetMoreSongs")) {
            textid = R.string.loading_more;
        }
        showWaiting(textid);
        mWsBinder.getSongs(ID, start, end);
    }

    /**
     * Same paging as getAllSongs, for the recently played list and with its own more ID.
     */
    private void getRecentlySongs(String ID) {
        int start = 0;
        int end = Constants.ONCE_PULL;
        // more
        if (ID != null && ID.equals("AudioLibrary.GetMoreRecentlyPlayedSongs")) {
            if (getAdapter().getLimits().getEnd() >= getAdapter().getLimits().getTotal()) {
                UI.showToast(R.string.no_more);
                return;
            }
            start = getAdapter().getLimits().getEnd();
            end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL;
        }

        int textid = -1;
        if (ID != null && ID.equals("AudioLibrary.GetMoreRecentlyPlayedSongs")) {
            textid = R.string.loading_more;
        }
        showWaiting(textid);
        mWsBinder.getRecentlySongs(ID, start, end);
    }

    /**
     * One unpaged request with no ID, and no overlay of its own; a caller that wants the overlay
     * shows it first, as the tile click does.
     */
    private void getTop100Songs() {
        mWsBinder.getTop100Songs(null);
    }

    /**
     * Called from a song list's onLoad. It picks the paged request by comparing the top adapter's
     * title with the string resources, so the top 100 list and the home list (null title) send
     * nothing.
     */
    private void loadMore() {
        String title = getAdapter().getTitle();

        if (TextUtils.isEmpty(title)) return;

        if (title.equals(getString(R.string.all_songs))) {
            getAllSongs("AudioLibrary.GetMoreSongs");
        } else if (title.equals(getString(R.string.recently_played))) {
            getRecentlySongs("AudioLibrary.GetMoreRecentlyPlayedSongs");
        }
    }

    private void bindWsService() {
        Intent wsIntent = new Intent(App.getAppContext(), WsService.class);
        App.getAppContext().bindService(wsIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The listener is removed before unbinding so replies stop reaching this fragment; mWsBinder
     * is still null if the service never connected.
     */
    private void unbindWsService() {
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }
        if (connection != null) {
            App.getAppContext().unbindService(connection);
        }
    }

    /**
     * Re-requests the first page of whichever song list is on top, chosen by its title; on the
     * home list the title is null and nothing is sent. Because two or more lists are stacked, the
     * reply then replaces the open list's items in place.
     */
    private void libUpdate() {
        if (getAdapter() == null || getAdapter().getTitle() == null) return;
        if (getAdapter().getTitle().equals(getString(R.string.all_songs))) {
            getAllSongs(null);
        } else if (getAdapter().getTitle().equals(getString(R.string.top100_played))) {
            getTop100Songs();
        } else if (getAdapter().getTitle().equals(getString(R.string.recently_played))) {
            getRecentlySongs(null);
        }
    }

    /**
     * Shared by the header's left button and back(): pops the top list, shows the one under it,
     * then updates the header for that one.
     */
    private void backClick() {
        removeRecyclerView();
        showTitle();
    }

    private void initUI() {
        ImageButton btnLeft = v.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backClick();
            }
        });

        Button rightBtn = v.findViewById(R.id.btn_play_all);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getInstance().setNeedGo(true);
                // On a song list these are the songs loaded so far into that list, not only the
                // visible rows.
                ArrayList<Song> songs = getAdapter().getItems();
                note("add songs to playlist play", songs);
            }
        });

        // The home list must be on the stack before showTitle, which reads the top adapter's
        // title.
        addFeaturedRv();
        showTitle();
    }

    /**
     * Top of the stack, or null when it is empty; this is the list on screen.
     */
    private RecyclerView getRecyclerView() {
        if (recyclerViews.size() <= 0) return null;
        return recyclerViews.get(recyclerViews.size() - 1);
    }

    private AutoLoadRecyleView getHomeRecyclerView() {
        if (recyclerViews.size() <= 0) return null;
        return recyclerViews.get(0);
    }

    /**
     * The first call creates a full-size AutoLoadRecyleView in layout_content. Later calls, from
     * the orientation broadcast, reuse index 0 and only replace its layout manager, items and
     * adapter, so stacked song lists stay. Landscape lays the tiles out horizontally, portrait
     * vertically. Nothing is pushed here; addFeaturedRv does that once.
     */
    private AutoLoadRecyleView setHomeRv() {
        AutoLoadRecyleView recyclerView = getHomeRecyclerView();
        if (recyclerView == null) {
            recyclerView = new AutoLoadRecyleView(getContext());
            FrameLayout layoutContent = v.findViewById(R.id.layout_content);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layoutContent.addView(recyclerView);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(getMainActivity().isLandScape() ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        if (getMainActivity().isLandScape()) {
            getFeaturedItemsLand();
        } else {
            getFeaturedItems();
        }
        // The null title marks this adapter as home for showTitle, back(), loadMore and libUpdate.
        FeaturedsAdapter adapter = new FeaturedsAdapter(getContext(), featuredItems, null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener());
        return recyclerView;
    }

    private void addFeaturedRv() {
        recyclerViews.add(setHomeRv());
    }

    /**
     * Pushes a vertical song list on top; callers hide the previous top first. A null title
     * returns before anything is added, so the old top stays current. Each pushed list gets onLoad
     * wired to loadMore, which the home list does not.
     */
    private void addRecyclerView(ArrayList items, String title) {
        if (title == null) return;
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);

        AutoLoadRecyleView recyclerView = new AutoLoadRecyleView(getContext());
        recyclerView.setOnLoadListener(new AutoLoadRecyleView.OnLoadListener() {
            @Override
            public void onLoad() {
                GLog.i(TAG, "onLoad: ");
                loadMore();

            }
        });
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContent.addView(recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        FeaturedsAdapter adapter = new FeaturedsAdapter(getContext(), items, title);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener());
        recyclerViews.add(recyclerView);

    }

    /**
     * Removes the top list from both the frame and the stack, then makes the new top visible
     * again, undoing the GONE set when the removed list was pushed.
     */
    private void removeRecyclerView() {
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);
        RecyclerView curRv = getRecyclerView();
        layoutContent.removeView(curRv);
        recyclerViews.remove(curRv);

        RecyclerView prevRv = getRecyclerView();
        if (prevRv != null) {
            prevRv.setVisibility(View.VISIBLE);
        }
    }

    private void showHeader(boolean isShow) {
        ViewGroup header = v.findViewById(R.id.layout_header);
        header.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Header and play-all button show only for a song list (non-null title), while the category
     * bar and pager swipe are enabled only on the home list. It runs after each push or pop so
     * these follow the new top.
     */
    private void showTitle() {
        String title = getAdapter().getTitle();
        TextView textView = v.findViewById(R.id.tv_title);
        textView.setText(title);
        showHeader(title != null);
        v.findViewById(R.id.btn_play_all).setVisibility(title != null ? View.VISIBLE : View.GONE);
        showCategoryBar(title == null);
        enableScrollViewPager(title==null);
    }

    private WaitingView waitingView;

    /**
     * Any previous overlay is dismissed first, so waitingView holds at most one; a textid of -1 or
     * 0 keeps the default caption.
     */
    public void showWaiting(int textid) {
        hideWaiting();
        waitingView = WaitingView.show((ViewGroup) v, getContext());
        if (textid > 0) {
            waitingView.setTitle(textid);
        }
    }


    public void hideWaiting() {
        if (waitingView != null) {
            waitingView.dissmiss();
            waitingView = null;
        }
    }

    /**
     * Adapter of the visible list, cast to FeaturedsAdapter because every list here is given one;
     * null with an empty stack.
     */
    private FeaturedsAdapter getAdapter() {
        if (getRecyclerView() == null) return null;
        return (FeaturedsAdapter) getRecyclerView().getAdapter();
    }

    private void reload() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * One adapter type serves both the home tiles and the song lists: items hold FeaturedItem or
     * Song objects, and VHolder picks the view type, creates and binds each one, and counts the
     * list. title is null for home, and limits holds the paging window from the last reply.
     */
    public class FeaturedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private OnRVItemClickListener listener;

        private Context context;

        private ArrayList items;

        private String title;

        private Limits limits;

        public void setLimits(Limits limits) {
            this.limits = limits;
        }

        public Limits getLimits() {
            return limits;
        }

        public FeaturedsAdapter(Context context, ArrayList items, String title) {
            this.context = context;
            this.items = items;
            this.title = title;
        }

        /**
         * Appends in place to the held list for a next page, whereas setItems swaps the reference
         * for a fresh first page.
         */
        public void addItems(ArrayList items) {
            this.items.addAll(items);
        }

        public void setItems(ArrayList items) {
            this.items = items;
        }

        public ArrayList getItems() {
            return items;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() { return title; }

        @Override
        public int getItemViewType(int position) {
            return VHolder.getViewType(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return VHolder.create(context, parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VHolder.bind(context, holder, items.get(position), position, listener);
        }

        @Override
        public int getItemCount() {
            return VHolder.getCount(items);
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }


    /**
     * Resolves the tapped position against the top adapter's items, so one listener type serves
     * the home list and every song list alike.
     */
    private class ItemClickListener extends OnRVItemClickListener {

        @Override
        public void onItemClick(View view, int position) {

            GLog.i(TAG,"onItemClick: " + position);
            final Object item = getAdapter().getItems().get(position);

            // A song tap plays just that song, sent as a one-element list.
            if (item instanceof Song) {
                App.getInstance().setNeedGo(true);
                note("add songs to playlist play", Arrays.asList(item));
            } else if (item instanceof FeaturedItem) {
                FeaturedItem featuredItem = (FeaturedItem) item;

                // Pager swipe is turned off as soon as a tile is tapped. showTitle sets it again
                // from the title once the reply arrives. A header item (image -1) asks for nothing
                // and keeps it.
                if (featuredItem.getImg() != -1) enableScrollViewPager(false);
                // Tiles are told apart by image resource, matching both the portrait and the
                // landscape drawables; header items carry image -1 and match no branch.
                if (featuredItem.getImg() == R.drawable.recently_songs || featuredItem.getImg() == R.drawable.land_recently_songs) {
                    getRecentlySongs(null);
                } else if (featuredItem.getImg() == R.drawable.top100_songs || featuredItem.getImg() == R.drawable.land_top100_songs) {
                    // getTop100Songs shows no overlay of its own, unlike the other two requests,
                    // so it is shown here.
                    showWaiting(-1);
                    getTop100Songs();
                } else if (featuredItem.getImg() == R.drawable.all_songs || featuredItem.getImg() == R.drawable.land_all_songs) {
                    getAllSongs(null);
                }
            }

        }

        @Override
        public void onMoreClick(View view, int position) {
            GLog.i(TAG,"onMoreClick: " + position);
        }
    }

    /**
     * A single instance, so the object added in onServiceConnected is the same one removed in
     * unbindWsService.
     */
    private WsListener wsListener = new WsListener();
    /**
     * Receives each WebSocket message while registered and branches on msg.id; ids with no branch
     * are ignored.
     */
    private class WsListener extends WsServiceListener {

        @Override
        public void onMessage(String message) {
            // Parsing happens on whichever thread delivers the message; only the view changes are
            // posted to the UI thread.
            Gson gson = new Gson();
            Msg msg = gson.fromJson(message, Msg.class);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msg.id == null) return;

                    if (msg.id.equals("Player.GetPlayTime")) {

                    } else if (msg.id.equals("AudioLibrary.GetSongs")) {
                        hideWaiting();
                        SongsInfo info = SongsInfo.fromJson(msg.result);

                        // When only the home list is stacked, hide it, push an all songs list and
                        // store the limits (an empty Limits when the reply fails validation) for
                        // paging. Otherwise the reply, such as one sent by libUpdate, replaces the
                        // top list's items and limits in place without a push.
                        if (recyclerViews.size() < 2) {
                            getRecyclerView().setVisibility(View.GONE);
                            addRecyclerView(SongsInfo.isValid(info) ? info.getSongs() : null, getString(R.string.all_songs));

                            getAdapter().setLimits(SongsInfo.isValid(info) ? info.getLimits() : new Limits());

                            showTitle();
                        } else {
                            FeaturedsAdapter adapter = (FeaturedsAdapter) getRecyclerView().getAdapter();
                            adapter.setItems(SongsInfo.isValid(info) ? info.getSongs() : null);
                            getAdapter().setLimits(SongsInfo.isValid(info) ? info.getLimits() : new Limits());

                            adapter.notifyDataSetChanged();
                        }
                    } else if (msg.id.equals("AudioLibrary.GetMoreSongs")) {
                        hideWaiting();

                        SongsInfo info = SongsInfo.fromJson(msg.result);
                        // A "more" reply that fails validation, or that comes after its list was
                        // closed, leaves both the items and the limits as they were.
                        if (!SongsInfo.isValid(info) || !getString(R.string.all_songs).equals(getAdapter().getTitle())) return;

                        // A valid next page is appended, and its limits replace the old ones,
                        // moving end forward for the next loadMore.
                        getAdapter().addItems(info.getSongs());
                        getAdapter().setLimits(info.getLimits());

                        reload();
                    } else if (msg.id.equals("AudioLibrary.GetTop100Songs")) {
                        hideWaiting();
                        SongsInfo info = SongsInfo.fromJson(msg.result);

                        // Same push-or-replace as the all songs reply, under the top 100 title.
                        if (recyclerViews.size() < 2) {
                            getRecyclerView().setVisibility(View.GONE);
                            addRecyclerView(SongsInfo.isValid(info) ? info.getSongs() : null, getString(R.string.top100_played));

                            showTitle();
                        } else {
                            FeaturedsAdapter adapter = (FeaturedsAdapter) getRecyclerView().getAdapter();
                            adapter.setItems(SongsInfo.isValid(info) ? info.getSongs() : null);

                            getAdapter().setLimits(SongsInfo.isValid(info) ? info.getLimits() : new Limits());

                            adapter.notifyDataSetChanged();
                        }
                    } else if (msg.id.equals("AudioLibrary.GetRecentlyPlayedSongs")) {
                        hideWaiting();

                        SongsInfo info = SongsInfo.fromJson(msg.result);

                        // Same push-or-replace, under the recently played title, with limits kept
                        // for paging.
                        if (recyclerViews.size() < 2) {
                            getRecyclerView().setVisibility(View.GONE);
                            addRecyclerView(SongsInfo.isValid(info) ? info.getSongs() : null, getString(R.string.recently_played));

                            getAdapter().setLimits(SongsInfo.isValid(info) ? info.getLimits() : new Limits());

                            showTitle();
                        } else {
                            FeaturedsAdapter adapter = (FeaturedsAdapter) getRecyclerView().getAdapter();
                            adapter.setItems(SongsInfo.isValid(info) ? info.getSongs() : null);
                            getAdapter().setLimits(SongsInfo.isValid(info) ? info.getLimits() : new Limits());

                            adapter.notifyDataSetChanged();
                        }
                    } else if (msg.id.equals("AudioLibrary.GetMoreRecentlyPlayedSongs")) {
                        hideWaiting();
                        SongsInfo info = SongsInfo.fromJson(msg.result);
                        // Ignored when invalid or when the top list is no longer recently played,
                        // as with the all songs page above.
                        if (!SongsInfo.isValid(info) || !getString(R.string.recently_played).equals(getAdapter().getTitle())) return;

                        getAdapter().addItems(info.getSongs());
                        getAdapter().setLimits(info.getLimits());

                        reload();
                    }
                }
            });
        }
    }

    /**
     * Stores the binder and registers wsListener, after which replies start to arrive.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            mWsBinder.addListener(wsListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

    };

    private Reciver reciver = new Reciver();

    /**
     * Registered on the application context from onCreate to onDestroy. Library and drive changes
     * refresh the open song list through libUpdate, while an orientation change rebuilds only the
     * home tiles through setHomeRv and leaves stacked song lists as they are.
     */
    class Reciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            GLog.i(TAG,"onReceive: " + action);

            if (action.equals("app lib update") || action.equals("udisk added") || action.equals("udisk removed")) {
                libUpdate();
            } else if (action.equals("screen orientation changed")) {
                setHomeRv();
            }
        }
    }
}
