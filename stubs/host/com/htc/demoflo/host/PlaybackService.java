/*
 * Public fields hold the player state for callers to read or set directly; open clears playing,
 * and play sets it only when the queue is not empty.
 */
package com.htc.demoflo.host;

import com.htc.playback.IMediaPlaybackService;

/**
 * Stand-in for the music player's playback service: it keeps the queue, the position, the album
 * ids, the repeat mode and whether it plays.
 */
public class PlaybackService extends IMediaPlaybackService.Stub {
    public int[] queue = new int[0];
    public int position = -1;
    public int[] albumIds = new int[0];
    public int repeatMode;
    public boolean playing;

    @Override
    public void open(int[] list, int position) {
        queue = list.clone();
        this.position = position;
        playing = false;
    }

    @Override
    public void play() {
        playing = queue.length > 0;
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getAudioId() {
        return position >= 0 && position < queue.length ? queue[position] : -1;
    }

    @Override
    public int getQueuePosition() {
        return position;
    }

    @Override
    public int[] getQueue() {
        return queue.clone();
    }

    @Override
    public void setAlbumIds(int[] albumIds) {
        this.albumIds = albumIds.clone();
    }

    @Override
    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }
}
