/*
 * Browses the music library in three drill-down levels: artists, then one artist's albums, then
 * one album's songs, fetched in pages through a bound WsService. Each level is its own
 * AutoLoadRecyleView stacked in one FrameLayout, and the recyclerViews list acts as the stack: the
 * last entry is the visible level, lower entries are hidden, and back pops the top. Requests go
 * out through the service binder. Replies come back as JSON messages whose id picks the handler
 * that creates, refreshes or extends a level on the UI thread. Library and storage broadcasts
 * re-request every open level, and the libUp counter keeps one waiting overlay up until all of
 * those replies have arrived.
 */
package com.gh.housecar.fragments.music.artist;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.bean.rpc.msg.Limits;
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.rpc.music.album.Album;
import com.gh.housecar.bean.rpc.music.album.AlbumsInfo;
import com.gh.housecar.bean.rpc.music.artist.Artist;
import com.gh.housecar.bean.rpc.music.artist.ArtistsInfo;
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

/**
 * curArtist and curAlbum are the selections that opened the second and third levels, so refreshes
 * and paging can request them again.
 */
public class ArtistsFragment extends BaseFragment {
    private static final String TAG = "ArtistsFragment";
    private View rootView;
    /**
     * Stack of open levels: index 0 is the artist list, 1 the albums of curArtist and 2 the songs
     * of curAlbum, and the WsListener handlers refresh levels by these indexes.
     */
    private ArrayList<AutoLoadRecyleView>recyclerViews;
    private Artist curArtist;
    private Album curAlbum;
    /**
     * Overlay currently shown, or null; showWaiting dismisses any previous one before creating
     * another, so at most one is attached.
     */
    private WaitingView waitingView;

    /**
     * Set by onServiceConnected; getArtists, getAlbumsOfArtist and getSongsOfAlbum dereference it
     * directly, while libUpdate checks it first.
     */
    private WsService.WsBinder mWsBinder;
    private WsListener wsListener = new WsListener();
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG,"onServiceConnected: "+mWsBinder);
            // The listener is registered before the first request is sent, so WsListener receives
            // the reply to that first getArtists call.
            mWsBinder.addListener(wsListener);
            getArtists(null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, both on the application context.
     */
    private Reciver reciver = new Reciver();
    /**
     * Binds the service before any view exists; the artist list is requested only once the
     * connection callback delivers the binder.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDatas();
        addReceiver();
        bindWsService();


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GLog.i(TAG,"onCreateView: ");
        // rootView is kept when the view is created again, so the inflated layout and its stack of
        // lists survive; initUI runs only on the first inflation.
        if(null == rootView){
            rootView = inflater.inflate(R.layout.fragment_music_category,container,false);
            initUI();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        GLog.i(TAG,"onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        GLog.i(TAG,"onStop: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLog.i(TAG,"onDestroy: ");
        removeReceiver();
        unbindWsService();
        // libUp is zeroed before hideWaiting because hideWaiting leaves the overlay up while the
        // counter is above zero.
        libUp = 0;
        hideWaiting();

    }

    /**
     * Pops one level and returns false while more than one list is open; at the artist level, or
     * with no list yet, it returns true and changes nothing.
     */
    @Override
    public boolean back() {
        if(null != recyclerViews && recyclerViews.size()>1 ){
            backClick();
            return false;
        }else {
            return true;
        }

    }

    /**
     * Number of level reloads from libUpdate still waiting for their reply. First-page reply
     * handlers decrement it, and hideWaiting keeps the overlay while it is above zero; paging
     * replies leave it alone. Replies from ordinary navigation also decrement it, so it can drop
     * below zero until the next libUpdate or overlay timeout resets it.
     */
    private int libUp = 0;

    private void libUpdate() {
        // Before the service is connected there is nothing to reload; the connection loads the
        // artists.
        if(null == mWsBinder){
            return;
        }
        // The counter is raised before each request, so only the first request (counter 1) passes
        // the libUp > 1 check in showWaiting and opens the overlay. With all three levels open it
        // reaches 3; replies bring it to 2, 1 and 0, and only the last hideWaiting dismisses.
        libUp = 0;
        libUp ++;
        getArtists(null);
        // size() > 1 means the album level is open; a remembered curArtist alone does not cause
        // albums to reload.
        if(null != curArtist && recyclerViews.size() > 1){
            libUp ++ ;
            getAlbumsOfArtist("AudioLibrary.ArtistsGetAlbums",curArtist);
        }
        if(null != curAlbum && recyclerViews.size()>2){
            libUp ++ ;
            getSongsOfAlbum("AudioLibrary.ArtistsGetSongs",curAlbum);
        }
    }

    private void initDatas() {
        curAlbum = null;
        curArtist = null;
        recyclerViews = new ArrayList<>();
    }

    private void reInit(){
        int count = recyclerViews.size();
        // Loops over the original size, because each call removes the current top.
        for (int i = 0; i < count; i++) {
            removeRecyclerView();
        }
        initDatas();
        getArtists(null);
    }

    /**
     * A null ID requests the first page, from 0 to ONCE_PULL; the paging ID continues from the end
     * in the top adapter's Limits. For example, with end 40 and total 40 a toast is shown and
     * nothing is sent; with end 40 and total 100 the request covers 40 to 40 plus ONCE_PULL.
     */
    private void getArtists(String ID) {
        int start = 0;
        int end = Constants.ONCE_PULL;
        Log.d(TAG, "getArtists: "+ID);
        if(null != ID && ID.equals("AudioLibrary.ArtistsGetMoreArtists")){
            if(getAdapter().getLimits().getEnd()>= getAdapter().getLimits().getTotal()){
                UI.showToast(R.string.no_more);
                return;
            }
            start = getAdapter().getLimits().getEnd();
            end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL ;
        }
        // -1 keeps the overlay's default text; only a paging request labels it as loading more.
        int textid = -1;
        if(null != ID && ID.equals("AudioLibrary.ArtistsGetMoreArtists")){
            textid = R.string.loading_more;
        }
        showWaiting(textid);
        // The overlay is shown before sending, so it covers the wait for the reply.
        mWsBinder.getArtists(ID,start,end);
    }

    /**
     * Uses the same paging scheme as getArtists, keyed on the albums paging ID and asking by
     * artist id; the Limits read belong to the top adapter, which is the album list when paging
     * starts from it.
     */
    private void getAlbumsOfArtist(String ID, Artist artist) {

        int start = 0;
        int end = Constants.ONCE_PULL;
        if(ID.equals("AudioLibrary.ArtistsGetMoreAlbums")){
            if(getAdapter().getLimits().getEnd()>= getAdapter().getLimits().getTotal()){
                UI.showToast(R.string.no_more);
                return;
            }
            start = getAdapter().getLimits().getEnd();
            end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL ;
        }
        int textid = -1;
        if(ID.equals("AudioLibrary.ArtistsGetMoreAlbums")){
            textid = R.string.loading_more;
        }
        showWaiting(textid);
        mWsBinder.getAlbumsOfArtist(ID,artist.getArtistid(),start,end);
    }

    /**
     * Uses the same paging scheme for songs, requested by album id.
     */
    private void getSongsOfAlbum(String ID, Album album) {

        int start = 0;
        int end = Constants.ONCE_PULL;
        if(ID.equals("AudioLibrary.ArtistsGetMoreSongs")){
            if(getAdapter().getLimits().getEnd()>= getAdapter().getLimits().getTotal()){
                UI.showToast(R.string.no_more);
                return;
            }
            start = getAdapter().getLimits().getEnd();
            end = getAdapter().getLimits().getEnd() + Constants.ONCE_PULL ;
        }
        int textid = -1;
        if(ID.equals("AudioLibrary.ArtistsGetMoreSongs")){
            textid = R.string.loading_more;
        }
        showWaiting(textid);
        mWsBinder.getSongsOfAlbum(ID,album.getAlbumid(),start,end);
    }



    /**
     * Called when the top list scrolls to its end. The type of the top list's first item decides
     * which level to page; an empty or null list gives VIEW_TYPE_UNKNOW, so nothing is requested.
     */
    private void loadMore() {
        ArtistsAdapter adapter = getAdapter();
        if(adapter.getViewType() == Constants.VIEW_TYPE_ARTIST){
            getArtists("AudioLibrary.ArtistsGetMoreArtists");
        }else if(adapter.getViewType() == Constants.VIEW_TYPE_ALBUM){
            getAlbumsOfArtist("AudioLibrary.ArtistsGetMoreAlbums",curArtist);
        }else if(adapter.getViewType() == Constants.VIEW_TYPE_SONG){
            getSongsOfAlbum("AudioLibrary.ArtistsGetMoreSongs",curAlbum);
        }
    }

    private void bindWsService(){
        Intent wsIntent = new Intent(getContext(),WsService.class);
        // The binding uses the application context, and unbindWsService unbinds on that same
        // context.
        App.getAppContext().bindService(wsIntent,connection,Context.BIND_AUTO_CREATE);
    }

    /**
     * Detaches WsListener from the binder before unbinding from the application context that was
     * used for binding.
     */
    private void unbindWsService() {
        if(null != mWsBinder){
            mWsBinder.removeListener(wsListener);
        }
        if(null != connection ){
            App.getAppContext().unbindService(connection);
        }

    }

    /**
     * Sends a broadcast whose action is the given string, with the song list serialised by Gson
     * into a JSON string under the songs extra; receivers must parse that JSON back.
     */
    private void note(String note, List songs) {
        Intent intent = new Intent(note);
        Gson gson = new Gson();
        String filesString = gson.toJson(songs);
        intent.putExtra("songs", filesString);
        getContext().sendBroadcast(intent);
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        // Reciver reacts only to these three actions, and each of them leads to libUpdate.
        filter.addAction("app lib update");
        filter.addAction("udisk added");
        filter.addAction("udisk removed");
        App.getAppContext().registerReceiver(reciver,filter);

    }

    private void removeReceiver() {
        App.getAppContext().unregisterReceiver(reciver);
    }

    /**
     * After the pop, the title and header follow the new top list, and the play-all button is
     * hidden because only the song level shows it.
     */
    private void backClick() {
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
                // Play-all sends every item loaded so far in the top list, which may be fewer than
                // the server's total, after calling setNeedGo(true) on App.
                App.getInstance().setNeedGo(true);
                ArrayList<Song> songs = getAdapter().getItems();
                note("add songs to playlist play",songs);
            }
        });

    }

    public void showWaiting(int textid){
        // While more than one reload is pending, an overlay is already up from the first request,
        // so further calls return early.
        if(libUp > 1){
            return;
        }
        Log.d(TAG, "showWaiting: ");
        // Any previous overlay is dismissed so that only one is attached to rootView.
        hideWaiting();
        waitingView = WaitingView.show((ViewGroup) rootView,getContext());
        // If the overlay times out by itself, libUp is reset, so later requests and replies start
        // again from zero.
        waitingView.setListener(new OnWaitingViewListener() {
            @Override
            public void onAutoDissmissTimeout(WaitingView view) {
                libUp = 0;
            }
        });
        if(textid>0){
            waitingView.setTitle(textid);
        }    }

    public void hideWaiting(){
        Log.d(TAG, "hideWaiting: libUp "+libUp);
        // Pending reload replies keep the overlay up; the last reply, with the counter at zero or
        // below, dismisses it.
        if(libUp > 0){
            return;
        }
        if(null != waitingView ){
            waitingView.dissmiss();
            waitingView = null;
        }
    }



    private void showRightBtn(boolean show) {
        Button btnRight= rootView.findViewById(R.id.btn_play_all);
        btnRight.setVisibility(show?View.VISIBLE:View.GONE);
    }

    /**
     * Top of the stack, or null when no level exists yet.
     */
    private AutoLoadRecyleView getRecyclerView(){
        return recyclerViews.size()<=0?null:recyclerViews.get(recyclerViews.size()-1);
    }

    /**
     * Pushes a new level: a full-size list added on top in the FrameLayout, with its own adapter
     * over items, which is null when the reply was invalid. The caller hides the previous top and
     * sets the title and Limits afterwards.
     */
    private void addRecyclerView(ArrayList items) {
        FrameLayout layoutContent = rootView.findViewById(R.id.layout_content);
        AutoLoadRecyleView recyclerView = new AutoLoadRecyleView(getContext());
        // Reaching the end of the list pages the current top level through loadMore.
        recyclerView.setOnLoadListener(new AutoLoadRecyleView.OnLoadListener() {
            @Override
            public void onLoad() {
                GLog.i(TAG,"onLoad: ");
                loadMore();
            }
        });
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContent.addView(recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ArtistsAdapter adapter = new ArtistsAdapter(getContext(),items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener());
        recyclerViews.add(recyclerView);
    }

    /**
     * Removes the top list from both the layout and the stack, then shows the list beneath it,
     * which was hidden when the top was pushed.
     */
    private void removeRecyclerView() {
        FrameLayout layoutContent = rootView.findViewById(R.id.layout_content);
        RecyclerView curRv = getRecyclerView();
        layoutContent.removeView(curRv);
        recyclerViews.remove(curRv);
        RecyclerView prevRv = getRecyclerView();
        if(null != prevRv){
            prevRv.setVisibility(View.VISIBLE);
        }

    }

    private void showHeader(boolean isShow){
        ViewGroup header = rootView.findViewById(R.id.layout_header);
        header.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    /**
     * A null title marks the artist level: header hidden, category bar shown and view-pager
     * scrolling enabled. Any other level shows the header with its title and turns the other two
     * off.
     */
    private void showTitle() {
        String title = getAdapter().getTitle();
        Log.d(TAG, "showTitle: "+title);
        TextView textView = rootView.findViewById(R.id.tv_title);
        textView.setText(title);
        showHeader(null != title);
        showCategoryBar(null == title);
        enableScrollViewPager(null == title);
    }

    /**
     * Adapter of the top list, or null when the stack is empty.
     */
    private ArtistsAdapter getAdapter() {
        return null == getRecyclerView()?null: (ArtistsAdapter) getRecyclerView().getAdapter();
    }

    /**
     * Redraws the whole top list after paging has appended items.
     */
    private void reload() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Any of the three actions registered in addReceiver reloads every open level.
     */
    class Reciver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("app lib update")
                    || action.equals("udisk added")
                    ||action.equals("udisk removed")
                    ){
                libUpdate();
            }
        }
    }

    /**
     * Every level shares this listener; the type of the clicked object, not the level index,
     * chooses the action.
     */
    private class ItemClickListener extends OnRVItemClickListener{

        @Override
        public void onItemClick(View v, int position) {
            // The item comes from the top adapter, since only the top list is visible.
            Object item = getAdapter().getItems().get(position);
            if(item instanceof Artist){
                // View-pager scrolling is turned off at the click, before the album reply arrives
                // and showTitle turns it off again.
                enableScrollViewPager(false);
                curArtist = (Artist) item;
                getAlbumsOfArtist("AudioLibrary.ArtistsGetAlbums",curArtist);
            }else
            if(item instanceof Album){
                curAlbum = (Album) item;
                getSongsOfAlbum("AudioLibrary.ArtistsGetSongs",curAlbum);
            }
            else {
                // Anything other than an artist or an album is sent as a one-item list to be added
                // to the playlist and played.
                App.getInstance().setNeedGo(true);
                note("add songs to playlist play", Arrays.asList(item));
            }
        }
    }

    /**
     * One adapter per level, holding a raw list of artists, albums or songs. VHolder picks and
     * binds a holder for each item, and the stored title and Limits describe the level for
     * showTitle and paging.
     */
    public class ArtistsAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

        private Context context;
        private ArrayList items;
        private OnRVItemClickListener listener;
        private String  title;
        /**
         * Paging window reported by the server for this level; its end is the start of the next
         * page request.
         */
        private Limits limits;
        /**
         * Replaces the list reference when a level is refreshed; callers then notify the change.
         */
        public void setItems(ArrayList items) {
            Log.d(TAG, "setItems: "+items);
            this.items = items;
        }

        public void setLimits(Limits limits) {
            this.limits = limits;
        }

        public Limits getLimits() {
            return limits;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }



        /**
         * Appends a further page to the current list in place.
         */
        public void addItems(ArrayList items){
            Log.d(TAG, "addItems: "+items);
            this.items.addAll(items) ;
        }

        public ArrayList getItems() {
            return items;
        }

        public ArtistsAdapter(Context context, ArrayList list) {
            this.context = context;
            this.items = list;
        }

        /**
         * The level kind is judged from the first item; an empty or null list gives
         * VIEW_TYPE_UNKNOW.
         */
        public int getViewType(){
            if(null == items || items.size() == 0){
                return Constants.VIEW_TYPE_UNKNOW;
            }
            return VHolder.getViewType(items.get(0));

        }
        @Override
        public int getItemViewType(int position) {
            return VHolder.getViewType(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return VHolder.create(context,parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VHolder.bind(context,holder,items.get(position),position,listener);

        }

        /**
         * The count comes from VHolder.getCount rather than from items.size().
         */
        @Override
        public int getItemCount() {
            return VHolder.getCount(items);
        }

        public void setOnItemClickListener(OnRVItemClickListener listener){
            this.listener = listener;
        }
    }

    /**
     * Handles replies from the service. Gson parses each message on the calling thread, and all
     * view and state changes run on the UI thread.
     */
    private class WsListener extends WsServiceListener {
        @Override
        public void onMessage(String message) {
            Gson gson = new Gson();
            Msg msg = gson.fromJson(message,Msg.class);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Messages without an id are ignored, and Player.GetPlayTime is matched but
                    // does nothing here.
                    if(null == msg.id){
                        return;
                    }
                    if(msg.id.equals("Player.GetPlayTime")){

                    }else
                    if(msg.id.equals("AudioLibrary.GetArtists")){
                        // First-page artist replies, whether they follow the connection or
                        // libUpdate, arrive with this id. With no level open, the reply creates
                        // the root list; otherwise the root at index 0 is refreshed in place and
                        // deeper levels stay open. An invalid reply gives null items and empty
                        // Limits.
                        libUp--;
                        hideWaiting();
                        ArtistsInfo info = ArtistsInfo.fromJson(msg.result);
                        if(recyclerViews.size()<1){
                            Log.d(TAG, "run: 1-------------1");
                            addRecyclerView(ArtistsInfo.isValid(info)?info.getArtists():null);
                            getAdapter().setTitle(null);
                            getAdapter().setLimits(ArtistsInfo.isValid(info)?info.getLimits():new Limits());
                            showTitle();
                        }else {
                            Log.d(TAG, "run: 1-------------2");
                            ArtistsAdapter adapter = (ArtistsAdapter) recyclerViews.get(0).getAdapter();
                            adapter.setLimits(ArtistsInfo.isValid(info)?info.getLimits():new Limits());
                            adapter.setTitle(null);
                            adapter.setItems(ArtistsInfo.isValid(info)?info.getArtists():null);;
                            adapter.notifyDataSetChanged();

                        }
                    }else if(msg.id.equals("AudioLibrary.ArtistsGetMoreArtists")){
                        // Paging replies do not change libUp. An invalid page is dropped after the
                        // overlay closes; a valid one is appended to the top list and its Limits
                        // move forward.
                        hideWaiting();
                        ArtistsInfo info = ArtistsInfo.fromJson(msg.result);
                        if(!ArtistsInfo.isValid(info)){
                            return;
                        }
                        getAdapter().addItems(info.getArtists());
                        getAdapter().setLimits(info.getLimits());
                        reload();
                    } else if(msg.id.equals("AudioLibrary.ArtistsGetAlbums")){
                        // Fewer than two levels means this answers an artist click: the artist
                        // list is hidden, and an album level titled with curArtist's label is
                        // pushed. Otherwise the reply refreshes index 1 in place.
                        libUp--;
                        hideWaiting();
                        AlbumsInfo info = AlbumsInfo.fromJson(msg.result);
                        Log.d(TAG, "run: AlbumsInfo = "+info);
                        if(recyclerViews.size()<2){
                            getRecyclerView().setVisibility(View.GONE);
                            addRecyclerView(AlbumsInfo.isValid(info)?info.getAlbums():null);
                            getAdapter().setTitle(curArtist.getLabel());
                            getAdapter().setLimits(AlbumsInfo.isValid(info)?info.getLimits():new Limits());
                            showTitle();
                        }else {
                            ArtistsAdapter adapter = (ArtistsAdapter) recyclerViews.get(1).getAdapter();
                            adapter.setLimits(AlbumsInfo.isValid(info)?info.getLimits():new Limits());
                            adapter.setTitle(curArtist.getLabel());
                            adapter.setItems(AlbumsInfo.isValid(info)?info.getAlbums():null);;
                            adapter.notifyDataSetChanged();

                        }
                    }else if(msg.id.equals("AudioLibrary.ArtistsGetMoreAlbums")){
                        hideWaiting();
                        AlbumsInfo info= AlbumsInfo.fromJson(msg.result);
                        // Dropped as well when the album list was closed before it came.
                        if(!AlbumsInfo.isValid(info) || getAdapter().getViewType() != Constants.VIEW_TYPE_ALBUM){
                            return;
                        }
                        getAdapter().addItems(info.getAlbums());
                        getAdapter().setLimits(info.getLimits());
                        reload();
                    } else if(msg.id.equals("AudioLibrary.ArtistsGetSongs")){
                        // Handled like the album reply, but at the third level and titled with
                        // curAlbum's label.
                        libUp--;
                        hideWaiting();
                        SongsInfo info = SongsInfo.fromJson(msg.result);
                        if(recyclerViews.size()<3){
                            getRecyclerView().setVisibility(View.GONE);
                            addRecyclerView(SongsInfo.isValid(info)?info.getSongs():null);
                            getAdapter().setTitle(curAlbum.getLabel());
                            getAdapter().setLimits(SongsInfo.isValid(info)?info.getLimits():new Limits());
                            showTitle();
                        }else {
                            ArtistsAdapter adapter = (ArtistsAdapter) recyclerViews.get(2).getAdapter();
                            adapter.setLimits(SongsInfo.isValid(info)?info.getLimits():new Limits());
                            adapter.setTitle(curAlbum.getLabel());
                            adapter.setItems(SongsInfo.isValid(info)?info.getSongs():null);;
                            adapter.notifyDataSetChanged();
                        }
                        // Play-all appears only when the reply holds at least one song.
                        showRightBtn(SongsInfo.isValid(info) && info.getSongs().size()>0 );
                    } else if(msg.id.equals("AudioLibrary.ArtistsGetMoreSongs")){
                        hideWaiting();
                        SongsInfo info= SongsInfo.fromJson(msg.result);
                        // Dropped as well when the song list was closed before it came.
                        if(!SongsInfo.isValid(info) || getAdapter().getViewType() != Constants.VIEW_TYPE_SONG){
                            return;
                        }
                        getAdapter().addItems(info.getSongs());
                        getAdapter().setLimits(info.getLimits());
                        reload();
                    }
                }
            });
        }

    }
}
