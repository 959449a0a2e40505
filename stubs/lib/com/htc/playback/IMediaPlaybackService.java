package com.htc.playback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the music player's playback interface (not to be had here), with the calls
 * MusicService makes. Its transaction codes are not known, so asInterface reaches only a service
 * in this process and gives null for any other binder.
 */
public interface IMediaPlaybackService extends IInterface {
    void open(int[] list, int position) throws RemoteException;

    void play() throws RemoteException;

    void stop() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    int getAudioId() throws RemoteException;

    int getQueuePosition() throws RemoteException;

    int[] getQueue() throws RemoteException;

    void setAlbumIds(int[] albumIds) throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    public static abstract class Stub extends Binder implements IMediaPlaybackService {
        private static final String DESCRIPTOR = "com.htc.playback.IMediaPlaybackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMediaPlaybackService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IMediaPlaybackService) ? (IMediaPlaybackService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
