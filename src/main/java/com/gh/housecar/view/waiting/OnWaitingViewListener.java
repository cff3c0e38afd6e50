/*
 * Base class whose empty hook runs after a WaitingView removes itself on timeout.
 */
package com.gh.housecar.view.waiting;

abstract public class OnWaitingViewListener {

    public void onAutoDissmissTimeout(WaitingView waitingView) {

    }
}
