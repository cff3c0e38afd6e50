/*
 * Shows the video library's recently added movies as a paged grid, fed by a WebSocket service.
 * Creating the fragment binds the service, and once connected it requests the first page. Replies
 * reach WsListener, which builds the first grid or refills it, and appends later pages that the
 * grid's auto-load callback asks for. Paging state lives in the top adapter's Limits. Broadcasts
 * about library changes trigger a full reload, and a change of screen orientation resets the
 * column count. Tapping a movie sends a play broadcast carrying its file.
 */
package com.gh.housecar.fragments.video.recently;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.bean.rpc.msg.Limits;
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.rpc.music.File.File;
import com.gh.housecar.bean.rpc.video.Movie;
import com.gh.housecar.bean.rpc.video.MoviesInfo;
import com.gh.housecar.data.Constants;
import com.gh.housecar.fragments.BaseFragment;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.Display;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.UI;
import com.gh.housecar.view.AutoLoadRecyleView;
import com.gh.housecar.view.viewHolder.VHolder;
import com.gh.housecar.view.waiting.WaitingView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentlyFragment extends BaseFragment {
    /**
     * Root view, inflated once and kept, so onCreateView hands back the same tree and initUI wires
     * the back button only once.
     */
    private View        v;
    private static final String TAG = "DiskFragment";
    private WsService.WsBinder mWsBinder;
    /**
     * Registered on the application context in onCreate and unregistered in onDestroy; each
     * registration needs exactly one unregister, or Android throws on the second unregister.
     */
    private Reciver reciver = new Reciver();
    private WaitingView waitingView;
    /**
     * Used as a stack of grids: the last element is the visible grid, and getRecyclerView and
     * getAdapter both read it.
     */
    private ArrayList<AutoLoadRecyleView> recyclerViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.i(TAG, "onCreate: ");
        // Must run before bindWsService, because service replies handled in WsListener read
        // recyclerViews.
        initDatas();
        bindWsService();
        addReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLog.i(TAG, "onCreateView: ");
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_video_category, container, false);
            initUI();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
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
        GLog.i(TAG, "onDestroy: ");
        // Removing the listener before unbinding stops replies from reaching a fragment that is
        // being destroyed.
        unbindWsService();
        removeReceiver();
        hideWaiting();
    }

    private class WsListener extends WsServiceListener {
        @Override
        public void onOpen() {

        }

        @Override
        public void onMessage(final String message) {
            // The message is parsed and applied on the UI thread, because every branch touches
            // views or adapters.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Msg msg = Msg.fromJson(message);
                    // Replies are matched by their id, which echoes the ID string that
                    // getRecentlyAddedMovies sends, so messages without an id are dropped.
                    if (msg == null || msg.id == null) {
                        return;
                    }
                    if (msg.id.equals("VideoLibrary.GetRecentlyAddedMovies")) {
                        hideWaiting();
                        MoviesInfo info = MoviesInfo.fromJson(msg.result);
                        // The first reply creates the grid. Later full reloads, such as libUpdate,
                        // instead replace the bottom grid's items and reset its limits.
                        if (recyclerViews.size() < 1) {
                            addRecyclerView(MoviesInfo.isValid(info) ? info.getMovies() : null);
                            // An invalid reply still produces a grid, holding null items and a
                            // fresh Limits.
                            getAdapter().setLimits(MoviesInfo.isValid(info) ? info.getLimits() : new Limits());
                            showTitle();
                        }else {
                            VideosAdapter adapter = (VideosAdapter) recyclerViews.get(0).getAdapter();
                            adapter.setItems(MoviesInfo.isValid(info) ? info.getMovies() : null);
                            getAdapter().setLimits(MoviesInfo.isValid(info) ? info.getLimits() : new Limits());
                            adapter.notifyDataSetChanged();
                        }
                    }else if (msg.id.equals("VideoLibrary.GetMoreRecentlyAddedMovies")) {
                        hideWaiting();
                        MoviesInfo info = MoviesInfo.fromJson(msg.result);
                        // The waiting overlay is already hidden, so an invalid page just ends the
                        // load without changing the list.
                        if (!MoviesInfo.isValid(info)) {
                            return;
                        }
                        // New movies are appended to the existing list, and the limits move
                        // forward to this page's end.
                        getAdapter().addItems(info.getMovies());
                        getAdapter().setLimits(info.getLimits());
                        reload();
                    }
                }
            });
        }
    }
    private WsListener wsListener = new WsListener();

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            // The listener is registered before the first request so that its reply is not missed;
            // a null ID selects the first-page request.
            mWsBinder.addListener(wsListener);
            getRecentlyAddedMovies(null);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public boolean back() {
        // Returning false means the back press was handled by popping a grid, while true lets the
        // caller handle it.
        if (recyclerViews != null && recyclerViews.size()>1) {
            backClick();
            return false;
        }
        return true;
    }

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
    }

    public void showWaiting(int textid) {
        // Any existing overlay is dismissed first, so at most one is shown; a non-positive textid
        // keeps the overlay's default title.
        hideWaiting();
        waitingView = WaitingView.show((ViewGroup)v, getContext());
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

    private void showHeader(boolean isShow) {
        ViewGroup header = v.findViewById(R.id.layout_header);
        header.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showTitle() {
        String title = getAdapter().getTitle();
        Log.d(TAG, "showTitle: " + title);
        TextView textView = v.findViewById(R.id.tv_title);
        textView.setText(title);
        // A null title hides the header and shows the category bar with pager scrolling enabled.
        // VideosAdapter.getTitle always returns null, so this grid always runs in that mode.
        showHeader(title != null);
        showCategoryBar(title == null);
        enableScrollViewPager(title == null);
    }

    private RecyclerView getRecyclerView() {
        if (recyclerViews.size() <= 0) {
            return null;
        }
        // Returns the top of the stack, or null before the first reply has built a grid.
        return recyclerViews.get(recyclerViews.size() - 1);
    }

    // In landscape, one column per 200dp of width beside the volume view, at least 3.
    private int getSpanCount() {
        if (!getMainActivity().isLandScape()) {
            // Portrait always uses a fixed two columns.
            return 2;
        }
        int w = (int) Display.getWidthDps(getContext());
        int leftVolumeViewW = (int)getResources().getDimension(R.dimen.left_volume_view_w);
        // The volume view's width is a dimension in pixels, converted to dp before subtracting.
        // For example, with w = 1000 and a volume view of 100 dp, (1000 - 100) / 200 = 4 columns,
        // while w = 600 gives 2, which is then raised to 3.
        int spanCount = (w-Display.px2Dp(getContext(),leftVolumeViewW))/200;
        Log.d(TAG, "getSpanCount: w = " + w + ", leftVolueViewW = " + leftVolumeViewW +
                    ", spanCount = " + spanCount);
        if (spanCount < 3) {
            spanCount = 3;
        }
        return spanCount;
    }

    private void addRecyclerView(ArrayList items) {
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);
        AutoLoadRecyleView recyclerView = new AutoLoadRecyleView(getContext());
        recyclerView.setOnLoadListener(new AutoLoadRecyleView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Scrolling to the end asks for the next page, but only once an adapter exists to
                // hold its limits.
                if (getAdapter() == null) {
                    return;
                }
                getRecentlyAddedMovies("VideoLibrary.GetMoreRecentlyAddedMovies");
            }
        });
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContent.addView(recyclerView);
        // The column count is fixed at creation and changed later only by the orientation
        // broadcast.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getSpanCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        VideosAdapter adapter = new VideosAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener());
        // Pushed after being attached, so from here it is the grid that getAdapter returns.
        recyclerViews.add(recyclerView);
    }

    private void removeRecyclerView() {
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);
        RecyclerView curRv = getRecyclerView();
        // Pops the top grid and shows the one beneath it, if any.
        layoutContent.removeView(curRv);
        recyclerViews.remove(curRv);
        RecyclerView prevRv = getRecyclerView();
        if (prevRv != null) {
            prevRv.setVisibility(View.VISIBLE);
        }
    }

    private void note(String note, List files) {
        // The action string names the command; the files travel as Gson JSON under the extra
        // "files".
        Intent intent = new Intent(note);
        Gson gson = new Gson();
        String filesString =  gson.toJson(files);
        intent.putExtra("files", filesString);
        getContext().sendBroadcast(intent);
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("udisk added");
        filter.addAction("udisk removed");
        filter.addAction("app lib update");
        filter.addAction("screen orientation changed");
        App.getAppContext().registerReceiver(reciver, filter);
    }

    private void removeReceiver() {
        App.getAppContext().unregisterReceiver(reciver);
    }

    private class ItemClickListener extends OnRVItemClickListener {
        @Override
        public void onMoreClick(View v, int position) {
            GLog.i(TAG, "onMoreClick: " + position);
        }

        @Override
        public void onItemClick(View v, int position) {
            GLog.i(TAG, "onItemClick: " + position);
            Movie movie =(Movie) getAdapter().getItems().get(position);
            // Only the movie's file path is copied into a File, which is sent as a one-element
            // list with the "video play" action.
            App.getInstance().setNeedGo(true);
            File file = new File();
            file.setFile(movie.getFile());
            note("video play", Arrays.asList(file));
        }
    }

    class Reciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any of the three library actions re-requests the first page. An orientation change
            // recomputes the columns of the current grid and rebinds it.
            if (action.equals("udisk added") ||
                    action.equals("udisk removed") ||
                    action.equals("app lib update")) {
                libUpdate();
            }else if (action.equals("screen orientation changed")) {
                // Before the first grid exists there is nothing to resize.
                if (getRecyclerView() != null) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) getRecyclerView().getLayoutManager();
                    gridLayoutManager.setSpanCount(getSpanCount());
                    reload();
                }
            }
        }
    }

    private void initDatas() {
        recyclerViews = new ArrayList<>();
    }

    private void libUpdate() {
        // Before the service is connected there is nothing to reload; the connection loads the
        // first page.
        if (mWsBinder == null) {
            return;
        }
        getRecentlyAddedMovies(null);
    }

    /**
     * A null ID means a first-page request for the range 0 to ONCE_PULL. "More" requests continue
     * from the current end: with end 40 and total 100 they ask for 40 to 40 + ONCE_PULL.
     */
    private void getRecentlyAddedMovies(String ID) {
        int start = 0;
        int end   = Constants.ONCE_PULL;
        if (ID == null) {
            ID = "VideoLibrary.GetRecentlyAddedMovies";
        }
        if (ID.equals("VideoLibrary.GetMoreRecentlyAddedMovies")) {
            // When everything is already loaded, for example end 100 and total 100, a toast is
            // shown and no request is sent, so no overlay appears.
            if (getAdapter().getLimits().getEnd() >= getAdapter().getLimits().getTotal()) {
                UI.showToast(R.string.no_more);
                return;
            }
            start = getAdapter().getLimits().getEnd();
            end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL;
        }
        // The value -1 keeps the overlay's default title; only "more" requests label it with the
        // loading-more text.
        int textid = -1;
        if (ID.equals("VideoLibrary.GetMoreRecentlyAddedMovies")) {
            textid = R.string.loading_more;
        }
        showWaiting(textid);
        // Depends on mWsBinder being set, which happens in onServiceConnected; libUpdate checks
        // it, and the load listener only fires on a grid built from a reply.
        mWsBinder.getRecentlyAddedMovies(ID, start, end);
    }


    private void bindWsService() {
        Intent wsIntent = new Intent(getContext(), WsService.class);
        App.getAppContext().bindService(wsIntent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }
        if (connection != null) {
            App.getAppContext().unbindService(connection);
        }
    }

    /**
     * Backs one grid and also stores that grid's paging Limits, so paging state lives with the
     * adapter.
     */
    public class VideosAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context                 context;
        private ArrayList               items;
        private OnRVItemClickListener   listener;
        /**
         * Paging cursor: getEnd is where the next page starts and getTotal is the library's count,
         * both taken from the latest reply.
         */
        private Limits                          limits;

        public void setItems(ArrayList items) {
            this.items = items;
        }

        public String getTitle() {
            return null;
        }

        public void setLimits(Limits limits) {
            this.limits = limits;
        }

        public Limits getLimits() {
            return limits;
        }

        public void addItems(ArrayList items) {
            // Appends to the list it was given, so it needs a non-null list from the first reply.
            this.items.addAll(items);
        }
        public ArrayList getItems() {
            return items;
        }
        public VideosAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Every cell uses the movie-grid layout, so getItemViewType ignores position.
         */
        public static final int VIEW_TYPE = Constants.VIEW_TYPE_MOVIE_GRID;
        public int getViewType() {
            return VIEW_TYPE;
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return VHolder.create(context,parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Takes the column count from the top grid's layout manager and passes it, with the
            // orientation, to the shared grid binder.
            GridLayoutManager gridLayoutManager = (GridLayoutManager)getRecyclerView().getLayoutManager();
            VHolder.bindMovieGrid(context, holder, items.get(position), position, listener,
                        gridLayoutManager.getSpanCount(), getMainActivity().isLandScape());
        }

        @Override
        public int getItemCount() {
            return VHolder.getCount(items);
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    private VideosAdapter getAdapter() {
        // Returns null when no grid exists; the reply paths that dereference it run only after a
        // grid has been added.
        if (getRecyclerView() == null) {
            return null;
        }
        return (VideosAdapter) getRecyclerView().getAdapter();
    }

    private void reload() {
        // Rebinds every cell of the top grid, which also picks up a changed span count.
        getAdapter().notifyDataSetChanged();
    }
}
