/*
 * Browses the video sources and folders served over a websocket service as a stack of
 * RecyclerViews layered in layout_content, one per directory level. Every request goes through the
 * bound WsService binder, and its reply arrives in WsListener with the same id. The reply then
 * builds the root source list, pushes a new folder level, or appends a page to the open level.
 * Back pops the top level and re-derives the title, header, category bar and pager swiping from
 * the level below. udisk broadcasts refresh the source list, or rebuild the whole stack when the
 * open drive is the one affected. When an opened folder holds a DVD IFO or a main-title file, a
 * "video play" broadcast is sent at once.
 */
package com.gh.housecar.fragments.video.file;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.bean.rpc.msg.Limits;
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.rpc.music.File.File;
import com.gh.housecar.bean.rpc.music.File.FilesInfo;
import com.gh.housecar.bean.rpc.music.File.Source;
import com.gh.housecar.bean.rpc.music.File.SourcesInfo;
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

public class DiskFragment extends BaseFragment {
    private static final String TAG = "DiskFragment";
    private View v;
    /**
     * Level stack: index 0 is the source list and the last entry is the visible top. Lower levels
     * are set GONE when a new one is pushed and shown again when it is popped.
     */
    private ArrayList<AutoLoadRecyleView> recyclerViews;
    /**
     * The Source or File last clicked to open. It becomes the dir of the level built when the next
     * Files.GetVideoDirectory reply arrives.
     */
    private Object curDir;
    /**
     * The directory whose next page was last requested. A page that comes after its level was
     * closed is dropped.
     */
    private Object moreDir;
    private WaitingView waitingView;
    private Reciver reciver=new Reciver();
    private WsService.WsBinder mWsBinder;
    private WsListener wsListener = new WsListener();
    /**
     * Nothing can be requested before this callback, because mWsBinder is null until then; the
     * first source list is therefore requested here, with a spinner.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            mWsBinder.addListener(wsListener);
            getSources(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.i(TAG, "onCreate: ");
        // recyclerViews must exist before binding, because the first sources reply reads its size.
        initDatas();
        bindWsService();
        addReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLog.i(TAG, "onCreateView: ");
        // The view is inflated once and reused, so the level stack survives when the view is
        // requested again.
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
        unbindWsService();
        removeReceiver();
        hideWaiting();
    }

    @Override
    public boolean back() {
        // Deeper than the source list: one level is popped here and false is returned. At the
        // root, true is returned and nothing changes.
        if (recyclerViews != null && recyclerViews.size() > 1) {
            backClick();
            return false;
        }
        return true;
    }

    /**
     * @param file 为拔插的盘符
     */
    private void udiskPullOrPlug(String file) {
        Log.d(TAG, "udiskPullOrPlug: file == " + file);
        // Before the service is connected nothing is loaded; the connection loads the sources.
        if (mWsBinder == null) {
            return;
        }
        // An empty stack, or a top level without a dir, means the root source list is on screen
        // (the root level is given dir null), so the sources are simply reloaded with a spinner.
        if (getAdapter() == null || getAdapter().getDir() == null) { //在media 列表
            getSources(true);
        } else {
            if (getAdapter().getDir() instanceof Source) {
                Source source = (Source) getAdapter().getDir();
                // Substring test on paths: a source path "/mnt/usb1/movies" contains an event file
                // "/mnt/usb1", so the drive being browsed changed and every level is discarded.
                if (source.getFile().contains(file)) {
                    reInit();
                } else {
                    // A different drive changed: level 0 is refreshed without a spinner while the
                    // user stays on the current level (see the else branch for sources in
                    // onMessage).
                    getSources(false);
                }
            } else if (getAdapter().getDir() instanceof File) {
                File f = (File) getAdapter().getDir();
                if (f.getFile().contains(file)) {
                    reInit();
                } else {
                    getSources(false);
                }
            } else {
                getSources(false);
            }
        }
    }

    private void initDatas() {
        curDir = null;
        recyclerViews = new ArrayList<AutoLoadRecyleView>();
    }

    //当前浏览的盘符被插拔时刷新
    private void reInit() {
        // Every level is removed from the layout and the state is reset. The sources reply then
        // finds an empty stack and builds a fresh root level.
        int recyclerViewcount = recyclerViews.size();
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);
        for (int i = 0; i < recyclerViewcount; i++) { //移除所有的recyclerview
            RecyclerView rv = recyclerViews.get(i);
            layoutContent.removeView(rv);
        }
        initDatas();
        getSources(true);
    }

    /**
     * Returns the first item on the top level whose path contains "/VIDEO_TS.IFO", or null when
     * that level has no items.
     */
    private File findDVD() {
        ArrayList<File> files = getAdapter().getItems();
        if (files == null || files.size() <= 0) {
            return null;
        }
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.getFile().contains("/VIDEO_TS.IFO")) {
                return file;
            }
        }
        return null;
    }

    private boolean playDVD() {
        File file = findDVD();
        if (file != null) {
            // Plays only the IFO item, wrapped in a one-element list.
            note("video play", Arrays.asList(file));
            return true;
        }
        return false;
    }

    private File findBlueLight() {
        ArrayList<File> files = getAdapter().getItems();
        if (files == null || files.size() <= 0) {
            return null;
        }
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Returns the first item on the top level flagged ismaintitle.
            if (file.ismaintitle()) {
                return file;
            }
        }
        return null;
    }

    private boolean playBlueLight() {
        File file = findBlueLight();
        if (file != null) {
            note("video play", Arrays.asList(file));
            return true;
        }
        return false;
    }

    /**
     * The list is serialized with Gson into the "files" extra of a broadcast whose action is the
     * given string.
     */
    private void note(String action, List files) {
        Intent intent = new Intent(action);
        Gson gson = new Gson();
        String json = gson.toJson(files);
        intent.putExtra("files", json);
        getContext().sendBroadcast(intent);
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("udisk added");
        filter.addAction("udisk removed");
        // Registered on the application context; removeReceiver unregisters from that same
        // context.
        App.getAppContext().registerReceiver(reciver, filter);
    }


    private void removeReceiver() {
        App.getAppContext().unregisterReceiver(reciver);
    }

    private void backClick() {
        // Pops first so that showTitle reads the level now on top.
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

    private RecyclerView getRecyclerView() {
        // Top of the stack, or null when there are no levels.
        if (recyclerViews.size() <= 0) {
            return null;
        }
        return recyclerViews.get(recyclerViews.size() - 1);
    }

    private void addRecyclerView(ArrayList items) {
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);
        AutoLoadRecyleView recyclerView = new AutoLoadRecyleView(getContext());
        // When the list scrolls near its end, the next page of this level's folder is requested.
        // The root level has dir null and never pages.
        recyclerView.setOnLoadListener(new AutoLoadRecyleView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (getAdapter() == null || getAdapter().getDir() == null) {
                    return;
                }
                getFiles("Files.GetMoreVideoDirectory", getAdapter().getDir());
            }
        });
        // Each level fills the whole frame; the level below stays underneath, which is why
        // onMessage hides it before a push.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContent.addView(recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        VideosAdapter adapter = new VideosAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        // The click listener resolves positions through getAdapter(), which is always the top
        // level's adapter.
        adapter.setOnItemClickListener(new ItemClickListener());

        // Pushed last, so getAdapter() returns this new adapter to the caller right after.
        recyclerViews.add(recyclerView);
    }

    private void removeRecyclerView() {
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);
        RecyclerView curRv = getRecyclerView();
        // Removes the top level, then makes the one beneath visible. With a single level, nothing
        // remains to show.
        layoutContent.removeView(curRv);
        recyclerViews.remove(curRv);
        RecyclerView prevRv = getRecyclerView();
        if (prevRv != null) {
            prevRv.setVisibility(View.VISIBLE);
        }
    }

    private void showHeader(boolean show) {
        ViewGroup header = v.findViewById(R.id.layout_header);
        header.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Everything follows from the top level's dir label. At the root it is null: header hidden,
     * category bar shown, pager swipe enabled. Inside a folder the header shows the label, the bar
     * is hidden and swiping is disabled.
     */
    private void showTitle() {
        String title = getAdapter().getTitle();
        Log.d(TAG, "showTitle: " + title);
        TextView textView = v.findViewById(R.id.tv_title);
        textView.setText(title);
        showHeader(title != null);
        showCategoryBar(title == null);
        enableScrollViewPager(title == null);
    }

    /**
     * Any spinner already shown is dismissed first, so at most one is shown; a textid of 0 or less
     * (callers pass -1) keeps the default title.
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
     * Yields the path of a Source or File and "" for anything else, which getFiles treats as
     * nothing to load.
     */
    private String getPath(Object dir) {
        if (dir instanceof Source) {
            return ((Source) dir).getFile();
        } else if (dir instanceof File) {
            return ((File) dir).getFile();
        } else {
            return "";
        }
    }

    private void getFiles(String id, Object dir) {
        // A first page covers items 0 to ONCE_PULL.
        int start = 0;
        int end = Constants.ONCE_PULL;
        String file = getPath(dir);
        if (TextUtils.isEmpty(file)) {
            return;
        }
        if (id.equals("Files.GetMoreVideoDirectory")) {
            // A later page continues from the last end. With end 40 and total 100, the request is
            // 40 to 40+ONCE_PULL; with end 40 and total 40, the "no more" toast is shown and
            // nothing is sent.
            if (getAdapter().getLimits().getEnd() >= getAdapter().getLimits().getTotal()) {
                UI.showToast(R.string.no_more);
                return;
            } else {
                start = getAdapter().getLimits().getEnd();
                end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL;
                // Remembered so the reply can be matched to the level that asked for it.
                moreDir = dir;
            }
        }
        int text = -1;
        if (id.equals("Files.GetMoreVideoDirectory")) {
            text = R.string.loading_more;
        }
        showWaiting(text);
        // Asynchronous; the result comes back in WsListener.onMessage under this same id.
        mWsBinder.getFiles(id, file, "video", start, end);
    }

    private void getSources(boolean needProgress) {
        if (needProgress) {
            showWaiting(-1);
        }
        // Needs a connected binder; it is called only from onServiceConnected and, behind a null
        // check, from udiskPullOrPlug.
        mWsBinder.getSources("Files.GetVideoSources", "video");
    }

    private void bindWsService() {
        Intent ws = new Intent(getContext(), WsService.class);
        App.getAppContext().bindService(ws, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        // the service may not have connected yet
        if (mWsBinder != null) {
            // Removing the listener before unbinding stops later socket messages from reaching
            // this fragment.
            mWsBinder.removeListener(wsListener);
        }
        if (connection != null) {
            App.getAppContext().unbindService(connection);
        }
    }


    /**
     * The adapter of the top level, or null with an empty stack.
     */
    private VideosAdapter getAdapter() {
        if (getRecyclerView() == null) {
            return null;
        } else {
            return (VideosAdapter) getRecyclerView().getAdapter();
        }
    }

    private void reload() {
        getAdapter().notifyDataSetChanged();
    }

    private class WsListener extends WsServiceListener {
        @Override
        public void onOpen() {

        }

        @Override
        public void onMessage(final String message) {
            // Socket messages arrive off the main thread, so parsing and all view changes are
            // posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Msg msg = Msg.fromJson(message);
                    // Replies are routed by the id that was sent with the request.
                    if (msg == null || msg.id == null) {
                        return;
                    }
                    if (msg.id.equals("Files.GetVideoSources")) {
                        hideWaiting();
                        SourcesInfo ui = SourcesInfo.fromJson(msg.result);
                        // The first sources reply builds the root level with dir null. Later
                        // replies, sent on udisk changes, replace the items of level 0 in place,
                        // whichever level is on top.
                        if (recyclerViews.size() < 1) {
                            addRecyclerView(SourcesInfo.isValid(ui) ? ui.getSources() : null);
                            getAdapter().setDir(null);

                            showTitle();
                        } else {
                            VideosAdapter adapter = (VideosAdapter) recyclerViews.get(0).getAdapter();
                            adapter.setItems(SourcesInfo.isValid(ui) ? ui.getSources() : null);
                            adapter.notifyDataSetChanged();
                        }

                    } else if (msg.id.equals("Files.GetVideoDirectory")) {
                        hideWaiting();
                        FilesInfo info = FilesInfo.fromJson(msg.result);
                        // Hides the current top before pushing. The new level gets the reply's
                        // limits (an empty Limits on an invalid reply) and curDir as its dir.
                        getRecyclerView().setVisibility(View.GONE);
                        addRecyclerView(FilesInfo.isValid(info) ? info.getFiles() : null);
                        getAdapter().setLimits(FilesInfo.isValid(info) ? info.getLimits() : new Limits());
                        getAdapter().setDir(curDir);

                        showTitle();

                        // A folder containing a DVD IFO or a main-title file starts playing as
                        // soon as it opens; the DVD is checked first.
                        if (playDVD()) {
                            App.getInstance().setNeedGo(true);
                        } else if (playBlueLight()) {
                            App.getInstance().setNeedGo(true);
                        }
                    } else if (msg.id.equals("Files.GetMoreVideoDirectory")) {
                        hideWaiting();
                        FilesInfo info = FilesInfo.fromJson(msg.result);
                        // An invalid reply, or one for a level that was closed, leaves the current
                        // items and limits unchanged.
                        if (!FilesInfo.isValid(info) || getAdapter().getDir() != moreDir) {
                            return;
                        }
                        // Appends the page to the existing items, takes its limits for the next
                        // request, then redraws the whole list.
                        getAdapter().addItems(info.getFiles());
                        getAdapter().setLimits(info.getLimits());
                        reload();
                    }

                }
            });

        }
    }


    private class ItemClickListener extends OnRVItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            GLog.i(TAG, "onItemClick: " + position);
            // The position refers to the top level's items. Opening a Source first turns off pager
            // swiping; opening a folder turns it off through showTitle once the reply arrives.
            Object dir = getAdapter().getItems().get(position);
            if (dir instanceof Source) {
                enableScrollViewPager(false);
                curDir = dir;
                getFiles("Files.GetVideoDirectory", dir);
            } else {
                File file = (File) dir;
                // "directory" opens a new level and "file" starts playback; items of any other
                // type are ignored.
                if (file.getFiletype().equals("directory")) {
                    curDir = dir;
                    getFiles("Files.GetVideoDirectory", dir);
                } else if (file.getFiletype().equals("file")) {
                    // If the current level holds a DVD IFO or a main title, that item is played
                    // instead of the clicked file.
                    App.getInstance().setNeedGo(true);
                    if (playDVD()) {
                        return;
                    } else if (playBlueLight()) {
                        return;
                    }
                    note("video play", Arrays.asList(file));
                }
            }
        }

        @Override
        public void onMoreClick(View view, int position) {
            GLog.i(TAG, "onMoreClick: " + position);
        }
    }

    /**
     * Holds one level's items, its dir (a Source, a File or null at the root) and its paging
     * limits; view type selection, creation, binding and the count are all delegated to VHolder.
     */
    public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private OnRVItemClickListener listener;
        private Context context;
        private ArrayList items;
        private Object dir;
        private Limits limits;


        public void setItems(ArrayList items) {
            this.items = items;
        }

        public String getTitle() {
            if (dir == null) {
                return null;
            } else {
                if (dir instanceof Source) {
                    return ((Source) dir).getLabel();
                } else if (dir instanceof File) {
                    return ((File) dir).getLabel();
                } else {
                    return null;
                }
            }
        }

        public Object getDir() {
            return dir;
        }

        public void setDir(Object dir) {
            this.dir = dir;
        }

        public void setLimits(Limits limits) {
            this.limits = limits;
        }

        public Limits getLimits() {
            return limits;
        }

        /**
         * Appends in place to the list the adapter was built with or last given.
         */
        public void addItems(ArrayList files) {
            items.addAll(files);
        }

        public ArrayList getItems() {
            return items;
        }

        public VideosAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        /**
         * The view type of the first item, so the list must be non-empty.
         */
        public int getViewType() {
            return VHolder.getViewType(items.get(0));
        }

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

    class Reciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Hands the "file" extra, the path of the drive that was added or removed, to
            // udiskPullOrPlug.
            if (action.equals("udisk added") || action.equals("udisk removed")) {
                udiskPullOrPlug(intent.getStringExtra("file"));
            }
        }
    }
}
