/*
 * Browses music sources and their folders as a stack of scrolling lists, one per level, stacked in
 * the content frame with only the newest visible. Binding the socket service comes first: once
 * connected, the fragment registers its listener and asks for the source list, and each reply is
 * routed by its message id to create or refresh the root level, push a folder level, or append a
 * page to the current level. Item clicks open levels or send audio to the playlist by broadcast. A
 * broadcast receiver reloads on removable disk changes and re-evaluates the play buttons when
 * device info arrives.
 */
package com.gh.housecar.fragments.music.file;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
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
import com.gh.housecar.bean.setting.DeviceInfo;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.MediaLib;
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

public class FilesFragment extends BaseFragment {
    /**
     * Registered on the application context in onCreate and unregistered in onDestroy, so it
     * follows the fragment's lifetime, not the view's.
     */
    private Reciver reciver = new Reciver();
    private static final String TAG = "FilesFragment";

    private View v;
    /**
     * Stack of list views: index 0 is the source list, and the last entry is the level on screen
     * and the one whose adapter getAdapter returns.
     */
    private ArrayList<AutoLoadRecyleView> recyclerViews;
    private WaitingView waitingView;
    /**
     * Set when an item is clicked, before its folder is requested, and read when the folder reply
     * arrives, because that reply does not name its folder.
     */
    private Object curDir; // 当前访问目录
    /**
     * Directory whose next page was last requested. A page that comes after its level was closed
     * is dropped.
     */
    private Object moreDir;
    /**
     * Stays null until the service connects; udiskPullOrPlug checks it before sending requests.
     */
    private WsService.WsBinder mWsBinder;
    private WsListener wsListener = new WsListener(); //ws的监听

    // 获得 binder
    private ServiceConnection connection = new ServiceConnection() {
        // Adds the listener before requesting sources so that the sources reply is delivered to
        // this fragment; the request shows the waiting view.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mWsBinder = (WsService.WsBinder) iBinder;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            mWsBinder.addListener(wsListener);
            getSources(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Data is reset and the service bound here, before any view exists, so the first sources reply
     * may come before or after onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDatas();
        bindWsService();
        addReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GLog.i(TAG, "onCreateView: ");
        // The inflated view is kept in a field and reused, so the list stack and click handlers
        // set up by initUI survive when the fragment's view is recreated.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_music_category, container, false);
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
        // Removes the listener, unbinds and drops the receiver, so no reply or broadcast reaches
        // this fragment after it is destroyed.
        unbindWsService();
        removeReceiver();
        hideWaiting();
    }

    // 如果不是 一级栏目界面， 返回上一层目录
    @Override
    public boolean back() {
        // With more than one level, the top level is closed and false is returned; at the root, or
        // when no level exists yet, true is returned and the back press is left to the caller.
        if (recyclerViews != null && recyclerViews.size() > 1) {
            backClick();
            return false;
        }
        return true;
    }

    /**
     * Sends the list as Gson JSON under the "files" extra; used to hand one clicked audio file to
     * the playlist.
     */
    private void note(String notice, List files) {
        Intent intent = new Intent(notice); // 准备一个Intent作为广播，名字叫note
        Gson gson = new Gson();
        String s = gson.toJson(files);
        intent.putExtra("files", s);
        getContext().sendBroadcast(intent);
    }

    /**
     * Sends a single string extra; used to hand a whole folder path to the playlist.
     */
    private void note(String notice, String key, String value) {
        Intent intent = new Intent(notice);
        intent.putExtra(key, value);
        getContext().sendBroadcast(intent);
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter(); // 创建IntentFilter对象
        filter.addAction("udisk added"); // 接收U盘插入广播
        filter.addAction("udisk removed");//U盘拔出广播
        filter.addAction("got device info");// 接收到设备信息
        App.getAppContext().registerReceiver(reciver, filter); // 注册Receiver
    }

    private void removeReceiver() {
        App.getAppContext().unregisterReceiver(reciver); // 注销Receiver
    }

    /**
     * The path is the "file" extra of the disk broadcast. Whether the open folder lies on that
     * disk is judged by substring: with path "/mnt/a" and an open folder "/mnt/a/music", contains
     * matches and every level is rebuilt.
     */
    private void udiskPullOrPlug(String path) {
        // Before the service is connected nothing is loaded; the connection loads the sources.
        if (mWsBinder == null)
            return;
        // At the root level, or before any level exists, only the source list needs reloading,
        // with the waiting view.
        if (getAdapter() == null || getAdapter().getDir() == null) // 一级目录界面
        {
            getSources(true);
            return;
        }
        if (getAdapter().getDir() instanceof Source) // 如果是source
        {
            Source source = (Source) getAdapter().getDir();
            if (source.getFile().contains(path)) // 二级目录界面，如果 udisk 离开或进入，重新初始化
            {
                reInit();
                return;
            }
        } else if (getAdapter().getDir() instanceof File) // 如果是  文件目录
        {
            File file = (File) getAdapter().getDir();
            if (file.getFile().contains(path)) // 二级以下目录界面
            {
                reInit();
                return;
            }
        }
        // The open folder is on another disk, so only the root source list is refreshed in the
        // background; the sources reply updates index 0 in place and leaves the open level as it
        // is.
        getSources(false); // 本界面，其它 udisk 离开或进入，不显示 loading
    }

    private void initDatas() {
        curDir = null;
        recyclerViews = new ArrayList<>();
    }


    // udisk 离开或进入 时，重新初始化
    private void reInit() {
        Log.d(TAG, "reInit: ");
        // Every level view is removed from the frame before the stack is cleared, otherwise stale
        // lists would remain stacked in the frame. With an empty stack, the next sources reply
        // builds a fresh root level.
        int count = recyclerViews.size();
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);
        for (int i = 0; i < count; i++) {
            AutoLoadRecyleView recyclerView = recyclerViews.get(i);
            layoutContent.removeView(recyclerView); //删除View
        }
        initDatas();
        getSources(true);
    }

    /**
     * After the top level is popped, the title and buttons are recomputed from the adapter that is
     * now on top.
     */
    private void backClick() {
        removeRecyclerView();
        showTitle();
        showRightBtn();
    }

    // 设置全部播放
    private void initUI() {
        // 标题栏中返回键的监听
        ImageButton btnLeft = v.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        Button btnPlayAll = v.findViewById(R.id.btn_play_all);
        btnPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside a folder, play-all broadcasts that folder's path and sets the need-go
                // flag; at the root it asks the service to play everything.
                if (getAdapter() != null && getAdapter().getDir() != null) // 二级目录以下
                {
                    Object dir = getAdapter().getDir();
                    {
                        String path = "";
                        if (dir instanceof Source)// 如果是source
                        {
                            Source source = (Source) dir;
                            path = source.getFile();
                        } else if (dir instanceof File) // 如果是  文件目录
                        {
                            File file = (File) dir;
                            path = file.getFile();
                        }
                        App.getInstance().setNeedGo(true);
                        note("add audio dir to playlist play", "directory", path);
                    }
                } else // 一级目录界面
                    mWsBinder.audioPlayAll("Player.PlayAll");
            }
        });
        Button btnPlayShuffled = v.findViewById(R.id.btn_play_shuffled);
        btnPlayShuffled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffle is ignored inside folders; showRightBtn hides that button there.
                if (getAdapter() != null && getAdapter().getDir() != null) // 二级目录以下
                    return;
                mWsBinder.audioPlayAllShuffled("Player.PlayAllShuffled");
            }
        });
    }


    /**
     * At the root, both play buttons and the divider are shown only when sources exist and the
     * device info says the feature is supported; inside a folder only play-all may show, and only
     * when the loaded items include a plain file.
     */
    private void showRightBtn() {
        if (getAdapter() == null)
            return;
        boolean show = false;//默认不显示
        Button btnPlayAll = v.findViewById(R.id.btn_play_all);
        Button btnPlayShuffled = v.findViewById(R.id.btn_play_shuffled);
        ImageView vLine = v.findViewById(R.id.v_line);
        if (getAdapter().getDir() == null) // 栏目一级界面,存在 source 时显示
        {
            ArrayList<Object> sources = getAdapter().getItems();
            if (sources != null && sources.size() > 0)
                show = true;

            DeviceInfo device = MediaLib.getInstance().getDeviceInfo();// 是否支持播放全部与随机播放
            // Missing device info counts as unsupported, so the buttons stay hidden until the "got
            // device info" broadcast calls this again.
            if (device == null || !device.isSupportUdiskPlayallAndRemoter()) {
                show = false;
                // With the buttons hidden, the content frame's top margin is set to 10 dp through
                // a cloned ConstraintSet, so the list keeps a gap below the title area.
                if (sources != null && sources.size() > 0) { // 修改标题栏到列表的约束距离
                    ConstraintLayout container = (ConstraintLayout) v;
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(container);
                    constraintSet.setMargin(R.id.layout_content, ConstraintSet.TOP, Display.dp2Px(getContext(), 10.0F));
                    constraintSet.applyTo(container);
                }
            }

            btnPlayAll.setVisibility(show ? View.VISIBLE : View.GONE);
            btnPlayShuffled.setVisibility(show ? View.VISIBLE : View.GONE);
            vLine.setVisibility(show ? View.VISIBLE : View.GONE);
        } else // 文件目录
        {
            ArrayList<Object> files = getAdapter().getItems();
            if (files != null && files.size() > 0) {
                // 倒序寻找 File
                int count = files.size();
                // The scan runs from the last item down and stops at the first File whose type is
                // "file"; folders alone leave play-all hidden.
                for (int i = count - 1; i >= 0; i--) {
                    Object item = files.get(i);
                    if (item instanceof File) {
                        File f = (File) item;
                        if (f.getFiletype().equals("file")) // 普通文件
                        {
                            show = true;
                            break;
                        }
                    }
                }
            }
            // Shuffle and the divider are always hidden below the root, whatever the items are.
            btnPlayShuffled.setVisibility(View.GONE);// 不显示随机播放
            vLine.setVisibility(View.GONE);
            btnPlayAll.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // 返回最后加入的 recyclerView
    private RecyclerView getRecyclerView() {
        // Returns null on an empty stack, which is how callers such as getAdapter detect that
        // nothing has loaded yet.
        if (recyclerViews.size() <= 0)
            return null;
        return recyclerViews.get(recyclerViews.size() - 1);
    }

    /**
     * Pushes a new level: the list is added on top of the frame at full size, gets its own adapter
     * and click listener, and becomes the current level. It does not hide the previous level; the
     * folder-reply handler does that first.
     */
    private void addRecyclerView(ArrayList files) {
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);
        AutoLoadRecyleView recyclerView = new AutoLoadRecyleView(getContext());
        recyclerView.setOnLoadListener(new AutoLoadRecyleView.OnLoadListener() {
            @Override
            public void onLoad() {
                GLog.i(TAG, "onLoad: ");
                // Scrolling to the end of the root list asks for nothing, since sources are not
                // paged.
                if (getAdapter() == null || getAdapter().getDir() == null) // 一级目录界面
                    return;
                getFiles(getAdapter().getDir(), "Files.GetMoreMusicDirectory");
            }
        });
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lParams);
        layoutContent.addView(recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        FilesAdapter adapter = new FilesAdapter(getContext(), files);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener());
        recyclerViews.add(recyclerView); //add recyclerView to list
    }

    // 删除最后加入的 recyclerView
    private void removeRecyclerView() {
        // Pops the top level and makes the new top visible again, since opening a folder had
        // hidden it.
        FrameLayout layoutContent = v.findViewById(R.id.layout_content);
        RecyclerView recyclerView = getRecyclerView();
        layoutContent.removeView(recyclerView); //删除 View
        recyclerViews.remove(recyclerView); //delete recyclerView from  list
        recyclerView = getRecyclerView();
        if (recyclerView != null) //显示最后一个
            recyclerView.setVisibility(View.VISIBLE);
    }

    private void showHeader(boolean show) {
        ViewGroup layoutHeader = v.findViewById(R.id.layout_header);
        layoutHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A null title marks the root: the header is hidden, the category bar shown and pager swiping
     * allowed. Any folder label shows the header and blocks swiping.
     */
    private void showTitle() {
        String title = getAdapter().getTitle();
        Log.d(TAG, "showTitle: " + title);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        showHeader(title != null);
        showCategoryBar(title == null);
        enableScrollViewPager(title == null); // 有标题时禁止横滑
    }

    public void showWaiting(int textid) {
        // Any current waiting view is dismissed first, so at most one is ever held; a textid of
        // zero or less keeps the view's default text.
        hideWaiting(); // 如果存在正在等待框，先删除
        waitingView = WaitingView.show((ViewGroup) v, getContext());
        if (textid > 0)
            waitingView.setTitle(textid);
    }

    public void hideWaiting() {
        if (waitingView != null) {
            waitingView.dissmiss();
            waitingView = null;
        }
    }

    // 获得目录路径
    private String getPath(Object obj) {
        // Both Source and File carry their path in getFile; any other object yields an empty path,
        // which getFiles treats as nothing to request.
        if (obj instanceof Source)// 如果是source
        {
            Source source = (Source) obj;
            return source.getFile();
        } else if (obj instanceof File) // 如果是  文件目录
        {
            File file = (File) obj;
            return file.getFile();
        }
        return "";
    }

    // 获得更多的or第一次的数据
    private void getFiles(Object dir, String method) {
        // A first request asks for items 0 to ONCE_PULL; a load-more request continues from the
        // adapter's current limits.
        int start = 0;
        int end = Constants.ONCE_PULL;
        String path = getPath(dir);
        if (TextUtils.isEmpty(path))
            return;

        if (method.equals("Files.GetMoreMusicDirectory")) {// 加载更多操作
            // When the loaded end has reached the total, a toast is shown and no request is sent;
            // e.g. end 100 with total 100 stops here.
            if (getAdapter().getLimits().getEnd() >= getAdapter().getLimits().getTotal()) {// 加载完了
                UI.showToast(R.string.no_more);
                return;
            }
            // The next page starts where the last one ended: with end 40 and total 100, it asks
            // from 40 to 40 plus ONCE_PULL.
            start = getAdapter().getLimits().getEnd();
            end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL;
            // Remembered so that the reply can be checked against the level that is on top when it
            // arrives.
            moreDir = dir;
        }

        int textid = -1;
        if (method.equals("Files.GetMoreMusicDirectory"))
            textid = R.string.loading_more;
        showWaiting(textid);
        // The reply comes back asynchronously through WsListener, keyed by the same method string.
        mWsBinder.getFiles(method, path, "music", start, end);
    }

    // 获得 Source
    private void getSources(boolean showWaiting) {
        // Passing false refreshes the list without a waiting view, as udiskPullOrPlug does for
        // disks that do not touch the open folder.
        if (showWaiting)
            showWaiting(-1);
        mWsBinder.getSources("Files.GetMusicSources", "music");
    }

    private void bindWsService() {
        Intent intent = new Intent(getContext(), WsService.class);
        // Bound on the application context, matching the unbind in onDestroy.
        App.getAppContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        // The listener is removed only if the service had connected; the binding itself is always
        // released.
        if (mWsBinder != null)
            mWsBinder.removeListener(wsListener);
        if (connection != null)
            App.getAppContext().unbindService(connection);
    }

    /**
     * The adapter of the top level, or null before any level exists; most handlers read state for
     * the current level through it.
     */
    private FilesAdapter getAdapter() {
        if (getRecyclerView() == null)
            return null;
        return (FilesAdapter) getRecyclerView().getAdapter();
    }

    private void reload() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Receives every service message and acts on three ids; other messages are ignored apart from
     * logging.
     */
    private class WsListener extends WsServiceListener {

        @Override
        public void onMessage(String message) {
            // Parsing and all view changes run on the UI thread, because messages arrive from the
            // service's side.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Msg msg = Msg.fromJson(message);
                    // Messages that fail to parse or carry no id are dropped without any change.
                    if (msg == null || msg.id == null) {
                        return;
                    }

                    if (!msg.id.equals("Player.GetPlayTime")) // 不显示刷新播放时间
                        GLog.d(TAG, "onMessage: " + msg);

                    // A sources reply hides the waiting view and either creates the root level or
                    // refreshes the existing one in place.
                    if (msg.id.equals("Files.GetMusicSources")) // 根目录
                    {
                        hideWaiting();
                        SourcesInfo sources = SourcesInfo.fromJson(msg.result);

                        // An empty stack means first load or reInit, so the root is built with a
                        // null dir, which keeps the header hidden through showTitle.
                        if (recyclerViews.size() < 1) // 不存在 recyclerView 时
                        {
                            addRecyclerView(SourcesInfo.isValid(sources) ? sources.getSources() : null);
                            getAdapter().setDir(null); // 根目录
                            showTitle();
                        } else {
                            // The root is always index 0, so a refresh updates it even while a
                            // folder level is on screen.
                            FilesAdapter adapter = (FilesAdapter) recyclerViews.get(0).getAdapter();
                            adapter.setItems(SourcesInfo.isValid(sources) ? sources.getSources() : null);
                            adapter.notifyDataSetChanged();
                        }
                        showRightBtn();
                    } else if (msg.id.equals("Files.GetMusicDirectory")) // 文件目录
                    {
                        hideWaiting();
                        FilesInfo files = FilesInfo.fromJson(msg.result);
                        // The current level is hidden and kept below the new one so that back can
                        // show it again.
                        getRecyclerView().setVisibility(View.GONE); //隐藏上一个view
                        addRecyclerView(FilesInfo.isValid(files) ? files.getFiles() : null);
                        // The new level is tagged with the item last clicked, and its limits start
                        // from the reply, or from empty Limits when the reply is invalid, so
                        // load-more has a value to compare.
                        getAdapter().setDir(curDir);
                        getAdapter().setLimits(FilesInfo.isValid(files) ? files.getLimits() : new Limits()); // 初始化 Limits
                        showTitle();
                        showRightBtn();
                    } else if (msg.id.equals("Files.GetMoreMusicDirectory")) {
                        // Dismissed before the validity checks, so the waiting view goes away even
                        // when the page is dropped.
                        hideWaiting();
                        FilesInfo files = FilesInfo.fromJson(msg.result);
                        // An invalid load-more reply, or one for a level that was closed, leaves the
                        // items and limits as they were.
                        if (!FilesInfo.isValid(files) || getAdapter().getDir() != moreDir) // 如果无效
                            return;
                        // The page is appended to the current items and the limits move forward,
                        // so the next load-more starts after it.
                        getAdapter().addItems(files.getFiles());
                        getAdapter().setLimits(files.getLimits());
                        reload();
                    }
                }
            });
        }

    }

    // recyclerView的点击事件
    private class ItemClickListener extends OnRVItemClickListener {


        @Override
        public void onItemClick(View view, int pos) {
            GLog.i(TAG, "onItemClick: " + pos);
            // pos indexes the top level's items, the only visible list.
            Object item = getAdapter().getItems().get(pos);
            if (item instanceof Source) // 翻到二级目录
            {
                // Opening a source leaves the root, so pager swiping is turned off here; showTitle
                // also keeps it off once the folder loads.
                enableScrollViewPager(false);
                curDir = item;
                getFiles(item, "Files.GetMusicDirectory");
            } else // 文件
            {
                File file = (File) item;
                // Folders open a new level through the same request as sources; plain files are
                // sent to the playlist; any other file type is ignored.
                if (file.getFiletype().equals("directory")) //目录文件
                {
                    curDir = item;
                    getFiles(item, "Files.GetMusicDirectory");
                } else if (file.getFiletype().equals("file")) // 音频文件
                {
                    {
                        App.getInstance().setNeedGo(true);
                        // Sets the need-go flag and broadcasts a one-item list holding the clicked
                        // file as JSON.
                        note("add audio files to playlist play", Arrays.asList(file));
                    }
                }
            }
        }

        @Override
        public void onMoreClick(View view, int pos) {
            GLog.i(TAG, "onMoreClick: " + pos);
        }
    }

    /**
     * Insertion and removal are handled alike; the broadcast's "file" extra tells which disk
     * changed.
     */
    class Reciver extends BroadcastReceiver {

        // 监听 U盘插拔与设备信息广播
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取Action
            String action = intent.getAction();
            if (action.equals("udisk added")) {//接收U盘插入广播
                udiskPullOrPlug(intent.getStringExtra("file"));
            } else if (action.equals("udisk removed")) {//接收U盘拔出广播
                udiskPullOrPlug(intent.getStringExtra("file"));
            } else if (action.equals("got device info")) { //接收到设备信息
                showRightBtn();
            }
        }
    }

    /**
     * Holds one level's items, its folder and its paging limits; the fragment reads these through
     * getAdapter to decide titles, buttons and requests.
     */
    public class FilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        /**
         * Sources at the root, Files below; item type decides the row's view type through VHolder.
         */
        private ArrayList items;

        /**
         * Set only for folder levels, from the folder reply, and advanced by each load-more reply.
         */
        private Limits limits;

        /**
         * The title is the label of this level's folder; null for the root, which showTitle treats
         * as the root layout.
         */
        public String getTitle() {
            if (dir == null)
                return null;
            if (dir instanceof Source)// 如果是source
            {
                Source source = (Source) dir;
                return source.getLabel();
            } else if (dir instanceof File) // 如果是  文件目录
            {
                File file = (File) dir;
                return file.getLabel();
            }

            return null;
        }

        private Object dir; // 2级以下目录界面中的目录

        public Object getDir() {
            return dir;
        }

        public void setDir(Object dir) {
            this.dir = dir;
        }

        private OnRVItemClickListener listener;

        public void setItems(ArrayList items) {
            this.items = items;
        }

        public void setLimits(Limits limits) {
            this.limits = limits;
        }

        public Limits getLimits() {
            return limits;
        }

        /**
         * Appends in place to the list passed in at construction or by setItems; callers must then
         * notify the adapter, as reload does.
         */
        public void addItems(ArrayList files) {
            items.addAll(files);
        }

        public ArrayList getItems() {
            return items;
        }

        public FilesAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Reads the first item, so it is meant for a non-empty list.
         */
        public int getViewType() {
            return VHolder.getViewType(items.get(0));
        }

        @Override
        public int getItemViewType(int position) {
            return VHolder.getViewType(items.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return VHolder.create(context, parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            VHolder.bind(context, holder, items.get(pos), pos, listener);
        }

        @Override
        public int getItemCount() {
            // The row count is left to VHolder.getCount, which receives the raw list.
            return VHolder.getCount(items);
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }
}
