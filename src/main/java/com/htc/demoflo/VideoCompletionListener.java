/*
 * When playback finishes, marks the video view as paused and forwards the event to the view's own
 * completion listener, passing the view's player rather than the callback argument.
 */
package com.htc.demoflo;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoViewEx videoView;

    VideoCompletionListener(VideoViewEx videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The flag is set before forwarding, so the listener already sees the paused state.
        // VideoSurfaceCallback then does not restart playback on a surface change.
        videoView.mPlaybackPaused = true;
        if (videoView.mOnCompletionListener != null)
            videoView.mOnCompletionListener.onCompletion(videoView.mPlayer);
    }
}
