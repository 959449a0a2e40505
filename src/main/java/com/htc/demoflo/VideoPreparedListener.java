package com.htc.demoflo;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoViewEx videoView;

    VideoPreparedListener(VideoViewEx videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Marked prepared before the outer listener runs, so that listener sees the player as
        // ready.
        videoView.isPrepared = true;
        if (videoView.preparedListener != null)
            videoView.preparedListener.onPrepared(videoView.mediaPlayer);

        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();

        // With a known size, the pending seek and play wait until the surface matches it.
        // surfaceChanged seeks and starts at that point.
        if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
            videoView.getHolder().setFixedSize(
                videoView.videoWidth,
                videoView.videoHeight
            );
            if (videoView.surfaceFormat == videoView.videoWidth &&
                videoView.screenWidth == videoView.videoHeight)
            {
                // The surface already has the video's size, so start here.
                if (videoView.pendingSeekPosition != 0) {
                    videoView.mediaPlayer.seekTo(videoView.pendingSeekPosition);
                    videoView.pendingSeekPosition = 0;
                }
                if (videoView.playPending) {
                    videoView.startPlayback();
                    videoView.playPending = false;
                }
            }
        } else {
            // Size unknown or no video track, so there is nothing to wait for and the seek and
            // play happen now.
            if (videoView.pendingSeekPosition != 0) {
                videoView.mediaPlayer.seekTo(videoView.pendingSeekPosition);
                videoView.pendingSeekPosition = 0;
            }
            if (videoView.playPending) {
                videoView.startPlayback();
                videoView.playPending = false;
            }
        }
    }
}
