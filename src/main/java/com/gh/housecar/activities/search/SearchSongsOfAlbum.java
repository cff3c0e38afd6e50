/*
 * Lists the songs of one album, received as JSON in the "album" intent extra, and on a tap
 * broadcasts the chosen song for playback. onCreate decodes the album, builds the list, binds to
 * WsService and registers a volume receiver. When the binding connects, the connection registers
 * WsListener and asks for the album's songs under a request id. WsListener matches that id in the
 * reply and, on the UI thread, appends the songs to the shared songs list that the adapter reads,
 * then refreshes the view. A tap sets the App need-go flag and broadcasts the song through note.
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
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.rpc.music.album.Album;
import com.gh.housecar.bean.rpc.music.song.Song;
import com.gh.housecar.bean.rpc.music.song.SongsInfo;
import com.gh.housecar.data.Constants;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.view.viewHolder.VHolder;
import com.gh.housecar.view.waiting.WaitingView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchSongsOfAlbum extends BaseActivity {
	private static final String TAG = "SearchSongsOfAlbum";
	
	/**
	 * Null when the "album" extra is missing; then the header is blank and no song request is
	 * sent.
	 */
	private Album album;
	WaitingView waitingView;
	/**
	 * Backing list for the adapter and the click handler; replies are only appended and never
	 * cleared, so a repeated reply duplicates rows.
	 */
	private ArrayList<Song> songs = new ArrayList<Song>();
	Receiver receiver = new Receiver();
	private WsListener wsListener = new WsListener();
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mWsBinder = (WsService.WsBinder) service;
			GLog.i(TAG, "onServiceConnected: " + mWsBinder);
			mWsBinder.addListener(wsListener);
			// The listener is added before the request is sent, so the reply with this id reaches
			// WsListener.
			if (album != null) {
				// Passing -1 shows the overlay without a title, since showWaiting sets a title
				// only for ids above zero.
				showWaiting(-1);
				// the request id is echoed back in the reply and matched in WsListener
				mWsBinder.getSongsOfAlbum("AudioLibrary.GetSearchSongsOfAlbums", album.getAlbumid(), 0, Constants.ONCE_PULL);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		this.showScreenChange();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_next);
		this.setScreenDirection();

		String jsonstring = this.getIntent().getStringExtra("album");
	    Gson gson = new Gson();
	    album = gson.fromJson(jsonstring, Album.class);

	    super.showHeader(album!=null?album.getLabel():"");

		// The adapter is set up before binding so that reload has an adapter to refresh when the
		// reply arrives.
		this.initUI();
		this.bindWsService();
		this.registReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setScreenDirection();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed before unbinding so no further messages reach this activity.
		this.unbindWsService();
		this.unregisterReceiver(receiver);
		this.hideWaiting();
	}
	
	public void registReceiver(){
		IntentFilter filter = new IntentFilter();  
		filter.addAction("volume changed");
        registerReceiver(receiver, filter);
	}
	private void bindWsService(){
		Intent serviceIntent = new Intent(this, WsService.class);
		bindService(serviceIntent, connection, BIND_AUTO_CREATE);        
    }
	private void unbindWsService(){
		if (mWsBinder!=null){
			mWsBinder.removeListener(wsListener);
		}
		if (connection!=null)
			unbindService(connection);
    }
	/**
	 * Sends the songs as one JSON array string under the "songs" extra, with the given string as
	 * the broadcast action; receivers of that action decode it.
	 */
	private void note(String action, List songs){
		Intent intent = new Intent(action);
		Gson gson = new Gson();
	    String jsonstring = gson.toJson(songs);
	    intent.putExtra("songs", jsonstring);
		sendBroadcast(intent);
	}
	
	private void initUI() {
		this.setupRecyclerView();
		
		this.showScreenChange();
		this.showLeftVolumeView();
	}
	
	private void setupRecyclerView(){
		RecyclerView recyclerView = getRecyclerView();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SongsAdapter adapter = new SongsAdapter(this);
        adapter.setOnItemClickListener(new OnRVItemClickListener() {
		    @Override  
		    public void onItemClick(View view, int position) {  
				// The flag is set before the broadcast goes out.
				App.getInstance().setNeedGo(true);
				// Wraps the tapped song in a one-element list, so the broadcast always carries a
				// JSON array even for a single song.
				note("add songs to playlist play", Arrays.asList(songs.get(position)));
		    }
		});
        recyclerView.setAdapter(adapter);
    }
	private RecyclerView getRecyclerView(){
		return findViewById(R.id.recyclerView);
	}

	/**
	 * Any overlay already shown is dismissed first, so at most one waiting view stays attached.
	 */
	public void showWaiting(int textid){
		this.hideWaiting();
	    this.waitingView = WaitingView.show((ViewGroup)getWindow().getDecorView(), this);
	    if (textid>0) {
			this.waitingView.setTitle(textid);
	    }
	}

	public void hideWaiting(){
		// The field is cleared after dismissal, so a later call from onDestroy does nothing.
		if (this.waitingView!=null){
			this.waitingView.dissmiss();
			this.waitingView = null;
		}
	}

	private SongsAdapter getAdapter(){
		// The cast holds because setupRecyclerView installs a SongsAdapter on this view.
		return (SongsAdapter) getRecyclerView().getAdapter();
	}

	private void reload(){
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Reads the activity's songs list and passes view type, holder creation, binding and item
	 * count to VHolder; the click listener set from setupRecyclerView is handed into every bind.
	 */
	public class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private OnRVItemClickListener listener;
		private Context context;

		public SongsAdapter(Context context) {
			this.context = context;
		}

		public Song getItem(int position) {
			return songs.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			return VHolder.getViewType(getItem(position));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return VHolder.create(context, parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Logs the listener on every bind, so a null listener shows up when rows do not
			// respond to taps.
			GLog.i(TAG, "onBindViewHolder: " + listener);
			VHolder.bind(context, holder, getItem(position), position, listener);
		}

		@Override
		public int getItemCount() {
			return VHolder.getCount(songs);
		}

		public void setOnItemClickListener(OnRVItemClickListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Receives every service message and acts only on replies carrying the songs request id.
	 */
	private class WsListener extends WsServiceListener {
		@Override
		public void onMessage(String message) {
			final Gson gson = new Gson();
			final Msg msg = gson.fromJson(message, Msg.class);
			// Messages without an id are dropped before anything is posted to the UI thread.
			if (msg.id == null) {
				return;
			}
			// The list, the adapter and the waiting overlay are changed only inside runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (msg.id.equals("AudioLibrary.GetSearchSongsOfAlbums")) {
						// Hidden before the result check, so the overlay also goes away when the
						// reply has no songs.
						hideWaiting();
						// Re-serializing the generic result and parsing it again turns it into a
						// typed SongsInfo.
						String jsonstring = gson.toJson(msg.result);
						SongsInfo songsInfo = gson.fromJson(jsonstring, SongsInfo.class);
						if (songsInfo == null || songsInfo.getSongs() == null) {
							return;
						}
						songs.addAll(songsInfo.getSongs());
						reload();
					}
				}
			});
		}
	}

	/**
	 * Registered for the "volume changed" action only; each such broadcast redraws the left volume
	 * view.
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

	
}
