/*
 * Category bar for the video section with three buttons (disk, recently added, play history). The
 * selected button gets the active text color, and an underline view is pinned beneath it by
 * rewriting its constraints. A click maps the view id to its btnIds index, moves the highlight
 * through setCurItem, then reports the index to an optional OnBarItemClickListener.
 */
package com.gh.housecar.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.gh.housecar.R;

public class VideoCategoryBar extends LinearLayout {

    /**
     * This order defines positions 0 to 2 for getPosition and setCurItem.
     */
    private int[] btnIds = new int[]{
            R.id.btn_disk,
            R.id.btn_recenctly_added,
            R.id.btn_play_history,
    };

    /**
     * Starts at 0, so setCurItem(0) does nothing until another item has been chosen.
     */
    private int curPosition = 0;

    /**
     * May be null; the click listener checks it before calling.
     */
    OnBarItemClickListener listener;

    private ConstraintLayout constraintLayout;

    public VideoCategoryBar(Context context) {
        super(context);
    }

    public VideoCategoryBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.bar_video_category, this);

        // The underline lives in this ConstraintLayout, which setLine edits.
        constraintLayout = findViewById(R.id.video_category_bar_layout);

        ItemClickListener listener = new ItemClickListener();
        int btnId;
        Button btn;
        for (int i = 0; i < btnIds.length; i++){
            btnId = btnIds[i];
            btn = findViewById(btnId);
            btn.setOnClickListener(listener);
        }
    }

    public void setOnBarItemClickListener(OnBarItemClickListener listener){
        this.listener = listener;
    }

    private int getPosition(int btnId){
        for (int i = 0; i < btnIds.length; i++){
            int id = btnIds[i];
            if (id == btnId) return i;
        }
        return -1;
    }

    // moves the underline so it spans the given button horizontally
    private void setLine(int btnId){
        ConstraintSet set = new ConstraintSet();
        // Cloning copies the layout's current constraints, so applying the set changes only the
        // underline's start and end.
        set.clone(constraintLayout);
        int viewLineId = R.id.view_line;
        // The old anchors are cleared first so the line does not stay tied to the previous button.
        set.clear(viewLineId, ConstraintSet.START);
        set.clear(viewLineId, ConstraintSet.END);
        set.connect(viewLineId, ConstraintSet.START, btnId, ConstraintSet.START);
        set.connect(viewLineId, ConstraintSet.END, btnId, ConstraintSet.END);
        set.applyTo(constraintLayout);
    }

    /**
     * The position must be a valid index into btnIds; reselecting the current item returns early
     * without moving the line. Example: going from 0 to 2 moves the underline under play history
     * and recolors both buttons.
     */
    public void setCurItem(int position){
        if (position == curPosition) return;

        int btnId = btnIds[position];

        setLine(btnId);

        Button curItem = findViewById(btnId);
        curItem.setTextColor(getResources().getColorStateList(R.color.tool_bar_text_color_active));

        btnId = btnIds[curPosition];
        Button oldItem = findViewById(btnId);
        oldItem.setTextColor(getResources().getColorStateList(R.color.tool_bar_text_color_noactive));

        curPosition = position;
    }

    private class ItemClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            int position = getPosition(v.getId());
            if (position < 0) return;

            // The highlight moves before the callback runs, so the listener sees the bar already
            // updated.
            setCurItem(position);
            if (listener != null) listener.onBarItemClick(v, position);
        }
    }

    public interface OnBarItemClickListener{
        void onBarItemClick(View v, int position);
    }
}
