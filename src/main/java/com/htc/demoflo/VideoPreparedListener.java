/*
 * Marks the view prepared, notifies its prepared listener and records the video size. With a
 * nonzero size it fixes the surface to that size and applies a pending seek and start only if the
 * surface already matches. Otherwise VideoSurfaceCallback applies them once the surface reports
 * the matching size. With a zero width or height there is no size to wait for, so they are applied
 * at once.
 */
package com.htc.demoflo;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoViewEx videoView;

    VideoPreparedListener(VideoViewEx videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.mIsPrepared = true;
        // The listener runs before the sizes below are read, so it still sees the previous width
        // and height.
        if (videoView.mOnPreparedListener != null)
            videoView.mOnPreparedListener.onPrepared(videoView.mPlayer);

        videoView.mVideoWidth = mp.getVideoWidth();
        videoView.mVideoHeight = mp.getVideoHeight();

        if (videoView.mVideoWidth != 0 && videoView.mVideoHeight != 0) {
            videoView.getHolder().setFixedSize(
                videoView.mVideoWidth,
                videoView.mVideoHeight
            );
            // For example, a 1280x720 video on a 1280x720 surface starts here, while a 1080x1920
            // surface waits for surfaceChanged.
            if (videoView.mSurfaceWidth == videoView.mVideoWidth &&
                videoView.mSurfaceHeight == videoView.mVideoHeight)
            {
                // The surface already has the video's size, so start here.
                if (videoView.mPendingSeekPosition != 0) {
                    videoView.mPlayer.seekTo(videoView.mPendingSeekPosition);
                    // Resetting to 0 keeps the seek from repeating, and 0 doubles as the value for
                    // no pending seek.
                    videoView.mPendingSeekPosition = 0;
                }
                if (videoView.mPlayPending) {
                    videoView.startPlayback();
                    // The flag is cleared so a later surface change or prepare does not start
                    // playback a second time.
                    videoView.mPlayPending = false;
                }
            }
        } else {
            if (videoView.mPendingSeekPosition != 0) {
                videoView.mPlayer.seekTo(videoView.mPendingSeekPosition);
                videoView.mPendingSeekPosition = 0;
            }
            if (videoView.mPlayPending) {
                videoView.startPlayback();
                videoView.mPlayPending = false;
            }
        }
    }
}
