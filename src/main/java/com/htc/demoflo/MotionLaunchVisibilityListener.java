/*
 * Calls MotionLaunchMain's hideSystemUi each time the system UI becomes fully visible.
 */
package com.htc.demoflo;

import android.view.View;

class MotionLaunchVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    private final MotionLaunchMain activity;

    MotionLaunchVisibilityListener(MotionLaunchMain activity) {
        this.activity = activity;
    }

    // Detect when the visibility of the navigation bar changes.
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The constant is 0, so any remaining flag means the UI is left as it is.
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            activity.hideSystemUi();
        }
    }
}
