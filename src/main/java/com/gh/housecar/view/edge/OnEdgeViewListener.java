/*
 * Callback base with an empty default, so a subclass overrides only the scan-media-library tap.
 */
package com.gh.housecar.view.edge;

public abstract class OnEdgeViewListener {
    public void onClickScanMediaLib(EdgeView edgeView){};
}
