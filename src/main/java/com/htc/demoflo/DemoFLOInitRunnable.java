/*
 * Loads the hotkey manifest, the OTA audio manifest and the configuration in that order on the
 * calling thread. If no video is playing yet, it then posts a step to the UI thread that starts
 * video playback.
 */
package com.htc.demoflo;

class DemoFLOInitRunnable implements Runnable {
    final DemoFLOEx demoFlo;

    DemoFLOInitRunnable(DemoFLOEx demoFlo) {
        this.demoFlo = demoFlo;
    }

    @Override
    public void run() {
        demoFlo.mVideoStorage.loadHotkeyManifest();
        demoFlo.mVideoStorage.loadOtaAudioManifest();
        demoFlo.mVideoStorage.loadConfiguration();

        // Playback is requested only after all three loads finish, and is skipped when playback is
        // already running.
        if (!DemoFLOEx.mbPlaying){
            demoFlo.runOnUiThread(new DemoFLOUiRunnable(this));
        }
    }
}
