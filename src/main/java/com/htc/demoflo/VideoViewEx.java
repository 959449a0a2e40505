/*
 * A SurfaceView that owns a MediaPlayer for one video URI and keeps its size, prepared state,
 * buffering percent and duration. Player events go to separate listener objects created with this
 * view. setVideoURI stores the URI and opens a new player only once a surface holder is set. Until
 * the player is prepared, startPlayback and seekTo record a pending play or position instead of
 * acting. onMeasure keeps the video's aspect ratio, and audio focus is requested on each start and
 * abandoned on release.
 */
package com.htc.demoflo;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.htc.demoflo.util.LogUtils;

import java.io.IOException;

public class VideoViewEx extends SurfaceView {

    MediaPlayer.OnCompletionListener mOnCompletionListener;
    int mBufferPercentage;
    MediaPlayer.OnPreparedListener mOnPreparedListener;
    MediaPlayer.OnErrorListener mOnErrorListener;
    private Context mContext;
    private int mDuration;
    String mTag = "DemoFLODebug.VideoViewEx";
    boolean mPlaybackPaused;
    SurfaceHolder mSurfaceHolder = null;
    MediaPlayer mPlayer = null;
    boolean mIsPrepared;

    private Uri mUri;
    int mVideoWidth;
    int mVideoHeight;
    int mSurfaceWidth;
    int mSurfaceHeight;
    int mPendingSeekPosition;
    boolean mPlayPending;
    private WebViewMediaController mMediaController;

    public VideoViewEx(Context context) {
            super(context);
            mContext = context;
            initVideoView();
    }

    public VideoViewEx(Context context, AttributeSet attrs) {
            // Delegates to the three-argument constructor, which already sets mContext and runs
            // initVideoView; both then run a second time here.
            this(context, attrs, 0);
            mContext = context;
            initVideoView();
    }

    public VideoViewEx(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mContext = context;
            initVideoView();
    }

    private void initVideoView() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        // Field initializers run before this constructor body, so the surface callback field is
        // already set here.
        getHolder().addCallback(this.surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public boolean isPlayerReady() {

        return (!(this.mPlayer == null) && (this.mIsPrepared));
    }

    public int getBufferPercentage() {
        if (this.mPlayer != null)
                return this.mBufferPercentage;
        return 0;
    }

    public int getCurrentPosition() {
        if ((this.mPlayer != null) && (this.mIsPrepared))
                return this.mPlayer.getCurrentPosition();
        return 0;
    }

    /**
     * Caches the first positive duration from the player; when there is no prepared player it
     * resets the cache and returns -1, and openVideo also resets it to -1 for each new video.
     */
    public int getDuration() {
        if ((this.mPlayer != null) && (this.mIsPrepared)) {
                if (this.mDuration > 0)
                        return this.mDuration;
                this.mDuration = this.mPlayer.getDuration();
                return this.mDuration;
        }
        this.mDuration = -1;
        return this.mDuration;
    }

    public void setVideoPath(String path)
    {
        Log.i(this.mTag, "[setVideoPath] " + path);
        setVideoURI(Uri.parse(path));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back, volume, menu and call keys are always left to super; a handled key also needs a
        // prepared player and a media controller.
        boolean isKeyCodeSupported = (keyCode != KeyEvent.KEYCODE_BACK) &&
                (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP) &&
                (keyCode != KeyEvent.KEYCODE_MENU) && (keyCode != KeyEvent.KEYCODE_CALL) && (keyCode != KeyEvent.KEYCODE_ENDCALL);
        if (isKeyCodeSupported && (this.mIsPrepared) && (this.mPlayer != null) && (this.mMediaController != null)) {
                if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                        if (this.mPlayer.isPlaying())
                                pausePlayback();
                        else
                                startPlayback();
                        // Play/pause and headset hook toggle playback and are consumed; stop only
                        // pauses a playing video and still goes on to super.
                        return true;
                }
                if ((keyCode == KeyEvent.KEYCODE_MEDIA_STOP) && (this.mPlayer.isPlaying()))
                        pausePlayback();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int resultWidth = getDefaultSize(this.mVideoWidth, widthMeasureSpec);
        int resultHeight = getDefaultSize(this.mVideoHeight, heightMeasureSpec);
        // Fits the video's aspect ratio inside the size the specs allow: for a 1920 by 1080 video
        // in 1000 by 1000, 1920*1000 exceeds 1080*1000, so height becomes 1080*1000/1920 = 562
        // with integer division. With no known video size both stay at the spec defaults.
        if ((this.mVideoWidth > 0) && (this.mVideoHeight > 0))
            if (this.mVideoWidth * resultHeight > this.mVideoHeight * resultWidth)
                    resultHeight = this.mVideoHeight * resultWidth / this.mVideoWidth;
            else if (this.mVideoWidth * resultHeight < this.mVideoHeight * resultWidth)
                    resultWidth = this.mVideoWidth * resultHeight / this.mVideoHeight;
        setMeasuredDimension(resultWidth, resultHeight);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        Log.d(this.mTag, "[onTrackballEvent]");
        // Returning false leaves trackball events unhandled.
        return false;
    }

    public void pausePlayback()
    {
        if ((this.mPlayer != null) && (this.mIsPrepared) && (this.mPlayer.isPlaying())) {
                this.mPlayer.pause();
        }
        // A pause also cancels a start that was waiting for preparation.
        this.mPlayPending = false;
    }

    /**
     * Focus is abandoned even when there is no player, matching the focus request made in every
     * startPlayback.
     */
    public void releasePlayer() {
        if (this.mPlayer != null) {
                this.mPlayer.stop();
                this.mPlayer.release();
                this.mPlayer = null;
        }
        ((AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mAudioFocusListener);
    }

    public void seekTo(int msec) {
        // Before preparation the position is only stored in mPendingSeekPosition; a later call
        // overwrites an earlier one.
        if ((this.mPlayer != null) && (this.mIsPrepared))
                this.mPlayer.seekTo(msec);
        else
            this.mPendingSeekPosition = msec;
    }

    public void setMediaController(WebViewMediaController controller)
    {
        this.mMediaController = controller;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l)
    {
        this.mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        this.mOnErrorListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.mOnPreparedListener = l;
    }

    public void setVideoURI(Uri uri) {
        // A new URI clears any pending play and seek, then tries to open it and asks for a new
        // layout, since onMeasure depends on the video size.
        this.mUri = uri;
        this.mPlayPending = false;
        this.mPendingSeekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * The player listeners are built once per view and attached to each player openVideo creates.
     */
    MediaPlayer.OnVideoSizeChangedListener internalSizeChangedListener = new VideoSizeChangedListener(this);

    MediaPlayer.OnPreparedListener internalPreparedListener = new VideoPreparedListener(this);

    private MediaPlayer.OnCompletionListener internalCompletionListener = new VideoCompletionListener(this);

    private MediaPlayer.OnErrorListener internalErrorListener = new VideoErrorListener(this);

    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new VideoBufferingListener(this);

    SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new VideoAudioFocusListener(this);

    final void openVideo()
    {
        // Needs both a URI and a surface holder; with either missing nothing is opened and no
        // pause broadcast is sent.
        if ((this.mUri == null) || (this.mSurfaceHolder == null))
            return;

        // Broadcasts a pause command on this action so a music player listening for it stops
        // before the video plays.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        this.mContext.sendBroadcast(intent);
        if (this.mPlayer != null) {
                // The previous player is reset and released before a new one replaces it.
                this.mPlayer.reset();
                this.mPlayer.release();
                this.mPlayer = null;
        }

        try {
                this.mPlayer = new MediaPlayer();
                this.mPlayer.setOnPreparedListener(this.internalPreparedListener);
                this.mPlayer.setOnVideoSizeChangedListener(this.internalSizeChangedListener);
                // Prepared flag, duration and buffer percent are reset for the new player before
                // prepareAsync, whose callbacks arrive later.
                this.mIsPrepared = false;
                Log.v(this.mTag, "[openVideo] reset duration to -1 in openVideo");
                this.mDuration = -1;
                this.mPlayer.setOnCompletionListener(this.internalCompletionListener);
                this.mPlayer.setOnErrorListener(this.internalErrorListener);
                this.mPlayer.setOnBufferingUpdateListener(this.internalBufferingListener);
                this.mBufferPercentage = 0;
                this.mPlayer.setDataSource(this.mContext, this.mUri);
                this.mPlayer.setDisplay(this.mSurfaceHolder);
                this.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mPlayer.setScreenOnWhilePlaying(true);
                this.mPlayer.prepareAsync();
        } catch (RuntimeException ex) {
            Log.w(this.mTag, "[openVideo] [RuntimeException] Unable to open content: " + this.mUri + ", ex: " + ex.getMessage());
        } catch (IOException ex) {
            Log.w(this.mTag, "[openVideo] [IOException] Unable to open content: " + this.mUri + ", ex: " + ex.getMessage());
        }
    }

    public void startPlayback()
    {
        if(this.mContext != null)
        {
             LogUtils.info(this.mTag, "[goPlayVideo] start(): getSystemService(Context.AUDIO_SERVICE)");
             AudioManager am = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
             LogUtils.info(this.mTag, "[goPlayVideo] start(): am.requestAudioFocus");
             // The focus result is only logged; playback goes ahead whatever it is. The one listener
             // asks again in its own place, and releasePlayer gives the focus up.
             int result = am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
             LogUtils.info(this.mTag, "[goPlayVideo] start(): result=" +result);
        }



        this.mPlaybackPaused = false;
        LogUtils.info(this.mTag, "[goPlayVideo] start(): mMediaPlayer.start() mIsPrepared=" + this.mIsPrepared);
        // Without a prepared player the request is remembered in mPlayPending instead of starting.
        if ((this.mPlayer != null) && (this.mIsPrepared)) {
            LogUtils.info(this.mTag, "[goPlayVideo] start(): mMediaPlayer.start()++");
            this.mPlayer.start();
            LogUtils.info(this.mTag, "[goPlayVideo] start(): mMediaPlayer.start()--");
            this.mPlayPending = false;
        } else {
            this.mPlayPending = true;
        }
    }

}
