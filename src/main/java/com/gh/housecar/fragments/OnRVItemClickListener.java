/*
 * Row click callbacks for lists, each a no-op by default, so subclasses override only what they
 * handle.
 */
package com.gh.housecar.fragments;

import android.view.View;

public abstract class OnRVItemClickListener {
    public void onItemClick(View v, int position) {

    }

    public void onMoreClick(View v, int position) {

    }

    public void onSwitchClick(View v, int position) {}

    public void onItemDelClick(View v, int position) {}
}
