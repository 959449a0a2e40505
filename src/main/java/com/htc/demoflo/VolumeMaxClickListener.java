/*
 * On click, sets the music stream to the maximum captured when the listener was created and shows
 * the system volume UI. The controller then refreshes the button visibility.
 */
package com.htc.demoflo;

import android.media.AudioManager;
import android.view.View;

class VolumeMaxClickListener implements View.OnClickListener {
    final VolumeIconController controller;
    final int maxVolume;
    final AudioManager audioManager;

    VolumeMaxClickListener(
        VolumeIconController _controller,
        int _maxVolume,
        AudioManager _audioManager
    ) {
        this.controller = _controller;
        this.maxVolume = _maxVolume;
        this.audioManager = _audioManager;
    }

    @Override
    public void onClick(View v) {
        this.controller.changeVolume(
            this.maxVolume,
            AudioManager.FLAG_SHOW_UI,
            this.audioManager
        );
    }
}
