/*
 * Shows the movie play history as a paged grid, loaded through a bound WebSocket service and
 * refreshed by app broadcasts. onCreate prepares the grid stack, binds WsService and registers a
 * receiver. Once the service connects, the listener is attached and the first page is requested.
 * Replies come back through WsListener and are matched by message id: the first reply builds the
 * grid, later first-page replies replace its items, and "more" replies append to it. The receiver
 * re-requests the first page on library changes and recomputes columns on rotation.
 */
package com.gh.housecar.fragments.video.history;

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

public class HistoryFragment extends BaseFragment {

    private static final String TAG = "HistoryFragment";

    /**
     * Root view is kept across view recreation, so onCreateView inflates the layout and wires the
     * back button only once.
     */
    private View v;
    /**
     * Used as a stack of grids: getRecyclerView and getAdapter read the last entry, and
     * removeRecyclerView pops it.
     */
    private ArrayList<AutoLoadRecyleView> recyclerViews;
    private WaitingView waitingView;
    /**
     * Stays null until onServiceConnected; libUpdate and unbindWsService check it before use.
     */
    private WsService.WsBinder mWsBinder;
    /**
     * Registered on the application context in onCreate and unregistered there again in onDestroy.
     */
    private Reciver reciver = new Reciver();
    private WsListener wsListener = new WsListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.i(TAG, "onCreate: ");
        // Must run before bindWsService, because the connection callback and the receiver read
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
        // Removes the WebSocket listener before unbinding, so no later reply reaches this
        // fragment's views.
        unbindWsService();
        removeReceiver();
        hideWaiting();
    }

    @Override
    public boolean back() {
        // Returns true when the stack holds at most one grid, leaving the fragment nothing of its
        // own to undo. Otherwise it pops the top grid and returns false.
        if (recyclerViews == null || recyclerViews.size() <= 1) {
            return true;
        }
        backClick();
        return false;
    }

    private void backClick() {
        // The pop happens first so that showTitle reads the title from the grid that is now on
        // top.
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

        // Any earlier overlay is dismissed first so that only one waiting view is attached to the
        // root. A textid of zero or less keeps the overlay's default title.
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

    private void showHeader(boolean isShow) {
        final ViewGroup header = v.findViewById(R.id.layout_header);
        header.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showTitle() {
        // VideosAdapter.getTitle returns null, so the header is hidden and the category bar and
        // pager scrolling are enabled.
        final String title = getAdapter().getTitle();
        Log.d(TAG, "showTitle: " + title);

        TextView textView = v.findViewById(R.id.tv_title);
        textView.setText(title);

        showHeader(title != null);
        showCategoryBar(title == null);
        enableScrollViewPager(title == null);
    }

    private VideosAdapter getAdapter() {
        if (getRecyclerView() == null) return null;
        return (VideosAdapter) getRecyclerView().getAdapter();
    }

    private RecyclerView getRecyclerView() {
        if (recyclerViews.size() <= 0) return null;
        return recyclerViews.get(recyclerViews.size() - 1);
    }

    private void reload() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Portrait uses 2 columns. Landscape divides the free width in dp by 200 dp per column, with a
     * floor of 3. For example, 1280 dp minus an 80 dp volume view gives 1200 / 200 = 6, while 600
     * dp minus 80 gives 2, which is raised to 3.
     */
    private int getSpanCount() {
        int spanCount = 2;
        if (!getMainActivity().isLandScape()) {
            return spanCount;
        }
        final int w = (int) Display.getWidthDps(getContext());
        // getDimension returns pixels, so the value is converted with px2Dp before it is
        // subtracted from a width already in dp.
        final int leftVolumeViewW = (int) getResources().getDimension(R.dimen.left_volume_view_w);
        spanCount = (w - Display.px2Dp(getContext(), leftVolumeViewW)) / 200;
        Log.d(TAG, "getSpanCount: w = " + w + ", leftVolueViewW = " + leftVolumeViewW + ", spanCount = " + spanCount);
        if (spanCount < 3) spanCount = 3;
        return spanCount;
    }

    /**
     * Builds a full-size auto-loading grid inside layout_content and pushes it last, so it becomes
     * the current grid. The items may be null when the reply was invalid.
     */
    private void addRecyclerView(ArrayList items) {

        FrameLayout layoutContent = v.findViewById(R.id.layout_content);

        AutoLoadRecyleView recyclerView = new AutoLoadRecyleView(getContext());

        recyclerView.setOnLoadListener(new AutoLoadRecyleView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Fires when the grid scrolls to its end. It requests the next page, which
                // getPlayHistoryMovies bounds using the adapter's limits.
                if (getAdapter() == null) return;
                getPlayHistoryMovies("VideoLibrary.GetMorePlayHistoryMovies");
            }
        });

        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContent.addView(recyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getSpanCount());
        recyclerView.setLayoutManager(gridLayoutManager);

        VideosAdapter adapter = new VideosAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener());

        recyclerViews.add(recyclerView);
    }

    private void removeRecyclerView() {
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);
        final RecyclerView curRv = getRecyclerView();

        // Removes the current grid from both the layout and the stack, then makes the grid below
        // it visible again.
        layoutContent.removeView(curRv);
        recyclerViews.remove(curRv);

        final RecyclerView prevRv = getRecyclerView();
        if (prevRv != null) {
            prevRv.setVisibility(View.VISIBLE);
        }
    }

    public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList items;
        private OnRVItemClickListener listener;
        /**
         * Paging window from the last reply. Its end and total decide whether another page exists
         * and where that page starts.
         */
        private Limits limits;

        /**
         * Replaces the list reference, whereas addItems appends to the existing list in place.
         */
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
            this.items.addAll(items);
        }

        public ArrayList getItems() {
            return items;
        }

        public int getViewType() {
            return Constants.VIEW_TYPE_MOVIE_GRID;
        }

        public VideosAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            return Constants.VIEW_TYPE_MOVIE_GRID;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return VHolder.create(context, parent, viewType);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Uses the current grid's layout manager, so each cell is sized for that grid's
            // present span count and orientation.
            GridLayoutManager gridLayoutManager = (GridLayoutManager) getRecyclerView().getLayoutManager();

            VHolder.bindMovieGrid(context, holder, items.get(position), position, listener, gridLayoutManager.getSpanCount(), getMainActivity().isLandScape());
        }

        @Override
        public int getItemCount() {
            return VHolder.getCount(items);
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    private class ItemClickListener extends OnRVItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            GLog.i(TAG, "onItemClick: " + position);

            // The position indexes the current adapter's items. The movie's file is wrapped in a
            // File and broadcast as "video play", after the app-wide go flag is set.
            final Movie movie = (Movie) getAdapter().getItems().get(position);
            App.getInstance().setNeedGo(true);
            File file = new File();
            file.setFile(movie.getFile());
            note("video play", Arrays.asList(file));
        }

        @Override
        public void onMoreClick(View view, int position) {
            GLog.i(TAG, "onMoreClick: " + position);
        }
    }

    private void note(String note, List files) {
        // The note string is the broadcast action. The file list is serialized to JSON with Gson
        // under the "files" extra.
        final Intent intent = new Intent(note);
        final Gson gson = new Gson();
        final String filesString = gson.toJson(files);
        intent.putExtra("files", filesString);
        getContext().sendBroadcast(intent);
    }

    class Reciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Library-changing actions re-request the first page. Rotation only changes the
            // current grid's column count and rebinds its cells.
            if (action.equals("udisk added") ||
                action.equals("udisk removed") ||
                action.equals("app lib update")) {
                libUpdate();
            } else if (action.equals("screen orientation changed")) {
                if (getRecyclerView() == null) return;
                GridLayoutManager gridLayoutManager = (GridLayoutManager) getRecyclerView().getLayoutManager();
                gridLayoutManager.setSpanCount(getSpanCount());
                reload();
            }
        }

    }

    private void addReceiver() {
        // The actions registered here are exactly the ones onReceive handles.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("udisk added");
        filter.addAction("udisk removed");
        filter.addAction("app lib update");
        filter.addAction("screen orientation changed");
        App.getAppContext().registerReceiver(reciver, filter);
    }

    private void removeReceiver() {
        App.getAppContext().unregisterReceiver(reciver);
    }

    private void initDatas() {
        recyclerViews = new ArrayList<>();
    }

    private void libUpdate() {
        // Before the service is connected there is nothing to reload; the connection loads the
        // first page.
        if (mWsBinder == null) return;
        getPlayHistoryMovies(null);
    }

    private void getPlayHistoryMovies(String ID) {
        // A first-page request asks for 0 to ONCE_PULL. A "more" request starts at limits.end:
        // with end 40 and total 100 it asks for 40 to 40 + ONCE_PULL, while end 100 and total 100
        // shows the no_more toast and sends nothing.
        int start = 0;
        int end = Constants.ONCE_PULL;

        if (ID == null) ID = "VideoLibrary.GetPlayHistoryMovies";

        if (ID.equals("VideoLibrary.GetMorePlayHistoryMovies")) {
            if (getAdapter().getLimits().getEnd() >= getAdapter().getLimits().getTotal()) {
                UI.showToast(R.string.no_more);
                return;
            }
            start = getAdapter().getLimits().getEnd();
            end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL;
        }

        // Only "more" requests show the loading_more text; -1 keeps the overlay's default title.
        final int textid = ID.equals("VideoLibrary.GetMorePlayHistoryMovies") ? R.string.loading_more :
                -1;
        showWaiting(textid);
        // The ID is sent with the request and returned as msg.id, which is how WsListener tells
        // first-page replies from "more" replies.
        mWsBinder.getPlayHistoryMovies(ID, start, end);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获取服务的操作对象
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            // The listener is added before the first request so that its reply can be received.
            mWsBinder.addListener(wsListener);
            getPlayHistoryMovies(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    private class WsListener extends WsServiceListener {

        @Override
        public void onOpen() {

        }

        @Override
        public void onMessage(String message) {
            // Replies can arrive off the main thread, so parsing and all view changes are moved
            // onto the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Msg msg = Msg.fromJson(message);
                    // Unparseable messages and messages without an id are dropped. Other ids fall
                    // through both branches unhandled.
                    if (msg == null || msg.id == null) return;

                    if (msg.id.equals("VideoLibrary.GetPlayHistoryMovies")) {
                        hideWaiting();
                        MoviesInfo info = MoviesInfo.fromJson(msg.result);

                        // The first reply creates the grid. An invalid reply yields a null item
                        // list and empty Limits, so a later load-more has zero values to compare.
                        if (recyclerViews.size() < 1) {

                            addRecyclerView(MoviesInfo.isValid(info) ? info.getMovies() : null);

                            getAdapter().setLimits(MoviesInfo.isValid(info) ? info.getLimits() : new Limits());

                            showTitle();

                        } else {
                            // Later first-page replies, such as those after a library update,
                            // replace the items of the bottom grid rather than pushing a new one.
                            VideosAdapter adapter = (VideosAdapter) recyclerViews.get(0).getAdapter();
                            adapter.setItems(MoviesInfo.isValid(info) ? info.getMovies() : null);
                            getAdapter().setLimits(MoviesInfo.isValid(info) ? info.getLimits() : new Limits());
                            adapter.notifyDataSetChanged();
                        }

                    } else if (msg.id.equals("VideoLibrary.GetMorePlayHistoryMovies")) {
                        hideWaiting();
                        MoviesInfo info = MoviesInfo.fromJson(msg.result);
                        // For an invalid "more" reply, the overlay is hidden but no items are
                        // appended and the limits keep their previous values.
                        if (!MoviesInfo.isValid(info)) return;
                        getAdapter().addItems(info.getMovies());

                        getAdapter().setLimits(info.getLimits());

                        reload();
                    }

                }
            });
        }
    }

    private void bindWsService() {
        final Intent wsIntent = new Intent(getContext(), WsService.class);
        // Binds through the application context, the same context unbindWsService later uses to
        // unbind. BIND_AUTO_CREATE starts the service if it is not running.
        App.getAppContext().bindService(wsIntent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        // the service may not have connected yet
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }
        // connection is assigned at field initialization, so this unbind runs even when the
        // service never connected.
        if (connection != null) {
            App.getAppContext().unbindService(connection);
        }
    }

}
