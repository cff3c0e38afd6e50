/*
 * Shows a row of four category buttons with a line under the selected one, and reports taps to an
 * optional listener as a position. Positions are the indexes of btnIds, so the array order defines
 * positions 0 to 3. A tap goes through the inner click handler to getPosition, then to setCurItem,
 * which moves the line and swaps text colors, and finally to the external listener. Only the
 * two-argument constructor inflates the layout and wires up the buttons.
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

public class MusicCategoryBar extends LinearLayout {

    private ConstraintLayout constraintLayout;

    public interface OnBarItemClickListener {
        void onBarItemClick(View view, int position);
    }

    OnBarItemClickListener listener;

    public void setOnBarItemClickListener(OnBarItemClickListener listener) {
        this.listener = listener;
    }

    private int[] btnIds = {R.id.btn_file, R.id.btn_featured, R.id.btn_album, R.id.btn_artist};
    /**
     * Starts at 0, so the first button counts as selected before any call, and setCurItem(0) then
     * does nothing.
     */
    private int curPosition = 0;

    public MusicCategoryBar(Context context) {
        super(context);
    }

    public MusicCategoryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bar_music_category, this);
        constraintLayout = findViewById(R.id.music_category_bar_layout);
        ItemClickListener listener = new ItemClickListener();
        for (int i = 0; i < btnIds.length; i++) {
            int id = btnIds[i];
            Button btn = findViewById(id);
            btn.setOnClickListener(listener);
        }
    }

    /**
     * 根据点击的按钮的ID,获得点击的是Bar中的位置
     */
    private int getPosition(int id) {
        // Returns -1 for an id not in btnIds, which the click handler treats as a no-op.
        for (int i = 0; i < btnIds.length; i++) {
            int btnId = btnIds[i];
            if (btnId == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 将线移动到指定按钮的底下
     */
    private void setLine(int id) {
        // Cloning the current constraints keeps every other view in place. Only the line's start
        // and end are rebound, to the button's edges, so the line takes that button's horizontal
        // span.
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        set.clear(R.id.view_line, ConstraintSet.START);
        set.clear(R.id.view_line, ConstraintSet.END);
        set.connect(R.id.view_line, ConstraintSet.START, id, ConstraintSet.START);
        set.connect(R.id.view_line, ConstraintSet.END, id, ConstraintSet.END);
        set.applyTo(constraintLayout);
    }

    /**
     * 设置position位置按钮为当前项目
     */
    public void setCurItem(int position) {
        // position must be 0 to 3, or the array lookup throws. Example: from position 0,
        // setCurItem(2) moves the line under the third button, colors it active, resets the first
        // button to inactive and stores 2.
        if (position == curPosition) {
            return;
        }
        int btnId = btnIds[position];
        //移动线条
        setLine(btnId);
        //设置新位置按钮颜色
        Button curItem = findViewById(btnId);
        curItem.setTextColor(getResources().getColorStateList(R.color.tool_bar_text_color_active));
        //设置原始位置按钮颜色
        int oldBtnId = btnIds[curPosition];
        Button old = findViewById(oldBtnId);
        old.setTextColor(getResources().getColorStateList(R.color.tool_bar_text_color_noactive));
        curPosition = position;
    }

    private class ItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int position = getPosition(v.getId());
            if (position < 0) {
                return;
            }
            // The selection updates before the listener runs, and the listener is still called
            // when the current button is tapped again.
            setCurItem(position);
            if (listener != null) {
                listener.onBarItemClick(v, position);
            }
        }
    }
}
