/*
 * Finishes the second video player activity on the first touch event of any kind. Returning false
 * leaves the event unconsumed.
 */
package com.htc.demoflo;

import android.view.MotionEvent;
import android.view.View;

class SecondVideoTouchListener implements View.OnTouchListener {
    private final SecondVideoPlayerActivity activity;

    SecondVideoTouchListener(SecondVideoPlayerActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public boolean onTouch (View v, MotionEvent event) {
        activity.finish();
        return false;
    }
}
