/*
 * Base class with empty up, down and value-change callbacks for a volume view; subclasses override
 * only the ones they need.
 */
package com.gh.housecar.view.vol;

import android.view.View;

public abstract class OnVolumeListener {

    public void onUp(View volumeView){

    }

    public void onDown(View volumeView){

    }

    public void onValChange(View volumeView, int val) {

    }
}
