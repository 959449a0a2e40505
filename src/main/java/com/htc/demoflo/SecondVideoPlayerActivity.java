/*
 * Plays one downloaded video full screen, chosen by index into DemoFLOConstants.MENU_VIDEO_FILES,
 * and reports its end to another package before finishing. onCreate resolves the file path, and
 * the surface callback then creates and prepares a MediaPlayer asynchronously. Playback starts
 * only when both the prepared callback and a non-zero video size have arrived, whichever comes
 * second. The music volume is held at a fixed level while the activity is in front and restored on
 * pause; stopping releases the player, which surfaceCreated rebuilds. Errors and completion both
 * end the activity.
 */
package com.htc.demoflo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.htc.demoflo.util.CellImageButton;
import com.htc.demoflo.util.DebugLog;
import com.htc.demoflo.util.DownloadDirLocator;

public class SecondVideoPlayerActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    /**
     * Static flag other classes read through isActive. It is set once a video is found or opened,
     * or plays on after a pause, and cleared on completion, error, pause and stop.
     */
    private static boolean ACTIVE = false;
    /**
     * Set by startVideo from the download directory plus the file name; read by playVideo and by
     * onCompletion for the reported name.
     */
    private String mVideoPath = null;
    private MediaPlayer mMediaPlayer;
    private DownloadDirLocator mDownloadDirLocator;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * mVideoSizeKnown and mPrepared are the two conditions for starting playback; resetVideoState
     * clears both for each new player.
     */
    private boolean mVideoSizeKnown = false;
    private boolean mPrepared = false;
    AudioManager mAudioManager;
    private CellImageButton mBackButton;
    private CellImageButton mVolButtonOn;
    private CellImageButton mVolButtonOff;
    VolumeIconController mVolController;

    private void startVideo(int selected) {
        DebugLog.logLocation();
        // The file is looked up through the download locator; if it is missing the activity
        // finishes without playing.
        if (mDownloadDirLocator.locateFile(DemoFLOConstants.MENU_VIDEO_FILES[selected])) {
            mVideoPath = mDownloadDirLocator.getDownloadPath() + DemoFLOConstants.MENU_VIDEO_FILES[selected];
            SecondVideoPlayerActivity.setActive(true);
        } else {
            DebugLog.warn("Can't find the second play video and close.");
            finish();
        }
    }

    private static void setActive(boolean value) {
        ACTIVE = value;
    }

    public static boolean isActive() {
        return ACTIVE;
    }

    private void setupSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SecondVideoVisibilityListener(this));
    }

    private void playVideo() {
        DebugLog.logLocation("playVideo and mVideoPath=" + mVideoPath);
        // Clears the size and prepared flags first, so playback waits for both callbacks from this
        // new player.
        resetVideoState();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mVideoPath);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once, and onPrepared and onVideoSizeChanged then decide when
            // to start; a failure while setting up is only logged, leaving no playback.
            mMediaPlayer.prepareAsync();
            setActive(true);
        } catch (Exception e) {
            DebugLog.warnWithThrowable("error: " + e.getMessage(), e);
        }
    }

    private void startPlayback() {
        DebugLog.logLocation("startVideoPlayback+");
        // The surface is fixed to the video's own size, for example 1920 by 1080, before start.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        DebugLog.logLocation("startVideoPlayback [setFixedSize]");
        mMediaPlayer.start();
        DebugLog.logLocation("startVideoPlayback-");
    }

    private void resetVideoState() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mPrepared = false;
        mVideoSizeKnown = false;
    }

    /*
     * hide navigation bar and status bar
     */
    public void hideSystemUi() {
        DebugLog.logLocation("setSystemUiHideNavigation");
        if (getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        if (mSurfaceView != null) {
            mSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    public void releasePlayer() {
        if (mMediaPlayer != null) {
            // Does nothing once the player is null, so onStop and onDestroy can both call it.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP){
            DebugLog.logLocation("KEYCODE_VOLUME_UP");
            mVolController.updateButtonVisibility(mAudioManager);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            DebugLog.logLocation("KEYCODE_VOLUME_DOWN");
            mVolController.updateButtonVisibility(mAudioManager);
        }
        // Volume keys update the on/off icons and return false so they are not consumed here;
        // every other key returns true without calling super, so it counts as handled and is not
        // passed on.
        return event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN;
    } // dispatchKeyEvent

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        DebugLog.logLocation("onBufferingUpdate percent:" + percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DebugLog.logLocation();
        SecondVideoPlayerActivity.setActive(false);

        String videoName = null;
        // The end is reported as a service start aimed at another package, with the last path
        // segment of the video path as VIDEONAME; if parsing fails the intent is sent without the
        // extra.
        Intent endIntent = new Intent("com.fema.endvideo");
        endIntent.setPackage("com.htc.demoflopackageinstaller");
        try {
            videoName = Uri.parse(mVideoPath).getLastPathSegment();
            endIntent.putExtra("VIDEONAME", videoName);
        } catch (Exception e){
        }
        startService(endIntent);
        DebugLog.info("start service \"com.fema.endvideo\" with videoName = " + videoName + " for DFPI");
        finish();
    }//onCompletion

    @Override
    public void onCreate(Bundle icicle) {
        DebugLog.logLocation();
        super.onCreate(icicle);
        setContentView(R.layout.main_second_video_page);

        Intent intent = getIntent();
        int selected = intent.getIntExtra("selece_item", -1);
        mDownloadDirLocator = new DownloadDirLocator(this);

        mSurfaceView = (SurfaceView)findViewById(R.id.surface_view);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Registering the callback here means playVideo runs from surfaceCreated, so the player
        // gets a surface to draw on.
        mSurfaceHolder.addCallback(this);
        mSurfaceView.setOnTouchListener(new SecondVideoTouchListener(this));

        //customize image for back button
        mBackButton = (CellImageButton) findViewById(R.id.back_button);
        mBackButton.setScaleParameter(0.9F);
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(new SecondVideoClickListener(this));

        //customize image for VolControl
        mVolButtonOn = (CellImageButton)findViewById(R.id.volume_on_image);
        mVolButtonOn.setScaleParameter(0.9F);
        mVolButtonOff = (CellImageButton)findViewById(R.id.volume_off_image);
        mVolButtonOff.setScaleParameter(0.9F);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The current music volume is given to the controller before setFixedVolume changes it.
        int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolController = new VolumeIconController(mVolButtonOn, mVolButtonOff, originalVolume);
        mVolController.setupButtons(mAudioManager);
        mVolController.updateButtonVisibility(mAudioManager);
        mVolController.setFixedVolume(mAudioManager);

        setupSystemUiListener();
        startVideo(selected);
        DebugLog.info("onCreate-");
    }

    @Override
    protected void onDestroy() {
        DebugLog.logLocation();
        super.onDestroy();
        releasePlayer();
        resetVideoState();
    }

    @Override
    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
        DebugLog.warn("onError: framework_err = " + framework_err + ", impl_err = " + impl_err);
        SecondVideoPlayerActivity.setActive(false);
        finish();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and no end is reported.
        return true;
    }

    @Override
    public void onPause() {
        DebugLog.logLocation();
        super.onPause();
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        // The volume goes back while the activity is out of front; onResume applies the fixed
        // level again.
        mVolController.restoreVolume(mAudioManager);
        SecondVideoPlayerActivity.setActive(false);
    }

    @Override
    public void onResume() {
        DebugLog.logLocation();
        super.onResume();
        // Back from a pause that did not stop the activity: louder again, and the paused player
        // plays on.
        mVolController.setFixedVolume(mAudioManager);
        // After onStop the player is already released, so this only resumes a player that was
        // paused but not stopped.
        if (mMediaPlayer != null && mPrepared && mVideoSizeKnown) {
            mMediaPlayer.start();
            setActive(true);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        DebugLog.logLocation("onPrepared called");
        mPrepared = true;
        // Playback waits here if the size is not yet known; onVideoSizeChanged starts it later.
        if (mPrepared && mVideoSizeKnown) {
            startPlayback();
        }
    }

    @Override
    public void onStart() {
        DebugLog.logLocation();
        super.onStart();
        hideSystemUi();
    }

    @Override
    public void onStop() {
        DebugLog.logLocation();
        // The player is released on every stop; surfaceCreated builds a fresh one if the activity
        // comes back.
        releasePlayer();
        resetVideoState();
        SecondVideoPlayerActivity.setActive(false);
        super.onStop();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        DebugLog.logLocation("video width(" + width + ") or height(" + height + ")");
        // A zero width or height is only logged and does not count as a known size, so playback
        // keeps waiting.
        if (width != 0 && height != 0) {
            mVideoSizeKnown = true;
            mVideoWidth = width;
            mVideoHeight = height;
            if (mPrepared && mVideoSizeKnown) {
                startPlayback();
            }
        } else {
            DebugLog.error("invalid video width(" + width + ") or height(" + height + ")");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        DebugLog.logLocation("surfaceChanged called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        DebugLog.logLocation("surfaceCreated");
        playVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        DebugLog.logLocation("surfaceDestroyed");
    }
}
