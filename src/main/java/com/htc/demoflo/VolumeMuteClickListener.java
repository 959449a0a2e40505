/*
 * On click, sets the music stream to 0 through the controller and shows the system volume UI. The
 * controller then hides the mute button and shows the max-volume button.
 */
package com.htc.demoflo;

import android.media.AudioManager;
import android.view.View;

class VolumeMuteClickListener implements View.OnClickListener {
    final VolumeIconController controller;
    final AudioManager audioManager;

    VolumeMuteClickListener(
        VolumeIconController _controller,
        AudioManager _audioManager
    ) {
        this.controller = _controller;
        this.audioManager = _audioManager;
    }

    @Override
    public void onClick(View v) {
        this.controller.changeVolume(
            0,
            AudioManager.FLAG_SHOW_UI,
            this.audioManager
        );
    }
}
