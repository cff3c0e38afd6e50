/*
 * Dialog drawn as a view added to the activity's decor view, with at most one shown at a time,
 * tracked in the static instance. show removes any current dialog and builds a new one with title,
 * message, icon, edit box and header hidden. Chained setters reveal and fill the parts they touch
 * and return instance, or null once the dialog is gone. Ok and Cancel hide the keyboard, remove
 * the dialog and then call the OnDialogListener.
 */
package com.gh.housecar.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gh.housecar.R;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.Utils;

public class Dialog extends ConstraintLayout {

    private static final String TAG = "Dialog";

    /**
     * The activity whose decor view hosts the dialog; it also supplies strings, colors and the
     * keyboard-hiding context.
     */
    private AppCompatActivity mContext;
    /**
     * The dialog on screen, or null; show sets it and dissmiss clears it.
     */
    private static Dialog instance;
    private OnDialogListener listener;

    private Button btnCancel;
    private Button btnOk;
    private TextView tvTitle;
    private TextView tvMessage;
    private ImageView ivIcon;
    private EditText et;
    private View vHead;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.i(TAG, "onDetachedFromWindow: ");
    }

    public Dialog(AppCompatActivity context) {
        super(context);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.dialog, this);

        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_cancel);
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_msg);
        ivIcon = findViewById(R.id.iv_icon);
        et = findViewById(R.id.et);
        vHead = findViewById(R.id.v_head);

        // Every optional part starts GONE, so a dialog shows only its buttons plus what the
        // setters enable.
        et.setVisibility(GONE);
        ivIcon.setVisibility(GONE);
        tvMessage.setVisibility(GONE);
        tvTitle.setVisibility(GONE);
        vHead.setVisibility(GONE);

        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(mContext, et);
                // Removing before calling the listener means a listener that calls show opens a
                // new dialog that this click does not remove.
                hide();
                if (listener != null){
                    // Both overloads are called in turn, so a listener overrides whichever it
                    // needs; the second gets the edit box text.
                    listener.onConfirm(Dialog.this);
                    listener.onConfirm(Dialog.this, et.getText().toString());
                }
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(mContext, et);
                hide();
                if (listener != null) listener.onCancel(Dialog.this);
            }
        });
    }

    public Dialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Dialog show(AppCompatActivity activity){
        Log.d(TAG, "show: instance = " + instance);
        // Only one dialog at a time: an earlier one is removed first.
        if (instance != null) hide();

        // Adding to the decor view draws the dialog over the whole window's contents.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        Dialog dialog = new Dialog(activity);
        decorView.addView(dialog);
        instance = dialog;
        return dialog;
    }

    public Dialog setTitle(String title){
        return setTitle(title, R.color.white);
    }

    public Dialog setTitle(int title){
        return setTitle(title, R.color.white);
    }

    public Dialog setTitle(String title, int colorId){
        // Once the dialog is dismissed, instance is null and the setter does nothing and returns
        // null.
        if (instance == null) return null;

        // The header is revealed by both the title and the icon.
        vHead.setVisibility(VISIBLE);
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(title);
        tvTitle.setTextColor(instance.mContext.getResources().getColor(colorId));

        return instance;
    }

    public Dialog setTitle(int title, int colorId){
        return setTitle(instance.mContext.getString(title), colorId);
    }

    public Dialog setMessage(String message, int colorId){
        if (instance == null) return null;

        tvMessage.setVisibility(VISIBLE);
        tvMessage.setText(message);
        tvMessage.setTextColor(instance.mContext.getResources().getColor(colorId));

        return instance;
    }

    public Dialog setMessage(int message, int colorId){
        return setMessage(instance.mContext.getString(message), colorId);
    }

    public Dialog setMessage(int message){
        return setMessage(message, R.color.white);
    }

    public Dialog setMessage(String message){
        return setMessage(message, R.color.white);
    }

    public Dialog setIcon(int iconId){
        if (instance == null) return null;

        vHead.setVisibility(VISIBLE);
        ivIcon.setVisibility(VISIBLE);
        ivIcon.setImageResource(iconId);
        return instance;
    }

    public Dialog setEdit(int inputType){
        if (instance == null) return null;

        et.setVisibility(VISIBLE);
        // Takes android.text.InputType flags.
        et.setInputType(inputType);
        return instance;
    }

    public Dialog setListener(OnDialogListener listener){
        if (instance == null) return null;

        this.listener = listener;
        return instance;
    }

    /**
     * Does nothing when no dialog is shown.
     */
    public static void hide(){
        if (instance != null) instance.dissmiss();
    }

    public void dissmiss(){
        ViewGroup decorView = (ViewGroup) mContext.getWindow().getDecorView();
        Log.d(TAG, "dissmiss: instance == " + instance + ", this == " + this);
        decorView.removeView(instance);
        // Clearing it lets the next show skip hide, and makes the setters return null.
        instance = null;
    }
}
