/*
 * Shows three video pages (disk browsing, recently played, history) in a view pager under a
 * category bar, and keeps the bar's selection and the pager's page in step in both directions. A
 * receiver is registered on the main activity in onCreate and unregistered in onDestroy; while
 * registered, each "screen orientation changed" broadcast recolours the bar. Back presses go to
 * the current page only while the bar is hidden, which a page brings about through
 * showCategoryBar(false).
 */
package com.gh.housecar.fragments.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.gh.housecar.R;
import com.gh.housecar.fragments.BaseFragment;
import com.gh.housecar.fragments.FragmentAdapter;
import com.gh.housecar.fragments.video.file.DiskFragment;
import com.gh.housecar.fragments.video.history.HistoryFragment;
import com.gh.housecar.fragments.video.recently.RecentlyFragment;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.view.NoSlideViewPager;
import com.gh.housecar.view.bar.VideoCategoryBar;

public class VideoFragment extends BaseFragment {
    private static final String TAG = "VideoFragment";
    private View v;
    private VideoCategoryBar videoCategoryBar;
    private ViewPager viewPager;
    /**
     * Created with the fragment; unRegisterReceiver nulls it after unregistering, so a second
     * unregister is skipped.
     */
    private Receiver receiver = new Receiver();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.i(TAG, "onCreate: ");
        registReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in v, so when the view is requested again the same hierarchy
        // is returned and bar and pager setup run once per fragment instance.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_video, container, false);
            setupCategoryBar();
            setupViewPager();
            // Must follow setupCategoryBar, since it sets the background of videoCategoryBar.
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
        // With no bar yet, or the bar shown, the result is true without asking any page; only a
        // hidden bar lets the current page decide.
        if (videoCategoryBar == null) {
            return true;
        }
        if (videoCategoryBar.getVisibility() == View.VISIBLE) {
            return true;
        }

        // The page is looked up by the pager's current index; index 0 gives the DiskFragment, the
        // first one added in getAdapter.
        BaseFragment fragment = (BaseFragment) ((FragmentAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        if (fragment == null) {
            return true;
        }

        return fragment.back();

    }

    private class Receiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            GLog.i(TAG, "onReceive: "+action);
            // The same literal action string that registReceiver puts in the filter.
            if(action.equals("screen orientation changed")){
                showScreenChange();
            }
        }
    }

    private void registReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("screen orientation changed");
        getMainActivity().registerReceiver(receiver,filter);
    }

    private void unRegisterReceiver(){
        if(receiver!=null){
            getMainActivity().unregisterReceiver(receiver);
            receiver=null;
        }
    }

    private void setupCategoryBar() {
        videoCategoryBar = v.findViewById(R.id.video_category_bar);
        videoCategoryBar.setOnBarItemClickListener(new VideoCategoryBar.OnBarItemClickListener() {
            @Override
            public void onBarItemClick(View view, int position) {
                GLog.i(TAG, "onBarItemClick: " + position);
                // Switches page without animation; onPageSelected then calls setCurItem on the bar
                // with the same position.
                setPage(position);
            }
        });
    }

    @Override
    public void showCategoryBar(boolean show) {
        videoCategoryBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableScrollViewPager(boolean enable) {
        // Assumes the layout's video_view_pager is a NoSlideViewPager; setCanScroll(false) stops
        // the user from swiping between pages.
        NoSlideViewPager vp = (NoSlideViewPager) viewPager;
        vp.setCanScroll(enable);
    }

    public void setPage(int page) {
        viewPager.setCurrentItem(page, false);
    }

    private FragmentAdapter getAdapter(){

        // The order of addFragment fixes the page indexes (0 disk, 1 recently, 2 history), which
        // are the positions the bar passes to setPage.
        FragmentAdapter adapter= new FragmentAdapter(getChildFragmentManager());
        adapter.addFragment(new DiskFragment());
        adapter.addFragment(new RecentlyFragment());
        adapter.addFragment(new HistoryFragment());

        return adapter;
    }

    private void setupViewPager(){
        viewPager = v.findViewById(R.id.video_view_pager);
        viewPager.setAdapter(getAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                GLog.i(TAG, "onPageSelected: ");
                // Keeps the bar highlight on the shown page, whether the page changed by a swipe
                // or by setPage.
                videoCategoryBar.setCurItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void  showScreenChange(){
        // The bar uses the content colour in landscape and the status bar colour otherwise; this
        // also runs at view creation so the first layout matches the orientation.
        if(getMainActivity().isLandScape()){
            videoCategoryBar.setBackgroundColor(getResources().getColor(R.color.contentBackground));
        }else{
            videoCategoryBar.setBackgroundColor(getResources().getColor(R.color.statusBarBackground));
        }
    }
}
