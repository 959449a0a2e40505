package com.htc.demoflo;

import android.media.MediaPlayer;

class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    final VideoViewEx videoView;

    VideoSizeChangedListener(VideoViewEx videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer _mediaPlayer, int _width, int _height) {
        // Reads the size from the player, not from the callback arguments.
        videoView.videoWidth = _mediaPlayer.getVideoWidth();
        videoView.videoHeight = _mediaPlayer.getVideoHeight();
        // A zero dimension means the size is unknown, so the holder keeps its previous size.
        if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
            videoView.getHolder().setFixedSize(
                videoView.videoWidth,
                videoView.videoHeight
            );
        }
    }
}
