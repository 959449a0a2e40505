package com.htc.demoflo;

class DemoFLOInitRunnable implements Runnable {
    final DemoFLOEx demoFlo;

    DemoFLOInitRunnable(DemoFLOEx demoFlo) {
        this.demoFlo = demoFlo;
    }

    @Override
    public void run() {
        // Loads manifests and configuration, then starts playback on the UI thread unless a video
        // already plays.
        demoFlo.videoStorage.loadHotkeyManifest();
        demoFlo.videoStorage.loadOtaAudioManifest();
        demoFlo.videoStorage.loadConfiguration();

        if (!DemoFLOEx.videoPlaying){
            demoFlo.runOnUiThread(new DemoFLOUiRunnable(this));
        }
    }
}
