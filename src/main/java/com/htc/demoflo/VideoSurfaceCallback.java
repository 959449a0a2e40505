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
        Log.d(videoView.logTag, "[surfaceChanged]");
        // Surface width goes into surfaceFormat and height into screenWidth. VideoPreparedListener
        // compares these same fields.
        videoView.surfaceFormat = w;
        videoView.screenWidth = h;
        // Seeks and starts only once the player is prepared and the surface has the video's size.
        if (videoView.mediaPlayer != null 
            && videoView.isPrepared
            && videoView.videoWidth == w
            && videoView.videoHeight == h)
        {
            if (videoView.pendingSeekPosition != 0) {
                videoView.mediaPlayer.seekTo(videoView.pendingSeekPosition);
                videoView.pendingSeekPosition = 0;
            }
            // Playback stays stopped after completion or while the second video player is active.
            if (!videoView.playbackPaused && !SecondVideoPlayerActivity.isActive()) {
                videoView.startPlayback();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(videoView.logTag, "[surfaceCreated]");
        videoView.surfaceHolder = holder;
        // Opening waits for this callback because it needs the holder just stored.
        videoView.openVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(videoView.logTag, "[surfaceDestroyed]");
        // after we return from this we can't use the surface any more
        try {
            videoView.surfaceHolder = null;
            if (videoView.mediaPlayer != null) {
                // The surface is unusable after this callback returns, so the player is released
                // here and nulled so later calls skip it.
                videoView.mediaPlayer.reset();
                videoView.mediaPlayer.release();
                videoView.mediaPlayer = null;
            }
        } catch (Exception ex) {
            Log.e(videoView.logTag, "[surfaceDestroyed] Error in surfaceDestroyed", ex);
        }
    }
}
