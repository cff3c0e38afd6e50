/*
 * A full-window overlay that show() adds to the activity's decor view, holding a two-page pager
 * (audio list on page 0, video list on page 1) and two toolbar buttons that switch pages and
 * recolour to mark the active one. The constructor inflates the layout, wires the toolbar, builds
 * both pages, sizes the pager for the current orientation and registers a receiver, so later
 * orientation broadcasts re-run that sizing. Tapping the background or calling dissmiss() removes
 * the overlay and notifies the listener, and detaching unregisters the receiver.
 */
package com.gh.housecar.view.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.bean.rpc.player.Player;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.utils.Display;
import com.gh.housecar.utils.GLog;

import java.util.ArrayList;

public class PlaylistView extends ConstraintLayout {
    private final static String TAG = "PlaylistView";
    /**
     * Registered once in the activity constructor; unRegisterReceiver sets it to null after
     * unregistering.
     */
    private Receiver receiver = new Receiver();
    private AppCompatActivity mContext;
    private ConstraintLayout layoutPlaylist;
    private OnPlaylistListener listener;
    private ArrayList<View> vList;
    private AudioPlaylistView audioPlaylistView;
    private VideoPlaylistView videoPlaylistView;

    /**
     * Call after construction: the page views are built in the constructor and keep their own
     * reference, so a new listener must be passed on here to reach them.
     */
    public void setListener(OnPlaylistListener listener) {
        this.listener = listener;

        audioPlaylistView.setListener(listener);
        videoPlaylistView.setListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.i(TAG, "onDetachedFromWindow: ");
        unRegisterReceiver();
    }

    /**
     * Only this constructor builds the content, page views and receiver; setupViewPager must run
     * before showScreenChange, and the receiver is registered last.
     */
    public PlaylistView(AppCompatActivity context) {
        super(context);

        this.mContext = context;

        // Inflating with this view as the root attaches the layout's children directly to it.
        LayoutInflater.from(context).inflate(R.layout.playlistview, this);
        layoutPlaylist = findViewById(R.id.layout_playlist);
        layoutPlaylist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });

        setupToolbar();
        setupViewPager();
        showScreenChange();
        registReceiver();
    }

    /**
     * Used for XML inflation; it inflates nothing and leaves mContext and the page views null, so
     * the public methods here need the activity constructor.
     */
    public PlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The decor view spans the whole window, so the overlay covers the activity content; the
     * caller keeps the returned view to set a listener and to dismiss it.
     */
    public static PlaylistView show(AppCompatActivity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        PlaylistView pv = new PlaylistView(activity);
        root.addView(pv);

        return pv;
    }

    /**
     * Removing the view detaches it and its pages, which runs their onDetachedFromWindow and
     * unregisters their receivers; the listener hears about it only after removal.
     */
    public void dissmiss() {
        ViewGroup root = (ViewGroup) mContext.getWindow().getDecorView();
        root.removeView(this);

        if (listener != null) {
            GLog.i(TAG, "dissmiss: ");
            listener.onDismiss(this);
        }

    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            GLog.i(TAG, "onReceive: " + action);

            // Must match the action registered in registReceiver and the string the broadcaster
            // sends.
            if (action.equals("screen orientation changed")) {
                showScreenChange();
            }

        }
    }


    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("screen orientation changed");
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * Clearing the field makes a second call do nothing, since Android throws
     * IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    private void unRegisterReceiver() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Drops every constraint the pager had in the cloned set so each orientation starts from
     * scratch.
     */
    private void clearConstraints(ConstraintSet cs) {
        cs.clear(R.id.vp_playlist);

    }

    /**
     * Landscape case: a nav bar on the right shows up as content width plus status bar being less
     * than decor width, e.g. 2094 + 66 = 2160 < 2340, so the pager's end margin becomes the nav
     * bar height.
     */
    private void reConstrainLand() {
        AppCompatActivity act = mContext;
        int widthDisP = Display.getDecorViewWidth(act);
        int widthConP = Display.getContentViewWidth(act);
        int statusBarHeight = Display.getStatusBarHeight(act);
        // navbarHeight 在右边
        int navbarHeight = 0;
        if ((widthConP + statusBarHeight) < widthDisP) {
            navbarHeight = Display.getNavBarHeight(act);
        }

        ConstraintLayout layout = findViewById(R.id.layout_playlist);
        ViewPager vp = findViewById(R.id.vp_playlist);
        // A width of 0 is a match-constraint width, so the start and end connections below set the
        // pager's width.
        vp.getLayoutParams().width = 0;

        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        clearConstraints(set);

        set.connect(R.id.vp_playlist, ConstraintSet.START, R.id.layout_playlist, ConstraintSet.START);
        set.connect(R.id.vp_playlist, ConstraintSet.END, R.id.layout_playlist, ConstraintSet.END, navbarHeight);
        set.connect(R.id.vp_playlist, ConstraintSet.BOTTOM, R.id.layout_playlist, ConstraintSet.BOTTOM);
        // The pager fills the width and the height below a 150dp top margin.
        set.connect(R.id.vp_playlist, ConstraintSet.TOP, R.id.layout_playlist, ConstraintSet.TOP, Display.dp2Px(mContext, 150));

        set.applyTo(layout);
    }


    /**
     * Portrait case: the nav bar sits at the bottom when content height plus status bar is less
     * than decor height, and its height becomes the pager's bottom margin.
     */
    private void reConstrainPortrait() {
        AppCompatActivity act = mContext;
        int heightDisP = Display.getDecorViewHeight(act);
        int heightConP = Display.getContentViewHeight(act);
        int statusBarHeight = Display.getStatusBarHeight(act);
        // navbarHeight 在下边
        int navbarHeight = 0;
        if ((heightConP + statusBarHeight) < heightDisP) {
            navbarHeight = Display.getNavBarHeight(act);
        }

        ConstraintLayout layout = findViewById(R.id.layout_playlist);
        ViewPager vp = findViewById(R.id.vp_playlist);
        vp.getLayoutParams().width = 0;

        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        clearConstraints(set);

        set.connect(R.id.vp_playlist, ConstraintSet.START, R.id.layout_playlist, ConstraintSet.START);
        set.connect(R.id.vp_playlist, ConstraintSet.END, R.id.layout_playlist, ConstraintSet.END);
        set.connect(R.id.vp_playlist, ConstraintSet.BOTTOM, R.id.layout_playlist, ConstraintSet.BOTTOM, navbarHeight);
        // With no top constraint, "h,4:5" derives the height from the width at width:height 4:5,
        // e.g. a 1080px width gives a 1350px pager anchored above the nav bar.
        set.setDimensionRatio(R.id.vp_playlist, "h,4:5");

        set.applyTo(layout);
    }

    public void showScreenChange() {
        // The activity must be a BaseActivity; any other type throws ClassCastException here.
        BaseActivity act = (BaseActivity) mContext;
        if (act.isLandScape()) {
            reConstrainLand();
        } else {
            reConstrainPortrait();
        }
    }


    private ViewPager getViewPager() {
        return findViewById(R.id.vp_playlist);
    }

    /**
     * The order of vList fixes the page indexes used by showItem, showBar and the toolbar: 0 is
     * audio, 1 is video.
     */
    private void setupViewPager() {
        vList = new ArrayList<>();

        audioPlaylistView = new AudioPlaylistView(mContext);
        audioPlaylistView.setPlaylistView(this);

        videoPlaylistView = new VideoPlaylistView(mContext);
        videoPlaylistView.setPlaylistView(this);

        vList.add(audioPlaylistView);
        vList.add(videoPlaylistView);

        ViewPager viewPager = getViewPager();
        viewPager.setAdapter(new ViewPagerAdapter(mContext));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                GLog.i(TAG, "onPageSelected: ");

                showBar(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on the video page when the current player is the video player; otherwise the pager
        // stays on page 0.
        Player player = MediaLib.getInstance().getPlayer();
        if (player != null) {
            if (player.getPlayerid() == Constants.PLAYER_VIDEO_ID) {
                showItem(1);
            }
        }
    }

    /**
     * Returns early when the page is already shown, so repeated taps on the same button do
     * nothing.
     */
    private void showItem(int position) {
        ViewPager vp = getViewPager();

        if (vp.getCurrentItem() == position) return;

        showBar(position);
        // Changing the page also fires onPageSelected, which calls showBar again with the same
        // index.
        vp.setCurrentItem(position);
    }

    /**
     * Only indexes 0 and 1 make a button active; any other index leaves both inactive.
     */
    private void showBar(int position) {
        Button btn_music = findViewById(R.id.btn_music);
        Button btn_video = findViewById(R.id.btn_video);

        btn_music.setTextColor(
                getResources().getColorStateList(position == 0 ? R.color.tool_bar_text_color_active : R.color.tool_bar_text_color_noactive)
        );

        btn_video.setTextColor(
                getResources().getColorStateList(position == 1 ? R.color.tool_bar_text_color_active : R.color.tool_bar_text_color_noactive)
        );
    }


    private void setupToolbar() {

        showItem(0);

        final Button btn_music = findViewById(R.id.btn_music);
        final Button btn_video = findViewById(R.id.btn_video);

        btn_music.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showItem(0);
            }
        });

        btn_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showItem(1);
            }
        });
    }

    /**
     * The pages are the two views built once in setupViewPager, so instantiateItem returns the
     * view itself (which is why isViewFromObject compares identity) and destroyItem only detaches
     * it, leaving its state in place for when it is re-added.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private Context context;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return vList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(vList.get(position));
            return vList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(vList.get(position));
        }
    }


    private ViewPagerAdapter getAdapter() {
        return (ViewPagerAdapter) getViewPager().getAdapter();
    }


}
