/*
 * Handles a player error by advancing DemoFLOEx to its next video path and restarting playback on
 * its video view when that path is an existing regular file. Otherwise it clears the view's video
 * and returns home.
 */
package com.htc.demoflo;

import android.media.MediaPlayer;

import java.io.File;

import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.ToolHelper;

class DemoFLOErrorListener implements MediaPlayer.OnErrorListener {
    final DemoFLOEx demoFlo;

    DemoFLOErrorListener(DemoFLOEx demoFlo) {
        this.demoFlo = demoFlo;
    }

    @Override
    public boolean onError(MediaPlayer _mediaPlayer, int _what, int _extra) {
        LogUtils.info(TAG, "[onError] framework_err = " + _what + ", impl_err = " + _extra);
        // The failed path is replaced before any check, so a null or missing next path stays
        // stored in videoPath.
        demoFlo.videoPath = demoFlo.getNextVideoPath();
        if (demoFlo.videoPath != null) {
            File v = new File(demoFlo.videoPath);
            if (v.isFile() && v.exists()) {
                demoFlo.vex.releasePlayer();
                demoFlo.vex.setVideoPath(demoFlo.videoPath);
                LogUtils.info(TAG, "[onError] prepare to start video, path=" + demoFlo.videoPath);
                demoFlo.vex.startPlayback();
                return true;
            }
        }
        demoFlo.vex.setVideoURI(null);
        ToolHelper.returnToHome(demoFlo, true);
        // Both branches return true, which tells MediaPlayer the error was handled, so its
        // completion listener is not called.
        return true;
    }

    private static final String TAG = "DemoFLOEx";
}
