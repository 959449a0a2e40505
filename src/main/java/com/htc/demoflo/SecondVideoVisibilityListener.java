/*
 * When the system UI becomes fully visible, refreshes the volume buttons from the activity's audio
 * manager and then hides the system UI again. Other visibility values are only logged.
 */
package com.htc.demoflo;

import android.view.View;

import com.htc.demoflo.util.DebugLog;

class SecondVideoVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    private final SecondVideoPlayerActivity activity;

    SecondVideoVisibilityListener(SecondVideoPlayerActivity _activity) {
        this.activity = _activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int _visibility) {
        DebugLog.verbose("setOnSystemUiVisibilityChangeListener visibility = " + _visibility);
        if (_visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            // The buttons are refreshed before the system UI is hidden.
            activity.mVolController.updateButtonVisibility(activity.mAudioManager);
            activity.hideSystemUi();
        }
    }
}
