/*
 * Finishes the second video player activity on any click of the view this listener is attached to.
 */
package com.htc.demoflo;

import android.view.View;

class SecondVideoClickListener implements View.OnClickListener {
    private final SecondVideoPlayerActivity activity;

    SecondVideoClickListener(SecondVideoPlayerActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
