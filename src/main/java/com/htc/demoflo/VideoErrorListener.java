/*
 * Logs player errors under the view's tag and forwards them to the view's own error listener with
 * the view's player.
 */
package com.htc.demoflo;

import android.media.MediaPlayer;
import android.util.Log;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final VideoViewEx videoView;

    VideoErrorListener(VideoViewEx videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        Log.d(videoView.mTag, "[onError] Error: " + framework_err + "," + impl_err);

        if (videoView.mOnErrorListener != null) {
            videoView.mOnErrorListener.onError(this.videoView.mPlayer, framework_err, impl_err);
        }
        // Returning true whether or not a listener exists marks the error as handled, so
        // MediaPlayer does not call the completion listener.
        return true;
    }
}
