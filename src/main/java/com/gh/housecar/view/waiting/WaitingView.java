/*
 * A full-size waiting overlay with a progress indicator and an optional title. show() adds it to a
 * parent and starts a Handler timer, 12 s by default, after which the view removes itself and
 * notifies the listener. dissmiss() cancels the timer and removes the view earlier. Setters return
 * this so calls can be chained after show().
 */
package com.gh.housecar.view.waiting;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gh.housecar.R;
import com.gh.housecar.utils.GLog;

public class WaitingView extends ConstraintLayout {
    private static final String TAG = "WaitingView";

    private OnWaitingViewListener listener;
    /**
     * Delay in milliseconds; it takes effect only when startTimer() next runs.
     */
    private int autoDismissTimeout = 12 * 1000;

    private ProgressBar pbBig;

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: timeout");
            // The view is removed before the callback, so the listener sees it already detached.
            dissmiss();

            if (listener != null) {
                listener.onAutoDissmissTimeout(WaitingView.this);
            }
        }
    };

    private Context mContext;

    private View bg;

    private ViewGroup pbMiddle;
    private TextView tvTitle;

    private ViewGroup parentView;

    public WaitingView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_waiting, this);

        pbMiddle = findViewById(R.id.pb_middle);
        pbBig = findViewById(R.id.pb_big);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setVisibility(GONE);

        bg = findViewById(R.id.layout_waiting_view);
    }

    /**
     * Only calls super: it inflates nothing and leaves parentView and the child views null.
     */
    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.i(TAG, "onDetachedFromWindow: ");
        // Cancels a pending timeout so the listener is not called for a view that was already
        // removed.
        stopTimer();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Swaps the middle indicator for the big one and makes the background transparent.
     */
    public WaitingView showBig() {

        pbMiddle.setVisibility(GONE);
        pbBig.setVisibility(VISIBLE);

        bg.setBackgroundColor(mContext.getResources().getColor(R.color.Transparent));

        return this;
    }

    public static WaitingView show(ViewGroup parent, Context context) {
        Log.d(TAG, "show: ");
        WaitingView waitingView = new WaitingView(context);

        // Stored so dissmiss() can remove the view from the same parent.
        waitingView.parentView = parent;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(waitingView, params);
        waitingView.startTimer();

        return waitingView;
    }

    /**
     * Restarts the timer from now: setting 3000 ms five seconds after show() fires at about 8 s,
     * not 3 s.
     */
    public WaitingView setAutoDissmissTime(int ms) {
        autoDismissTimeout = ms;
        startTimer();

        return this;
    }

    public WaitingView setTitle(String title) {
        return setTitle(title, R.color.white);
    }

    public WaitingView setTitle(int title) {
        return setTitle(title, R.color.white);
    }

    /**
     * colorId is a color resource id, not a color value; it is resolved through the resources.
     */
    public WaitingView setTitle(String title, int colorId) {
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(title);

        tvTitle.setTextColor(mContext.getResources().getColor(colorId));

        return this;
    }

    public WaitingView setTitle(int title, int colorId) {
        return setTitle(mContext.getString(title), colorId);
    }

    public WaitingView setListener(OnWaitingViewListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Needs parentView, which only show() sets.
     */
    public void dissmiss() {
        Log.d(TAG, "dismiss");
        stopTimer();
        parentView.removeView(this);
    }

    private void startTimer() {
        stopTimer();
        handler.postDelayed(runnable, autoDismissTimeout);
    }

    private void stopTimer() {
        handler.removeCallbacks(runnable);
    }
}
