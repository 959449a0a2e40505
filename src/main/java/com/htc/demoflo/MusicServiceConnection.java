/*
 * Binds a remote media playback interface into MusicService's static field, then runs the action
 * this connection was created with. STOP_MUSIC calls the static stop, START_MUSIC calls start on
 * the service instance, and any other action runs neither. After connecting, stopRequested is set
 * on the service in every case, and a disconnect is only logged.
 */
package com.htc.demoflo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.htc.demoflo.util.LogUtils;
import com.htc.playback.IMediaPlaybackService;

class MusicServiceConnection implements ServiceConnection {
    private final MusicService service;
    private final String action;

    MusicServiceConnection(MusicService _service, String _action) {
        this.service = _service;
        this.action = _action;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder obj) {
        LogUtils.verbose(
            TAG,
            "[bindMusicPlaybackService] (" + name + ", " + obj + ")"
        );
        // The interface is stored before the action runs, so the field is already set when stop or
        // start is called.
        MusicService.playbackService = IMediaPlaybackService.Stub.asInterface(obj);
        if (TextUtils.equals(this.action, "com.htc.demoflo.STOP_MUSIC")) {
            MusicService.stopMusicApplication();
        } else if (TextUtils.equals(this.action, "com.htc.demoflo.START_MUSIC")) {
            this.service.startMusicApplication();
        }
        // This runs whichever action matched, including when none did.
        this.service.stopRequested = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtils.debug(TAG, "[bindMusicPlaybackService] (" + name + ")");
    }

    private static final String TAG = "MusicService";
}
