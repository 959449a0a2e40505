/*
 * On any touch of the view, if the web-view media controller exists, shows the cell buttons and
 * refreshes the volume buttons from the current music volume.
 */
package com.htc.demoflo;

import android.view.MotionEvent;
import android.view.View;

class DemoFLOTouchListener implements View.OnTouchListener {
    final DemoFLOEx demoFlo;

    DemoFLOTouchListener(DemoFLOEx demoFlo) {
        this.demoFlo = demoFlo;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (demoFlo.mWebViewMediaController != null) {
            demoFlo.setCellButtonVisibility(true);
            demoFlo.mVolumeController.updateButtonVisibility(demoFlo.mAudioManager);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
