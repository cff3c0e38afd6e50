/*
 * Shows the music screen: a MusicCategoryBar above a paging ViewPager with four child pages for
 * files, featured, albums and artists. Bar clicks call setPage, and page changes call setCurItem,
 * so the bar and the pager stay in step. The view is inflated once and reused. A receiver
 * registered in onCreate and removed in onDestroy recolors the bar on the "screen orientation
 * changed" broadcast. back() forwards to the visible page only while the bar is hidden.
 */
package com.gh.housecar.fragments.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.R;
import com.gh.housecar.fragments.BaseFragment;
import com.gh.housecar.fragments.FragmentAdapter;
import com.gh.housecar.fragments.music.album.AlbumsFragment;
import com.gh.housecar.fragments.music.artist.ArtistsFragment;
import com.gh.housecar.fragments.music.featured.FeaturedsFragment;
import com.gh.housecar.fragments.music.file.FilesFragment;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.view.NoSlideViewPager;
import com.gh.housecar.view.bar.MusicCategoryBar;

public class MusicFragment extends BaseFragment {

    private static final String TAG = "MusicFragment";

    /**
     * Cached so that later onCreateView calls return the same view without running setup again.
     */
    private View v;
    private MusicCategoryBar musicCategoryBar;
    private ViewPager viewPager;

    /**
     * Set to null after unregistering, so a second unRegisterReceiver call skips
     * unregisterReceiver, which would throw IllegalArgumentException for a receiver that is not
     * registered.
     */
    private Receiver receiver = new Receiver();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.i(TAG, "onCreate: ");
        // getMainActivity is already set here, because onAttach runs before onCreate.
        registReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_music, container, false);

            // The bar must be found first, because both the pager listener and showScreenChange
            // use musicCategoryBar.
            setupCategoryBar();
            setupViewPager();
            showScreenChange();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLog.i(TAG, "onDestroy: ");
        unRegisterReceiver();
    }

    @Override
    public boolean back() {
        // Returns true without asking any page while the view is not built or the bar is visible.
        if (musicCategoryBar == null) return true;
        if (musicCategoryBar.getVisibility() == View.VISIBLE) return true;

        FragmentAdapter fa = (FragmentAdapter) viewPager.getAdapter();
        // The current page index selects the child fragment whose back() result is returned.
        BaseFragment bf = (BaseFragment) fa.getItem(viewPager.getCurrentItem());
        if (bf == null) return true;
        return bf.back();
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        // The broadcast's action must match this exact string for the receiver to get it.
        filter.addAction("screen orientation changed");
        getMainActivity().registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver() {
        if (receiver != null) {
            // onDestroy runs before onDetach, so the activity reference is still set here.
            getMainActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void setupCategoryBar() {
        musicCategoryBar = v.findViewById(R.id.music_category_bar);
        musicCategoryBar.setOnBarItemClickListener(new MusicCategoryBar.OnBarItemClickListener() {
            @Override
            public void onBarItemClick(View v, int position) {
                GLog.i(TAG, "onBarItemClick: " + position);
                setPage(position);
            }
        });
    }

    @Override
    public void showCategoryBar(boolean show) {
        musicCategoryBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableScrollViewPager(boolean enable) {
        // The cast requires the layout's pager to be a NoSlideViewPager, or it throws
        // ClassCastException.
        NoSlideViewPager nvp = (NoSlideViewPager) viewPager;
        nvp.setCanScroll(enable);
    }

    public void setPage(int position) {
        // Passing false jumps to the page without the smooth-scroll animation.
        viewPager.setCurrentItem(position, false);
    }

    private FragmentAdapter getAdapter() {
        // The pages use the child fragment manager, so they belong to this fragment. The order of
        // addFragment calls sets the positions the bar uses: 0 files, 1 featured, 2 albums, 3
        // artists.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager());
        adapter.addFragment(new FilesFragment());
        adapter.addFragment(new FeaturedsFragment());
        adapter.addFragment(new AlbumsFragment());
        adapter.addFragment(new ArtistsFragment());
        return adapter;
    }

    private void setupViewPager() {
        viewPager = v.findViewById(R.id.music_view_pager);
        viewPager.setAdapter(getAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                GLog.i(TAG, "onPageSelected: ");
                // Keeps the bar's highlight in step when the user swipes; a page chosen from the
                // bar also passes through here.
                musicCategoryBar.setCurItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Uses the content background color in landscape and the status bar color in portrait.
     */
    private void showScreenChange() {
        if (getMainActivity().isLandScape()) {
            musicCategoryBar.setBackgroundColor(getResources().getColor(R.color.contentBackground));
        } else {
            musicCategoryBar.setBackgroundColor(getResources().getColor(R.color.statusBarBackground));
        }
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);

            // Only the one action is in the filter, so any other action is ignored.
            if (action.equals("screen orientation changed")) {
                showScreenChange();
            }
        }
    }
}
