/*
 * Callback base for playlist views with empty defaults, so a subclass overrides only what it
 * needs; the positions AudioPlaylistView passes in are absolute, with the page start already
 * added.
 */
package com.gh.housecar.view.playlist;

import android.view.View;

public abstract class OnPlaylistListener {
    public void onClear(View playlistView, int playlistid) {}
    public void onPlayMode (View playlistView, int playerid) {}
    public void onItemClick(View playlistView, int position, int playlistid) {}
    public void onItemLongClick(View playlistView, int position, int playerid) {}
    public void onItemDelClick (View playlistView, int position, int playlistid) {}
    public void onDismiss(View playlistView) {}
}
