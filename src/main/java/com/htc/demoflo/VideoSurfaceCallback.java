/*
 * Follows the video view's surface lifecycle. Creation stores the holder and opens the video. A
 * size change records the surface size and resumes a prepared player whose video size matches.
 * Destruction drops the holder and releases the player.
 */
package com.htc.demoflo;

import android.util.Log;
import android.view.SurfaceHolder;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final VideoViewEx videoView;

    VideoSurfaceCallback(VideoViewEx videoView) {
        this.videoView = videoView;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int w, int h) {
        Log.d(videoView.mTag, "[surfaceChanged]");
        // VideoPreparedListener compares the stored surface size with the video's size.
        videoView.mSurfaceWidth = w;
        videoView.mSurfaceHeight = h;
        // All four conditions are required. For example, a prepared 1280x720 video resumes when
        // the surface becomes 1280x720, and a player that is not yet prepared is started from
        // VideoPreparedListener instead.
        if (videoView.mPlayer != null 
            && videoView.mIsPrepared
            && videoView.mVideoWidth == w
            && videoView.mVideoHeight == h)
        {
            if (videoView.mPendingSeekPosition != 0) {
                videoView.mPlayer.seekTo(videoView.mPendingSeekPosition);
                videoView.mPendingSeekPosition = 0;
            }
            // A pending seek is applied even when playback is not started because the view is
            // paused or the second video player is active.
            if (!videoView.mPlaybackPaused && !SecondVideoPlayerActivity.isActive()) {
                videoView.startPlayback();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(videoView.mTag, "[surfaceCreated]");
        videoView.mSurfaceHolder = holder;
        videoView.openVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(videoView.mTag, "[surfaceDestroyed]");
        // after we return from this we can't use the surface any more
        try {
            videoView.mSurfaceHolder = null;
            if (videoView.mPlayer != null) {
                // Reset runs before release, and the null assignment makes later null checks treat
                // the player as gone. Exceptions from either call are caught and logged below.
                videoView.mPlayer.reset();
                videoView.mPlayer.release();
                videoView.mPlayer = null;
            }
        } catch (Exception ex) {
            Log.e(videoView.mTag, "[surfaceDestroyed] Error in surfaceDestroyed", ex);
        }
    }
}
