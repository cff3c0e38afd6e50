/*
 * Shows the music library's albums as a stack of lists: the album list is at the bottom, and
 * tapping an album pushes a list of that album's songs on top. Requests go out through the
 * WsService binder with a start/end window. Replies come back as JSON in a listener that switches
 * on the reply id on the UI thread, then creates, refreshes or extends the matching list.
 * Library-change broadcasts reload the album list and any open song list, and libUp keeps the
 * waiting overlay up until those replies arrive. Tapping a song or the play-all button broadcasts
 * the chosen songs as JSON.
 */
package com.gh.housecar.fragments.music.album;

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
import com.gh.housecar.bean.rpc.music.album.Album;
import com.gh.housecar.bean.rpc.music.album.AlbumsInfo;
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
import com.gh.housecar.view.waiting.OnWaitingViewListener;
import com.gh.housecar.view.waiting.WaitingView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumsFragment extends BaseFragment {
    private static final String TAG = "AlbumFragment";
    private View rootView;
    // number of library requests still pending after a library update
    private int libUp=0;
    private WaitingView waitingView;
    /**
     * Stack of list levels: index 0 is the album list and index 1 is the song list of curAlbum.
     * The last element is the visible one, and getRecyclerView and getAdapter read it.
     */
    private ArrayList<AutoLoadRecyleView> recyclerViews;

    private WsService.WsBinder mWsBinder;
    /**
     * Album whose songs were last requested; set on an album click and read by libUpdate, loadMore
     * and the song reply to title the list.
     */
    private Album curAlbum;
    /**
     * Created once per instance so that the same receiver and listener objects can be unregistered
     * and removed in onDestroy.
     */
    private Reciver reciver = new Reciver();
    private WsListener wsListener = new WsListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initDatas must run first so recyclerViews exists before the connection callback asks for
        // albums; binding starts the first album load in onServiceConnected.
        initDatas();
        addReceiver();
        bindWsService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GLog.i(TAG, "onCreateView: ");

        // The inflated view is cached and reused when the view is recreated, so the stacked lists
        // and their adapters survive; initUI runs only once.
        if (rootView == null) {
            rootView = inflater.inflate (R.layout.fragment_music_category, container, false);
            initUI();
        }
        return rootView;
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

        removeReceiver();
        unbindWsService();
        // Clearing the pending count first lets hideWaiting actually dismiss the overlay instead
        // of returning early.
        libUp = 0;
        hideWaiting();
    }

    @Override
    public boolean back() {
        if (recyclerViews != null && recyclerViews.size()>1) {
            backClick();
            return false;
        }

        return true;
    }

    /**
     * Sends a broadcast whose action is the given string, with the songs serialized to JSON under
     * the "songs" extra; getContext must be non-null, so the fragment must be attached.
     */
    private void note(String note, List songs) {
        Intent intent = new Intent(note);
        Gson gson = new Gson();
        String filesString = gson.toJson(songs);
        intent.putExtra("songs", filesString);
        getContext().sendBroadcast(intent);
    }

    class Reciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("app lib update") || action.equals("udisk added") || action.equals("udisk removed")) {
                libUpdate();
            }
        }
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("app lib update");
        filter.addAction("udisk added");
        filter.addAction("udisk removed");
        // Registered on the application context, so it keeps receiving until removeReceiver in
        // onDestroy, whether or not the view exists.
        App.getAppContext().registerReceiver(reciver, filter);
    }

    private void removeReceiver() {
        App.getAppContext().unregisterReceiver(reciver);
    }

    private void libUpdate() {
        // Before the service is connected there is nothing to reload; the connection loads the
        // albums.
        if (mWsBinder == null)
            return;
        // Reset before counting, because ordinary album and song replies also decrement libUp and
        // can leave it below zero.
        libUp = 0;

        // Counting example with the song list open: libUp becomes 1 and the album request shows
        // the overlay, then 2, so the song request's showWaiting returns early. The album reply
        // drops it to 1 and hideWaiting keeps the overlay, and the song reply drops it to 0 and
        // hides it.
        ++libUp;
        getAlbums(null);

        // The song level is refreshed only when it is open, that is, when the stack holds two
        // lists.
        if (curAlbum != null && recyclerViews.size()>1) {
            ++libUp;
            getSongsOfAlbum("AudioLibrary.AlbumsGetSongs", curAlbum);
        }
    }

    private void initDatas()
    {
        // Only resets the fields and removes no views, so reInit pops every view before calling
        // this.
        curAlbum = null;
        recyclerViews = new ArrayList<>();
    }

    private void reInit()
    {
        // The count is taken before the loop because each removeRecyclerView shrinks the list.
        int n = recyclerViews.size();
        for (int i=0; i<n; i++)
            removeRecyclerView();

        initDatas();
        // With the stack empty, the GetAlbums reply builds a fresh album list rather than
        // refreshing one.
        getAlbums(null);
    }

    private void backClick() {
        // After the pop, showTitle reads the new top adapter. The album list has a null title, so
        // the header hides and the category bar returns, and play-all is hidden because it belongs
        // to the song list.
        removeRecyclerView();
        showTitle();
        showRightBtn(false);
    }

    private void initUI() {
        ImageButton btnLeft = rootView.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        Button rightBtn = rootView.findViewById(R.id.btn_play_all);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().setNeedGo(true);
                // Reads the items of the top list, which are songs, since the button is made
                // visible only after a song reply.
                ArrayList<Song> songs = getAdapter().getItems();
                note("add songs to playlist play", songs);
            }
        });
    }

    private void showRightBtn(boolean flag) {
        Button btnRight = rootView.findViewById(R.id.btn_play_all);
        btnRight.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private RecyclerView getRecyclerView() {
        // Returns null on an empty stack, which is the case before the first album reply.
        if (recyclerViews.size()<=0)
            return null;

        return recyclerViews.get(recyclerViews.size()-1);
    }
    /**
     * Pushes a new full-size list onto the content FrameLayout, where the later child draws above
     * the earlier one. Each list gets its own adapter, item click listener and load-more hook; the
     * caller hides the previous level.
     */
    private void addRecyclerView(ArrayList items) {
        FrameLayout layoutContent = rootView.findViewById(R.id.layout_content);

        AutoLoadRecyleView recyclerView = new AutoLoadRecyleView(getContext());
        recyclerView.setOnLoadListener(new AutoLoadRecyleView.OnLoadListener() {
            @Override
            public void onLoad() {
                GLog.i(TAG, "onLoad: ");
                // Fired by the list when it wants the next page; loadMore picks the album or song
                // request from the top adapter's view type.
                loadMore();
            }
        });
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContent.addView(recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        AlbumsAdapter adapter = new AlbumsAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener());

        recyclerViews.add(recyclerView);
    }
    /**
     * Pops the top list and re-shows the one below, which was set to GONE when the song list was
     * pushed.
     */
    private void removeRecyclerView() {
        FrameLayout layoutContent = rootView.findViewById(R.id.layout_content);

        RecyclerView curRv = getRecyclerView();
        layoutContent.removeView(curRv);
        recyclerViews.remove(curRv);

        RecyclerView prevRv = getRecyclerView();
        if (prevRv != null)
            prevRv.setVisibility(View.VISIBLE);
    }

    private void showHeader(boolean flag)
    {
        ViewGroup header = rootView.findViewById(R.id.layout_header);
        header.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * A null title marks the album level: the header is hidden, the category bar is shown and
     * enableScrollViewPager gets true. A non-null title, the album label, shows the header with
     * that text and passes false.
     */
    private void showTitle()
    {
        String title = getAdapter().getTitle();

        Log.d(TAG, "showTitle: "+title);

        TextView textView = rootView.findViewById(R.id.tv_title);
        textView.setText(title);
        showHeader(title != null);
        showCategoryBar(title == null);

        enableScrollViewPager(title == null);
    }

    public void showWaiting(int textid) {
        // A second request counted by libUpdate reuses the overlay already shown for the first.
        if (libUp>1)
            return;

        // Any earlier overlay is dismissed first so only one is ever held in waitingView, unless
        // libUp is above zero.
        hideWaiting();
        waitingView = WaitingView.show((ViewGroup) rootView, getContext());
        waitingView.setListener(new OnWaitingViewListener() {
            @Override
            public void onAutoDissmissTimeout(WaitingView w) {
                // If replies never come, the timeout clears the count so later hideWaiting calls
                // are not blocked forever.
                libUp = 0;
            }
        });
        // A textid of -1 keeps the overlay's own title; load-more requests pass loading_more.
        if (textid > 0)
            waitingView.setTitle(textid);
    }

    public void hideWaiting() {
        Log.d(TAG, "hideWaiting: libUp "+libUp);
        // Stays up while counted library-update replies are still outstanding.
        if (libUp>0)
            return;
        if (waitingView != null) {
            waitingView.dissmiss();
            waitingView = null;
        }
    }

    /**
     * A null ID asks for the first page, from 0 to ONCE_PULL. The more-albums ID continues from
     * the top adapter's limits: with end 40 and total 100, start is 40 and end is 40 plus
     * ONCE_PULL. With end 100 and total 100, a toast is shown and nothing is sent.
     */
    private void getAlbums(String ID) {
        int start = 0;
        int end = Constants.ONCE_PULL; //defaultSize
        if (ID!=null && ID.equals("AudioLibrary.AlbumsGetMoreAlbums")) {
            if (getAdapter().getLimits().getEnd() >= getAdapter().getLimits().getTotal()) {
                UI.showToast(R.string.no_more);
                return;
            }
            start = getAdapter().getLimits().getEnd();
            end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL;
        }

        int textid = -1;
        if (ID!=null && ID.equals("AudioLibrary.AlbumsGetMoreAlbums"))
            textid = R.string.loading_more;
        showWaiting(textid);
        // mWsBinder must be set; every caller runs after onServiceConnected or, as libUpdate does,
        // checks for null first.
        mWsBinder.getAlbums(ID, start, end);
    }

    /**
     * Same paging rule as getAlbums, but for one album's songs. The first-page ID makes the reply
     * handler push or refresh the song level, and the more-songs ID appends to it.
     */
    private void getSongsOfAlbum(String ID, Album album) {
        int start = 0;
        int end = Constants.ONCE_PULL; //default size
        if (ID.equals("AudioLibrary.AlbumsGetMoreSongs")) {
            if (getAdapter().getLimits().getEnd() >= getAdapter().getLimits().getTotal()) {
                UI.showToast(R.string.no_more);
                return;
            }

            start = getAdapter().getLimits().getEnd();
            end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL;
        }

        int textid = -1;
        if (ID.equals("AudioLibrary.AlbumsGetMoreSongs"))
            textid = R.string.loading_more;
        showWaiting(textid);
        mWsBinder.getSongsOfAlbum(ID, album.getAlbumid(), start, end);
    }

    private void loadMore() {
        // The type comes from the first item, so an empty list reports VIEW_TYPE_UNKNOW and
        // neither request is sent.
        AlbumsAdapter adapter =  getAdapter();
        // 2105: album list, 2106: song list
        if (adapter.getViewType() == Constants.VIEW_TYPE_ALBUM)
            getAlbums("AudioLibrary.AlbumsGetMoreAlbums");
        else if (adapter.getViewType() == Constants.VIEW_TYPE_SONG)
            getSongsOfAlbum("AudioLibrary.AlbumsGetMoreSongs", curAlbum);
    }


    private void bindWsService() {
        Intent wsIntent = new Intent(getContext(), WsService.class);
        App.getAppContext().bindService(wsIntent, connection, Context.BIND_AUTO_CREATE); //bind service
    }
    private void unbindWsService() {
        // The listener is removed before unbinding so later service messages stop reaching this
        // fragment.
        if (mWsBinder != null)
            mWsBinder.removeListener(wsListener);
        if (connection != null)
            App.getAppContext().unbindService(connection);//unbind service
    }

    /**
     * On connect, stores the binder, registers the listener and loads the first album page. A
     * disconnect changes nothing, so mWsBinder keeps the old binder.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: "+mWsBinder);

            mWsBinder.addListener(wsListener);

            getAlbums(null);
        }
    };

    private class WsListener extends WsServiceListener {

        @Override
        public void onMessage(String m) {
            // Parsed on the calling thread; every view and adapter change below happens in the
            // runnable posted to the UI thread, which needs getActivity to be non-null.
            Gson gson = new Gson();
            final  Msg msg = gson.fromJson(m, Msg.class);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    // Messages without an id are dropped, and ids not matched below are ignored.
                    if (msg.id==null)
                        return;

                    if (msg.id.equals("Player.GetPlayTime")) {

                    }
                    else if (msg.id.equals("AudioLibrary.GetAlbums")) {
                        // First-page album reply: one counted request is done, and the overlay
                        // hides only if none remain.
                        --libUp;
                        hideWaiting();
                        AlbumsInfo info = AlbumsInfo.fromJson(msg.result);

                        // With no list yet, the album level is created. Otherwise the bottom list
                        // is refreshed in place, even while it is hidden under a song list, and
                        // the song level is left as it is.
                        if (recyclerViews.size()<1) {

                            addRecyclerView(AlbumsInfo.isValid(info) ? info.getAlbums():null);

                            getAdapter().setTitle(null);
                            // An invalid reply still gets an empty Limits, so later paging reads a
                            // non-null object.
                            getAdapter().setLimits(AlbumsInfo.isValid(info) ? info.getLimits() : new Limits());

                            showTitle();
                        }

                        else {

                            AlbumsAdapter adapter = (AlbumsAdapter) recyclerViews.get(0).getAdapter();
                            adapter.setLimits(AlbumsInfo.isValid(info) ? info.getLimits() : new Limits());
                            adapter.setTitle(null);
                            adapter.setItems(AlbumsInfo.isValid(info) ? info.getAlbums() : null);
                            adapter.notifyDataSetChanged();
                        }

                    }
                    else if (msg.id.equals("AudioLibrary.AlbumsGetMoreAlbums")) {
                        // Not counted in libUp, so the overlay hides at once unless a library
                        // update is still pending.
                        hideWaiting();
                        AlbumsInfo info = AlbumsInfo.fromJson(msg.result);
                        if (!AlbumsInfo.isValid(info))
                            return;

                        getAdapter().addItems(info.getAlbums());
                        getAdapter().setLimits(info.getLimits());
                        // Appended items need a full refresh, since no range notification is sent.
                        reload();

                    }
                    else if (msg.id.equals("AudioLibrary.AlbumsGetSongs")) {
                        --libUp;
                        hideWaiting();

                        SongsInfo info = SongsInfo.fromJson(msg.result);

                        // With only the album list showing, it is hidden and a song list titled
                        // with the album label is pushed. When a song list is already open, level
                        // 1 is refreshed in place.
                        if (recyclerViews.size()<2){
                            getRecyclerView().setVisibility(View.GONE);
                            addRecyclerView(SongsInfo.isValid(info) ? info.getSongs() : null);
                            getAdapter().setTitle(curAlbum.getLabel());
                            getAdapter().setLimits(SongsInfo.isValid(info) ? info.getLimits() : new Limits());
                            showTitle();
                        }
                        else {
                            AlbumsAdapter adapter = (AlbumsAdapter) recyclerViews.get(1).getAdapter();
                            adapter.setLimits(SongsInfo.isValid(info) ? info.getLimits() : new Limits());
                            adapter.setTitle(null);
                            adapter.setItems(SongsInfo.isValid(info) ? info.getSongs() : null);
                            adapter.notifyDataSetChanged();
                        }

                        // Play-all appears only when the reply held at least one song.
                        showRightBtn((SongsInfo.isValid(info) && info.getSongs().size()>0));
                    }
                    else if (msg.id.equals("AudioLibrary.AlbumsGetMoreSongs")) {
                        hideWaiting();

                        SongsInfo info = SongsInfo.fromJson(msg.result);
                        // Dropped as well when the song list was closed before it came.
                        if (!SongsInfo.isValid(info) || getAdapter().getViewType() != Constants.VIEW_TYPE_SONG)
                            return;

                        getAdapter().addItems(info.getSongs());
                        getAdapter().setLimits(info.getLimits());
                        reload();
                    }
                }
            });
        }
    }

    private class ItemClickListener extends OnRVItemClickListener {

        /**
         * Album items open a level: the album is remembered, pager scrolling is turned off and its
         * songs are requested, and the song list is pushed when the reply arrives. Any other item
         * is queued to play on its own as a one-element list.
         */
        @Override
        public void onItemClick(View view, int position) {
            AlbumsAdapter adapter = getAdapter();
            Object o = adapter.getItems().get(position);
            if (o instanceof Album) {
                enableScrollViewPager(false);
                curAlbum = (Album) o;
                getSongsOfAlbum("AudioLibrary.AlbumsGetSongs", curAlbum);
            }
            else {
                App.getInstance().setNeedGo(true);
                List songs = Arrays.asList(o);
                note("add songs to playlist play", songs);
            }
        }
    }

    /**
     * Holds either albums or songs in a raw list and hands view type, holder creation, binding and
     * item count to VHolder. The title is null at the album level, and limits keep the paging
     * window from the last reply.
     */
    public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList items;
        private Context context;
        private OnRVItemClickListener listener;

        @Override
        public int getItemViewType(int position) {
            return VHolder.getViewType(items.get(position));
        }
        /**
         * The whole list is classified by its first item.
         */
        public int getViewType() {
            // 2900: no items
            if (items == null || items.size() == 0)
                return Constants.VIEW_TYPE_UNKNOW;

            Object o = items.get(0);
            return VHolder.getViewType(o);
        }

        public void setItems(ArrayList items) {
            // The list is kept by reference, so later addItems calls grow the caller's list too.
            this.items = items;
        }
        public void addItems(ArrayList items) {
            // Appends in place; the current list and the argument must be non-null, which the
            // valid-reply checks before each call ensure for the argument.
            this.items.addAll(items);
        }
        public ArrayList getItems(){
            return items;
        }

        public AlbumsAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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
            // The count is delegated to VHolder together with the possibly null list.
            return VHolder.getCount(items);
        }
        public void setOnItemClickListener(OnRVItemClickListener listener){
            this.listener = listener;

        }

        private Limits limits;
        public void setLimits(Limits limits) {
            this.limits = limits;
        }
        public Limits getLimits(){
            return limits;
        }
    }

    private void reload() {
        // A full refresh after appending, as in both load-more branches.
        getAdapter().notifyDataSetChanged();
    }

    public AlbumsAdapter getAdapter() {
        // Returns the adapter of the top list, so at least one list must be on the stack.
        return (AlbumsAdapter) getRecyclerView().getAdapter();
    }
}
