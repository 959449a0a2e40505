/*
 * Copies each buffering percentage the player reports into the video view's mBufferPercentage.
 */
package com.htc.demoflo;

import android.media.MediaPlayer;

class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    private final VideoViewEx videoView;

    VideoBufferingListener(VideoViewEx videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        videoView.mBufferPercentage = percent;
    }
}
