/*
 * Extends RecyclerView so that scroll, idle and touch events become callbacks on one optional
 * OnLoadListener. Its main use is paging: when scrolling settles with the last item fully visible,
 * it asks for more data below, and at the top it asks for data above. Every constructor installs
 * the same scroll listener, so all creation paths behave alike. The listener can be set or
 * replaced at any time, and a null listener just silences the callbacks. Position lookups work
 * only with linear or grid layout managers.
 */
package com.gh.housecar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoLoadRecyleView extends RecyclerView {
    private static final String TAG = "AutoLoadRecyleView";

    private boolean emptyDisable = false;
    private OnLoadListener onLoadListener;

    public AutoLoadRecyleView(@NonNull final Context context) {
        super(context);
        setScrollListener();
    }

    public AutoLoadRecyleView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setScrollListener();
    }

    public AutoLoadRecyleView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setScrollListener();
    }

    public void setItemEmptyDisable(final boolean disable) {
        this.emptyDisable = disable;
    }

    private void setScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Completely visible positions are used so that a half-shown last row does not yet
                // count as reaching the end. Both values stay -1 when the layout manager is
                // neither linear nor grid.
                int firstPosition = -1;
                int lastPosition = -1;

                if (layoutManager instanceof GridLayoutManager) {
                    firstPosition = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                    lastPosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    firstPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                    lastPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                }
                // Only the idle state acts, so a fling fires at most one load, when it stops.
                // onStop comes first, then at most one of onLoad and onLoadUp, and the bottom
                // check wins. Example: with 20 items and a last fully visible position of 19, 19
                // >= 19, so onLoad fires. On an empty list both positions are -1 and -1 >= -1, so
                // onLoad fires as well.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (onLoadListener != null) {
                        onLoadListener.onStop();
                    }
                    if (lastPosition >= layoutManager.getItemCount() - 1) {
                        if (onLoadListener != null) {
                            onLoadListener.onLoad();
                        }
                    } else if (firstPosition <= 0) {
                        if (onLoadListener != null) {
                            onLoadListener.onLoadUp();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {

                super.onScrolled(recyclerView, dx, dy);
                final LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Reports the first at least partly visible position on every scroll step, so
                // listeners can track it live; the value is -1 with any other layout manager type.
                int firstPosition = -1;
                if (layoutManager instanceof GridLayoutManager) {
                    firstPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }
                if (onLoadListener != null) {
                    onLoadListener.onScroll(firstPosition);
                }
            }
        });

    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // Called for every touch event, whether down, move or up, before the default handling. The
        // default result is returned unchanged.
        if (this.onLoadListener != null) {
            this.onLoadListener.onTouch();
        }
        return super.onTouchEvent(e);
    }

    public void setOnLoadListener(final OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * All callbacks have empty bodies, so a subclass overrides only the ones it needs.
     */
    public abstract static class OnLoadListener {

        public void onLoad() {
        }

        public void onStop() {
        }

        public void onTouch() {
        }

        public void onScroll(final int firstPosition) {
        }

        public void onLoadUp() {
        }
    }

    /**
     * An offset of 0 places the item's leading edge at the list's start, rather than scrolling
     * only until the item is visible. With any other layout manager nothing happens.
     */
    public void scrollToPositionAndTop(final int position) {
        final LayoutManager layoutManager = this.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        }
    }

}
