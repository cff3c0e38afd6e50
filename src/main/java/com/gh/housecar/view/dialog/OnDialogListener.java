/*
 * Dialog callbacks with empty defaults, so a subclass overrides only what it needs.
 */
package com.gh.housecar.view.dialog;

public abstract class OnDialogListener {

    public void onConfirm(Dialog dialog){}
    public void onConfirm(Dialog dialog, String string){}
    public void onCancel(Dialog dialog){}
}
