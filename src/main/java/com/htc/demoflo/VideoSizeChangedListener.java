/*
 * When the player reports a new size, reads width and height from the player itself into the view.
 * It sets the surface to that fixed size only when both are nonzero.
 */
package com.htc.demoflo;

import android.media.MediaPlayer;

class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    final VideoViewEx videoView;

    VideoSizeChangedListener(VideoViewEx videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer _mediaPlayer, int _width, int _height) {
        videoView.mVideoWidth = _mediaPlayer.getVideoWidth();
        videoView.mVideoHeight = _mediaPlayer.getVideoHeight();
        // A zero width or height is still stored, but the surface size is left unchanged.
        if (videoView.mVideoWidth != 0 && videoView.mVideoHeight != 0) {
            videoView.getHolder().setFixedSize(
                videoView.mVideoWidth,
                videoView.mVideoHeight
            );
        }
    }
}
