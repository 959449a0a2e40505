/*
 * When the system UI becomes fully visible and the activity's cell buttons are shown, refreshes
 * the mute and max-volume buttons from the current music volume. Other visibility values are only
 * logged.
 */
package com.htc.demoflo;

import android.view.View;

import com.htc.demoflo.util.LogUtils;

class DemoFLOVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final DemoFLOEx demoFlo;

    DemoFLOVisibilityListener(DemoFLOEx demoFlo) {
        this.demoFlo = demoFlo;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        LogUtils.info(TAG, "[OnSystemUiVisibilityChangeListener] visibility = " + visibility);
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this matches only when no system-UI flag is set.
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            if (demoFlo.mCellButtonVisible) {
                demoFlo.mVolumeController.updateButtonVisibility(demoFlo.mAudioManager);
            }
        }
    }

    private static final String TAG = "DemoFLOEx";
}
