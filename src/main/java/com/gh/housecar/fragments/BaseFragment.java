/*
 * Base class for fragments hosted in MainActivity. It keeps the activity reference from onAttach
 * until onDetach and forwards category-bar and paging requests to a parent MusicFragment or
 * VideoFragment. back() returns true by default, and MusicFragment overrides it to delegate to its
 * current page.
 */
package com.gh.housecar.fragments;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.fragments.music.MusicFragment;
import com.gh.housecar.fragments.video.VideoFragment;

public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    private MainActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity; getMainActivity
        // returns null before attach and after detach.
        activity = (MainActivity) context;
    }

    public MainActivity getMainActivity() {
        return activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Does nothing when there is no parent fragment or the parent is neither type. MusicFragment
     * overrides this method to act on its own bar.
     */
    public void showCategoryBar(boolean show) {
        Fragment parentFragment = getParentFragment();

        if (parentFragment != null && parentFragment instanceof MusicFragment) {
            ((MusicFragment) parentFragment).showCategoryBar(show);
        } else if (parentFragment != null && parentFragment instanceof VideoFragment) {
            ((VideoFragment) parentFragment).showCategoryBar(show);
        }
    }

    public void enableScrollViewPager(boolean enable) {
        Fragment parentFragment = getParentFragment();

        if (parentFragment != null && parentFragment instanceof MusicFragment) {
            ((MusicFragment) parentFragment).enableScrollViewPager(enable);
        } else if (parentFragment != null && parentFragment instanceof VideoFragment) {
            ((VideoFragment) parentFragment).enableScrollViewPager(enable);
        }
    }

    /**
     * The default result is true; overrides such as MusicFragment.back return a child's result
     * instead.
     */
    public boolean back() {
        Log.d(TAG, "back: " + this);
        return true;
    }
}
