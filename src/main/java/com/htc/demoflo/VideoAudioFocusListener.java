/*
 * Audio-focus listener for a VideoViewEx whose callback is empty, so focus gains and losses do not
 * pause, duck or resume playback.
 */
package com.htc.demoflo;

import android.media.AudioManager;

class VideoAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final VideoViewEx videoView;

    VideoAudioFocusListener(VideoViewEx videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
