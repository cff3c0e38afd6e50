/*
 * Backs a ViewPager with a fixed list of fragment instances that the caller adds in page order. A
 * position indexes the list directly, so the page count is the list size, and a position outside
 * the list throws.
 */
package com.gh.housecar.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 适配器, getItem 返回 addFragment 加入的同一个实例
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 按页面顺序添加
     */
    public void addFragment(Fragment fragment) {
        // Add all pages before the adapter is given to the ViewPager, because this method does not
        // call notifyDataSetChanged.
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
