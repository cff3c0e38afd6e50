/*
 * Horizontal toolbar view that highlights which of its two tab buttons (music, video) is selected
 * by recoloring their text. It sends tab clicks, and clicks on its settings, search and audio-mode
 * buttons, to one optional OnBarClickListener. A tab click goes through getPosition, which maps
 * the view id to its index in btnIds, then through setCurItem, then to onBarItemClick. The three
 * image buttons go straight to onBarClick with their view id. While attached to a window it
 * listens for the "audio mode changed" broadcast and redraws the audio-mode image from MediaLib
 * through showAudioMode.
 */
package com.gh.housecar.view.bar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gh.housecar.R;
import com.gh.housecar.bean.setting.AudioMode;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.utils.GLog;

public class ToolBar extends LinearLayout {

    private static final String TAG = "ToolBar";

    /**
     * Index into btnIds of the highlighted tab; it starts at 0, the first entry.
     */
    private int curPosition = 0;
    /**
     * This order defines the positions: 0 is the music button and 1 the video button, for both
     * getPosition and setCurItem.
     */
    private int [] btnIds = new int[]{
            R.id.btn_music,
            R.id.btn_video,
    };

    /**
     * May be null; every click path checks it before calling.
     */
    private OnBarClickListener listener;
    private Receiver receiver = new Receiver();
    private ImageButton btnAudioMode;
    /**
     * Set only by the two-argument constructor; the attach and detach callbacks use its being
     * non-null to decide whether to touch the receiver.
     */
    private Context context;

    public ToolBar(Context context) {
        super(context);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Inflates into this view itself, so the findViewById calls below find the buttons of
        // bar_tool.
        LayoutInflater.from(context).inflate(R.layout.bar_tool, this);

        // One shared listener serves all tab buttons and tells them apart by view id.
        ItemClickListener itemListener = new ItemClickListener();
        int btnId;
        Button btn;
        for (int i = 0; i < btnIds.length; i++){
            btnId = btnIds[i];
            btn = findViewById(btnId);
            btn.setOnClickListener(itemListener);
        }

        // Settings, search and audio mode share one listener that passes the raw view id to
        // onBarClick.
        ClickListener clickListener = new ClickListener();
        ImageButton btnSettings = findViewById(R.id.btn_settings);
        btnSettings.setOnClickListener(clickListener);

        ImageButton btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(clickListener);

        btnAudioMode = findViewById(R.id.btn_audio_mode);
        btnAudioMode.setOnClickListener(clickListener);
        // Draws the current mode once at construction; later changes arrive through the receiver.
        showAudioMode();
    }

    public void showSplit(boolean isShow){
        View vSplit = findViewById(R.id.view_split);
        // INVISIBLE rather than GONE keeps the split view's space, so hiding it does not shift the
        // other children.
        vSplit.setVisibility(isShow? View.VISIBLE : View.INVISIBLE);
    }


    public void setOnBarClickListener(OnBarClickListener listener){
        this.listener = listener;
    }

    private void registReceiver(){
        IntentFilter filter = new IntentFilter();
        // Must match the action string that Receiver.onReceive compares against.
        filter.addAction("audio mode changed");
        context.registerReceiver(receiver, filter);
    }

    private void unRegisterReceiver(){
        // unregisterReceiver throws for a receiver that is not registered, so this pairs with
        // onAttachedToWindow.
        if (receiver != null){
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * The receiver is registered while the bar is attached, so a bar attached again listens again.
     * A bar built with the one-argument constructor keeps no context and does not listen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (context != null) {
            registReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow: ");
        if (context != null) {
            unRegisterReceiver();
        }
    }

    /**
     * Linear search of btnIds; an id not in the list gives -1, which the click listener ignores.
     */
    private int getPosition(int btnId){
        for (int i = 0; i < btnIds.length; i++){
            int id = btnIds[i];
            if (id == btnId) return i;
        }
        return -1;
    }

    public int getCurItem(){
        return curPosition;
    }

    /**
     * The position must be a valid index into btnIds. Reselecting the current tab returns early
     * and leaves the colors alone. Example: with music selected (0), setCurItem(1) colors video
     * active, dims music, then stores 1.
     */
    public void setCurItem(int position){
        if (position == curPosition) return;

        int btnId = btnIds[position];
        Button curItem = findViewById(btnId);
        curItem.setTextColor(getResources().getColorStateList(R.color.tool_bar_text_color_active));

        btnId = btnIds[curPosition];
        Button oldItem = findViewById(btnId);
        oldItem.setTextColor(getResources().getColorStateList(R.color.tool_bar_text_color_noactive));

        // Stored last because the lines above still need the old index to find the button to dim.
        curPosition = position;
    }

    private void showAudioMode(){
        int[] audioModeImgs = new int[]{
                R.drawable.audio_mode_none,
                R.drawable.audio_mode_1,
                R.drawable.audio_mode_2,
                R.drawable.audio_mode_3,
                R.drawable.audio_mode_4,
                R.drawable.audio_mode_5,
                R.drawable.audio_mode_6,
                R.drawable.audio_mode_7,
                R.drawable.audio_mode_8,
        };

        // index 0 is "no mode"; modes are shifted by one
        int mode = 0;
        // A null AudioMode, or one without modes, leaves index 0 and shows the none image.
        AudioMode audioMode = MediaLib.getInstance().getAudioMode();
        if (audioMode != null && audioMode.haveModes()){
            // A current mode of 2 gives index 3 and the audio_mode_3 image; the current mode must
            // stay within 0 to 7 to index the nine images.
            mode = audioMode.getCurrentMode() + 1;
        }
        btnAudioMode.setImageResource(audioModeImgs[mode]);
    }

    private class ItemClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            int position = getPosition(v.getId());
            if (position < 0) return;

            // The highlight moves before the listener runs, so getCurItem inside onBarItemClick
            // already reports the new tab.
            setCurItem(position);
            if (listener != null) listener.onBarItemClick(v, position);
        }
    }

    private class ClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onBarClick(v, v.getId());
        }
    }

    /**
     * onBarItemClick receives a tab's index in btnIds; onBarClick receives an image button's view
     * id.
     */
    public interface OnBarClickListener{
        void onBarItemClick(View v, int position);
        void onBarClick(View v, int id);
    }

    /**
     * Reacts only to the mode-change action and re-reads the current mode from MediaLib rather
     * than from the intent.
     */
    private class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            if (action.equals("audio mode changed")){
                showAudioMode();
            }
        }
    }
}
