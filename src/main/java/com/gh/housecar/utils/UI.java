/*
 * Shows the app's dialogs and toasts. Both dialog builders follow one pattern. Button ids of zero
 * fall back to the default confirm and cancel strings, and the confirm button forwards to an
 * OnClickListener overload. After show(), the cancel text is made white and the window background
 * gray. showToast keeps one shared toast, so a new message replaces the last one. showMyToast
 * builds a fresh centered toast from a custom layout each time.
 */
package com.gh.housecar.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.gh.housecar.App;
import com.gh.housecar.R;

public class UI {
    private static Toast toast;

    public static void showDialog(Context context, int msgId, int confirmId, int cancelId, OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(msgId);

        // A resource id of 0 means no label was chosen, so it becomes the default string.
        confirmId = confirmId != 0 ? confirmId : R.string.confirm;
        cancelId = cancelId != 0 ? cancelId : R.string.cancel;

        // setCancelable(false) further down the chain means back presses and outside taps do not
        // close this dialog. Only the two buttons do, and cancel just dismisses it.
        builder.setPositiveButton(confirmId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        }).setNegativeButton(cancelId, null).setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns null until the dialog is shown, so this recoloring must stay after
        // show().
        Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancel.setTextColor(context.getResources().getColor(R.color.white));

        Window window = dialog.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.bgGray)));
    }

    /**
     * showDialog calls the no-argument overload and showInputDialog passes its EditText, so a
     * subclass overrides the one that matches its dialog.
     */
    public static abstract class OnClickListener {
        public void onConfirmClick() {
        }

        public void onConfirmClick(EditText editText) {
        }
    }

    public static void showInputDialog(Context context, int titleId, int confirmId, int cancelId, int inputType,
                                       OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(titleId);

        confirmId = confirmId != 0 ? confirmId : R.string.confirm;
        cancelId = cancelId != 0 ? cancelId : R.string.cancel;

        // The confirm handler receives this field so the caller can read the typed text. inputType
        // takes InputType flags.
        final EditText et = new EditText(context);
        et.setInputType(inputType);

        builder.setView(et);

        builder.setPositiveButton(confirmId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirmClick(et);
                }
            }
        });

        // Unlike showDialog, this dialog stays cancelable, so a back press or outside tap closes
        // it without calling the listener.
        builder.setNegativeButton(cancelId, null);

        AlertDialog dialog = builder.create();
        dialog.show();

        Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnCancel.setTextColor(context.getResources().getColor(R.color.white));

        Window window = dialog.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.bgGray)));
    }

    public static void showToast(int resId) {

        // Cancelling the previous toast first makes quick repeated calls replace the message
        // instead of queuing behind it.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        // The application context lets this run without an Activity.
        toast = Toast.makeText(App.getAppContext(), resId, Toast.LENGTH_LONG);
        toast.setText(resId);

        toast.show();

    }

    /**
     * This toast is local, so showToast never cancels it. The root view of R.layout.toast must be
     * a TextView, or the cast fails.
     */
    public static void showMyToast(Context context, int resId) {

        Toast toast = new Toast(App.getAppContext());

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView textView = (TextView) View.inflate(context, R.layout.toast, null);
        textView.setText(resId);
        toast.setView(textView);
        toast.show();

    }

}
