/*
 * Plays or stops the device's music library through a remote playback service reached over a
 * binding. Start and stop intents are handled one at a time on the IntentService worker thread.
 * While the static playbackService is unset, onHandleIntent only binds and hands the action to the
 * connection object. Otherwise, with a wired headset plugged in, start queries the music tracks
 * sorted by title, sends their album ids, opens them as the queue from the first track and opens
 * the playback viewer. Each intent then holds the worker for up to ten seconds, and onDestroy
 * unbinds and clears the shared service reference.
 */
package com.htc.demoflo;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.htc.playback.IMediaPlaybackService;
import com.htc.demoflo.util.LogUtils;

import java.util.Arrays;

public class MusicService extends IntentService {
    private static final String TAG = "MusicService";
    private static final String ACTION_START_MUSIC = "com.htc.demoflo.START_MUSIC";
    private static final String ACTION_STOP_MUSIC = "com.htc.demoflo.STOP_MUSIC";
    private static final String VIEWER_INTENT_PLAYBACK_VIEWER = "com.htc.music.PLAYBACK_VIEWER";
    private static final String TITLE_SORT = "title COLLATE NOCASE ASC";

    protected ServiceConnection serviceConnection;
    /**
     * Static, so all instances and the static stopMusicApplication share one reference;
     * unbindMusicPlaybackService is where it is set back to null.
     */
    protected static IMediaPlaybackService playbackService;
    /**
     * Reset at the start of each intent and polled once a second by the wait loop in
     * onHandleIntent to end the wait early.
     */
    boolean stopRequested = false;
    private static AudioManager audioManager;

    /**
     * Column order matters: getSongIds reads index 0 as the track id and index 1 as the album id.
     */
    private final String[] projection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID
    };

    public MusicService() {
        super("DemoFloMusicService");
    }

    /**
     * Returns null rather than throwing when there is no resolver or the query fails, so callers
     * must check the cursor for null.
     */
    private Cursor query(Uri uri, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = getContentResolver();
            if (resolver != null) {
                cursor = resolver.query(
                        uri, projection, selection, selectionArgs, sortOrder);
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "[query]", e);
        }
        return cursor;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        stopRequested = false;
        LogUtils.info(TAG, "[onHandleIntent] action: " + action);
        if (playbackService != null) {
            if (TextUtils.equals(action, ACTION_START_MUSIC)) {
                startMusicApplication();
            } else if (TextUtils.equals(action, ACTION_STOP_MUSIC)) {
                stopMusicApplication();
            }
        } else {
            // Without a service yet, the action is not run here; it goes to the new connection
            // object along with the bind.
            bindMusicPlaybackService(action);
        }

        // Wait up to 10 seconds, or until stopRequested is set.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) { /* ignore*/ }
            if (stopRequested) {
                break;
            }
        }
    }

    private void bindMusicPlaybackService(String action) {
        LogUtils.debug(TAG, "[bindMusicPlaybackService] action: " + action);
        // Binds at most once while a connection object exists; a failed bind clears it so the next
        // intent tries again.
        if (serviceConnection == null) {
            serviceConnection = new MusicServiceConnection(this, action);
            Intent bindIntent = new Intent();
            bindIntent.setClassName("com.htc.music", "com.htc.music.MediaPlaybackService");
            bindIntent.setPackage("com.htc.music");
            // The playback service is started as well as bound, so it keeps running after this
            // service unbinds in onDestroy.
            startService(bindIntent);
            boolean bindResult = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!bindResult) {
                LogUtils.error(TAG, "[bindMusicPlaybackService] bind failed...");
                serviceConnection = null;
            }
        }
    }

    private void prepareAlbumList(int[] albumIds) {
        if (albumIds.length > 0 && playbackService != null) {
            try {
                playbackService.setAlbumIds(albumIds);
            } catch (RemoteException e) { }
        } else {
            LogUtils.debug(TAG, "[prepareAlbumList] Bad! mMediaPlaybackService is  null");
        }
    }

    /**
     * Returns false only for a null or empty list or no service; past that check it returns true
     * even when a remote call throws, and the finally block opens the playback viewer in every
     * case, the early return included.
     */
    private boolean playAll(int[] list, int position) {
        boolean success = true;
        if (list == null || list.length == 0 || playbackService == null) {
            LogUtils.debug(TAG, "[playAll] attempt to play empty song list");
            success = false;
        } else {
            try {
                int id = playbackService.getAudioId();
                int current = playbackService.getQueuePosition();
                // Resume case: with list {5, 7, 9} and position 0, if the service sits at queue
                // position 0 on track 5 and its queue equals {5, 7, 9}, it only calls play instead
                // of reopening the queue.
                if (position != -1 && current == position && id == list[position]) {
                    final int[] playlist = playbackService.getQueue();
                    if (Arrays.equals(list, playlist)) {
                        playbackService.play();
                        return true;
                    }
                }
                // Any other case reopens the queue, with a negative position treated as the first
                // track.
                playbackService.open(list,  position >= 0 ? position : 0);
                playbackService.play();
            } catch (RemoteException ex) {
                LogUtils.info(TAG, "[playAll] play exception: " + ex.getMessage());
            } finally {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an activity.
                Intent intent = new Intent(VIEWER_INTENT_PLAYBACK_VIEWER)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        }
        return success;
    }

    static void stopMusicApplication() {
        LogUtils.info(TAG, "[stopMusicApplication] service stop music: " + playbackService);
        try {
            if (playbackService != null && playbackService.isPlaying()){
                playbackService.stop();
            }
        } catch (RemoteException e) {
            LogUtils.warn(TAG, "[stopMusicApplication] Exception: " + e.getMessage());
        }
    }

    private void unbindMusicPlaybackService() {
        LogUtils.debug(TAG, "[unbindMusicPlaybackService]");
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            // Both the connection and the static service reference are cleared, so the next intent
            // binds again.
            serviceConnection = null;
            playbackService = null;
        } else {
            LogUtils.warn(TAG, "[unbindMusicPlaybackService], mServiceConnection: " + serviceConnection);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.info(TAG, "onDestroy");
        unbindMusicPlaybackService(); // service connection must be closed
        super.onDestroy();
    }

    final void startMusicApplication() {
        LogUtils.info(TAG, "[startMusicApplication]");
        if (audioManager == null) {
            audioManager = (AudioManager)this.getSystemService(
                    Context.AUDIO_SERVICE);
        }
        if (audioManager.isWiredHeadsetOn()) {
            if (playbackService != null) {
                try {
                    // getSongIds returns null when there are no music tracks, in which case
                    // playAll only logs and returns false; the repeat mode is still set.
                    playAll(getSongIds(), 0);
                    playbackService.setRepeatMode(2);
                } catch (Exception e) {
                    LogUtils.warn(TAG, "[startMusicApplication] exception : " + e.getMessage());
                }
            }
        }
    }

    private int[] getSongIds() {
        int[] songIds = null;
        Cursor cursor = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + ">=1", null,
                TITLE_SORT);
        try {
            // Returns null for a null or empty cursor, and prepareAlbumList is then not called.
            if (cursor != null && cursor.getCount() != 0) {
                songIds = new int[cursor.getCount()];
                int[] albumIds = new int[cursor.getCount()];

                for (int i = 0; i < songIds.length; i++) {
                    // moveToNext is called before each read because a new cursor starts before the
                    // first row.
                    cursor.moveToNext();
                    songIds[i] = cursor.getInt(0);
                    albumIds[i] = cursor.getInt(1);
                }
                prepareAlbumList(albumIds);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songIds;
    }
}
