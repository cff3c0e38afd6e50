/*
 * Gates both of ViewPager's touch entry points on a single flag. With the flag off, neither method
 * calls super, so the pager ignores drags while setCurrentItem still changes pages.
 */
package com.gh.housecar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可以禁止手指滑动翻页的 ViewPager, setCurrentItem 不受影响
 */
public class NoSlideViewPager extends ViewPager {

    // 是否可以滑动
    private boolean isCanScroll = true;

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the touch to child views, so controls inside a page keep
        // working even while paging is off.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }
}
