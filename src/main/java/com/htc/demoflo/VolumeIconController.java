/*
 * Drives a pair of buttons for the music stream: the mute button shows while the volume is above
 * zero and the max-volume button shows at zero, so exactly one is visible. setupButtons attaches
 * click listeners that set the volume to 0 or to the maximum through changeVolume, which refreshes
 * visibility after every change. An optional original volume lets setFixedVolume raise the stream
 * to its maximum and restoreVolume return to that original.
 */
package com.htc.demoflo;

import android.media.AudioManager;
import android.view.View;

import com.htc.demoflo.util.CellImageButton;
import com.htc.demoflo.util.LogUtils;

public class VolumeIconController {
    /**
     * This constructor leaves originalVolume at -1, so setFixedVolume and restoreVolume only log
     * warnings.
     */
    public VolumeIconController(
        CellImageButton _muteButton,
        CellImageButton _maxVolumeButton
    ) {
        this.muteButton = _muteButton;
        this.maxVolumeButton = _maxVolumeButton;
    }

    public VolumeIconController(
        CellImageButton _muteButton,
        CellImageButton _maxVolumeButton,
        int _originalVolume
    ) {
        this.muteButton = _muteButton;
        this.maxVolumeButton = _maxVolumeButton;
        this.originalVolume = _originalVolume;
    }

    /**
     * Flags of 0 change the volume silently, and the click listeners pass FLAG_SHOW_UI to show the
     * system volume panel.
     */
    final void changeVolume(
        int _value,
        int _flags,
        AudioManager _audioManager
    ) {
        LogUtils.verbose(TAG, "[changeVolume] value is : " + _value);
        _audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            _value,
            _flags
        );

        this.updateButtonVisibility(_audioManager);
    }

    private boolean isVolumeOn(AudioManager _audioManager) {
        // Any level above zero counts as on.
        return _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
    }

    /**
     * The maximum is read once and stored in the max-button listener, so a later call to
     * setupButtons is needed to pick up a different maximum.
     */
    public void setupButtons(AudioManager _audioManager) {
        // Read once here for the max button.
        int nMaxVol = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        this.muteButton.setOnClickListener(new VolumeMuteClickListener(
            this,
            _audioManager
        ));
        this.maxVolumeButton.setOnClickListener(new VolumeMaxClickListener(
            this,
            nMaxVol,
            _audioManager
        ));
        this.updateButtonVisibility(_audioManager);
    }

    public void updateButtonVisibility(AudioManager _audioManager) {
        boolean isVolumeOn = this.isVolumeOn(_audioManager);

        LogUtils.verbose(TAG, "[setVolumeImageButtonVisible] is volume on ? " + isVolumeOn);

        this.muteButton.setVisibility(
            isVolumeOn
            ? View.VISIBLE
            : View.GONE
        );
        this.maxVolumeButton.setVisibility(
            isVolumeOn
            ? View.GONE
            : View.VISIBLE
        );
    }

    /**
     * For example, with a maximum of 15, an original of 7 raises the stream to 15. An original of
     * 15 or -1 leaves the volume unchanged.
     */
    public void setFixedVolume(AudioManager _audioManager) {
        int nMaxVol = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (this.originalVolume < 0 || this.originalVolume >= nMaxVol) {
            LogUtils.warn(TAG, "[chagneToFixedVolume] chagneToFixedVolume, mOriginalVolume is -1 or mOriginalVolume < beVolume is false");
            return;
        }

        this.changeVolume(nMaxVol, 0, _audioManager);
        LogUtils.verbose(TAG, "[chagneToFixedVolume] change to 50% volume");
    }

    public void restoreVolume(AudioManager _audioManager) {
        // Zero is a valid original, so restoring it mutes the stream and shows the max button.
        if (this.originalVolume >= 0) {
            LogUtils.verbose(TAG, "[restoreVolume] value is : " + this.originalVolume);

            this.changeVolume(this.originalVolume, 0, _audioManager);
        } else {
            LogUtils.warn(TAG, "[restoreVolume], mOriginalVolume is -1 ");
        }
    }

    private static final String TAG = "VolumeIconController";
    /**
     * A value of -1 means no original volume was given.
     */
    private int originalVolume = -1;
    private CellImageButton muteButton;
    private CellImageButton maxVolumeButton;
}
