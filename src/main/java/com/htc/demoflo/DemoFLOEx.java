/*
 * Runs a full-screen, looping demo-video activity that also drives daily housekeeping. onCreate
 * starts companion services, wires the views and volume buttons, and binds the schedule service.
 * onStart reloads settings, resets the play index and cool-down counter, and runs the player
 * runnable. onPause and onStop halt and release playback. goPlayVideo picks the next file from
 * VideoStorage through getPlayFile, tells the installer package which video begins, and hands the
 * path to the video view. The static fields (settings flags, handlers, counters) are shared across
 * instances and with the listener and runnable classes that receive this activity.
 */
package com.htc.demoflo;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.htc.a.a.a;
import com.htc.demoflo.initdemo.InitDemoService;
import com.htc.demoflo.schedule.ScheduleService;
import com.htc.demoflo.util.CellImageButton;
import com.htc.demoflo.util.DateUtils;
import com.htc.demoflo.util.LocaleHelper;
import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.Preferences;
import com.htc.demoflo.util.ToolHelper;
import com.htc.demoflo.util.VideoStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DemoFLOEx extends Activity {

    /**
     * Read in onStart to tell a start after screen-off from other starts; onStop always sets it
     * back to false.
     */
    static boolean mScreenOff = false;
    /**
     * Both flags are derived in loadSettings from the allfunc, housekeeping and enableschedule
     * preferences. onStart forces both true when it is not coming from screen-off and video is
     * off.
     */
    static boolean mVideoOn = true;
    static boolean mHouseKeepingOn = true;
    VideoStorage mVideoStorage;
    String videoPath = null;
    static Preferences mPreference;
    WebViewMediaController mWebViewMediaController = null;
    VideoViewEx vex = null;
    /**
     * Keeps goPlayVideo from starting a second video. It is set true once playback starts and
     * cleared in onPause and on the not-found path. It is volatile so that writes from other
     * threads are seen.
     */
    static volatile boolean mbPlaying = false;
    static Handler mHandler = null;
    /**
     * Background handler shared by every instance. It is created lazily by getRecoveryHandler or
     * initViews, and runDummyRecovery posts to it.
     */
    static Handler sHandlerBackground = null;
    AudioManager mAudioManager;
    boolean mRestartTrigger = false;
    /**
     * runDummyRecovery compares the current locale against these two values.
     */
    static String sLastLanguage = null;
    static String sLastCountry = null;
    /**
     * Cycle counter for the cool-down check; onStart resets it to 0 and incrementCoolDown raises
     * it.
     */
    static int sCoolDownCount = 0;
    /**
     * Period of the cool-down check: isTimeToCoolDown is true when the count is 1, 11, 21 and so
     * on.
     */
    private int MAX_COOLDOWN_COUNT = 10;

    VolumeIconController mVolumeController;
    private CellImageButton mVolumeOnButton;
    private CellImageButton mVolumeOffButton;
    private CellImageButton mBackButton;
    boolean mCellButtonVisible = false;
    static boolean sScheduleEnable = false;

    private MediaPlayer.OnCompletionListener mCompletionListener = new PlaybackCompletionListener(this);
    private MediaPlayer.OnErrorListener mErrorListener = new DemoFLOErrorListener(this);

    // battery status
    private BatteryStatusEx mBatteryStatus = null;

    private ServiceConnection mScheduleServiceConnection = new DemoFLOServiceConnection(this);
    private SharedPreferences.OnSharedPreferenceChangeListener mListener = new DemoFLOPreferenceListener(this);

    /**
     * Screen-off timeout in milliseconds, written to system settings by applySettings. The default
     * 120000 is two minutes, and the screensleep preference overrides it.
     */
    static int sScreenSleep = 120000;

    private Runnable mDummyRecoveryRunnable = new DemoFLORecoveryRunnable(this);

    /**
     * onStart and onResume run this directly on the calling thread; onPause removes any copy
     * posted to mHandler.
     */
    private Runnable mPlayer = new DemoFLOInitRunnable(this);

    /**
     * Creates a single background looper thread on the first call and returns the same handler
     * afterwards. This lets callers post recovery work even before initViews has run.
     */
    public static Handler getRecoveryHandler() {
        if (sHandlerBackground == null) {
            HandlerThread hthBG = new HandlerThread("DemoFLORecoveryHandler", Process.THREAD_PRIORITY_DEFAULT);
            hthBG.start();
            sHandlerBackground = new Handler(hthBG.getLooper());
        }
        return sHandlerBackground;
    }

    /**
     * Advances the stored index by offset, wrapping modulo the list size, and persists it before
     * resolving the file. With a stored index of -1 (set by onStart), offset 1 and three videos,
     * the calls give (-1+1)%3 = 0, then 1, 2 and back to 0. The name is resolved against whichever
     * directory is active. The result is null when the list is null or empty, the entry is null,
     * or the file is missing or not a regular file.
     */
    private String getPlayFile(int offset) {
        String playPath = null;
        LogUtils.info("DemoFLOEx", "[getPlayFile] begin");
        ArrayList<String> listFile = mVideoStorage.getVideoList();
        if (listFile != null) {
            int size = listFile.size();
            if (size > 0) {
                // 0-base index
                int playIndex = (mPreference.getCurrentVideoIndex() + offset) % size;
                // The index is saved even if the file below turns out to be missing, so the next
                // call moves past it.
                mPreference.setCurrentVideoIndex(playIndex);
                LogUtils.info("DemoFLOEx", "[getPlayFile] playIndex = " + playIndex);
                String string = listFile.get(playIndex);
                if (string != null) {
                    if (mVideoStorage.isAlternateDirActive()) {
                        File file = new File(mVideoStorage.getAlternateDir()
                                + string);
                        if (file.exists() && file.isFile()) {
                            playPath = mVideoStorage.getAlternateDir() + string;
                        }
                    } else {
                        File file = new File(mVideoStorage.getDefaultDir()
                                + string);
                        if (file.exists() && file.isFile()) {
                            playPath = mVideoStorage.getDefaultDir() + string;
                        }
                    }
                }
            }
            LogUtils.info("DemoFLOEx", "[getPlayFile] play path = " + playPath);
        }
        return playPath;
    }

    /**
     * Asks the installer package to restore its launcher state. It then either starts the
     * theme-color service or, when the lookup returns no entries, clears the wallpaper. A failure
     * from WallpaperManager.clear is printed and ignored.
     */
    public static void restoreDefaults(Context context) {
        Intent launcherIntent = new Intent("com.htc.demoflo.RESTORE_ROSIE");
        launcherIntent.setPackage("com.htc.demoflopackageinstaller");
        context.startService(launcherIntent);

        String[] resourceIdArray = new a().a("ThemeSelector", 1, false).a("cmf_theme_color", null);
        if(resourceIdArray != null && resourceIdArray.length > 0){
            Intent launcherIntent2 = new Intent("com.htc.demoflo.APPLY_THEME_COLOR");
            launcherIntent2.setPackage("com.htc.demoflo");
            context.startService(launcherIntent2);
        }else{
            try {
                WallpaperManager.getInstance(context).clear();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the three flags from Preferences. The schedule flag overrides both: with it on,
     * video and housekeeping are on regardless. Otherwise video follows allfunc, and housekeeping
     * needs both allfunc and housekeeping; for example, allfunc=true, housekeeping=false and
     * schedule=false give video on and housekeeping off.
     */
    public static void loadSettings() {
        Preferences pref = Preferences.getInstance();
        boolean bVideo = pref.getBoolean("allfunc");
        boolean bKeepHouse = pref.getBoolean("housekeeping");
        sScheduleEnable = pref.getBoolean("enableschedule");
        LogUtils.info("DemoFLOEx", "[getSettingFromPerference] bvideo=[" + bVideo + "] bhouse=[" + bKeepHouse + "]" + " mScheduleOn=[" + sScheduleEnable
                + "]");
        mVideoOn = sScheduleEnable || bVideo;
        mHouseKeepingOn = sScheduleEnable || (bVideo && bKeepHouse);
        try {
            // An empty screensleep value keeps the previous timeout. Any failure, such as a
            // non-numeric value, is printed and also leaves the timeout unchanged.
            if (!pref.getString("screensleep").isEmpty()) {
                sScreenSleep = Integer.parseInt(pref.getString("screensleep"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This helper and the next two only send a start-service request with a fixed action and
     * package; the receiving service does the work.
     */
    public static void clearDownloadedApps(Context aContext) {
        Intent launcherIntent = new Intent("com.htc.demoflo.clear_download_app");
        launcherIntent.setPackage("com.htc.demoflopackageinstaller");
        aContext.startService(launcherIntent);
    }

    public static void startClearContent(Context aContext) {
        Intent launcherIntent = new Intent("com.htc.demoflo.action.START_CLEAR_CONTENT");
        launcherIntent.setPackage("com.htc.demoflo");
        aContext.startService(launcherIntent);
    }

    public static void clearAppProcess(Context aContext) {
        Intent launcherIntent = new Intent("com.htc.demoflo.clear_app_process");
        launcherIntent.setPackage("com.htc.demoflopackageinstaller");
        aContext.startService(launcherIntent);
    }

    /**
     * Must run after setContentView, because it looks up the video view and the main view. It
     * connects the media controller and the completion and error listeners to the video view and
     * creates the background handler if it is absent.
     */
    private void initViews() {

        vex = (VideoViewEx) findViewById(R.id.view_video);

        mWebViewMediaController = new WebViewMediaController(findViewById(R.id.main_view), this);

        vex.setMediaController(mWebViewMediaController);

        vex.setOnCompletionListener(mCompletionListener);

        vex.setOnErrorListener(mErrorListener);

        if (sHandlerBackground == null) {
            HandlerThread hthBG = new HandlerThread("DemoFLORecoveryHandler", Process.THREAD_PRIORITY_DEFAULT);
            hthBG.start();
            sHandlerBackground = new Handler(hthBG.getLooper());
        }
        // Built on the calling thread, which is the main thread when called from onCreate, so its
        // posts run on the UI thread.
        mHandler = new Handler();
        findViewById(R.id.full_screen_button).setOnTouchListener(new DemoFLOTouchListener(this));
    }

    /**
     * Apply DemoFLOApp preference setting.
     */
    final void applySettings() {
        // Each step is wrapped separately, so a failure in one step does not skip the rest.
        LogUtils.info("DemoFLOEx", "[applySetting]");
        // Show previous Preference KEY_BTS value.
        setBrightnessByPreference();
        ContentResolver resolver = getContentResolver();
        try {
            // A zero timeout leaves the system setting untouched; if the write throws, it is
            // logged and the next steps still run.
            if (sScreenSleep != 0)
                Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, sScreenSleep);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("DemoFLOEx", "[applySetting] set brightness value fail " + e.getMessage(), e);
            e.printStackTrace();
        }

        try {
            com.htc.b.b.a.c.a.a(resolver, true);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("DemoFLOEx", "[applySetting] setShowQuickTip fail " + e.getMessage(), e);
            e.printStackTrace();
        }

        try {
            applyVolumeSetting();
        } catch (Exception e) {
            LogUtils.errorWithThrowable("DemoFLOEx", "[applySetting] applyVolumeSetting fail " + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Maps the 0–255 key_bts preference onto the window's 0.0–1.0 brightness, so 128 becomes about
     * 0.502. It also passes the raw value to ToolHelper. The default of 255 means full brightness.
     */
    private void setBrightnessByPreference() {
        LogUtils.info("DemoFLOEx", "[setBrightnessbyPreference]");
        // Get brightness value from DemoFLOApp preference.
        int bright = Preferences.getInstance().getInt("key_bts", 255);
        float newBrightness = bright / 255.0f;
        LogUtils.info("DemoFLOEx", "[setBrightnessbyPreference] preference brightness=[" + bright
                + "] the newBrightness=[" + newBrightness + "]");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = newBrightness;
        getWindow().setAttributes(lp);
        ToolHelper.setBrightness(this, bright);
    }

    private void setSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new DemoFLOVisibilityListener(this));
    }

    /**
     * Posts mDummyRecoveryRunnable to the background handler, off the UI thread; the locale
     * comparison only changes which line is logged. sHandlerBackground must already exist, so
     * initViews or getRecoveryHandler has to have run first.
     */
    final void runDummyRecovery() {
        LogUtils.info("DemoFLOEx", "[runDummyRecovery]");
        final String language = LocaleHelper.getLanguage();
        final String country = LocaleHelper.getCountry();
        if (TextUtils.equals(language, sLastLanguage)
                && TextUtils.equals(country, sLastCountry)) {
            LogUtils.info("DemoFLOEx", "[runDummyRecovery] same lang/ country in Go,");
            sHandlerBackground.post(mDummyRecoveryRunnable);
        } else {
            LogUtils.info("DemoFLOEx", "[runDummyRecovery] diff lang/ country in Go,");
            sHandlerBackground.post(mDummyRecoveryRunnable);
        }
    }

    /**
     * Offset 1 moves each call one place forward through the list.
     */
    final String getNextVideoPath() {
        return getPlayFile(1);
    }

    /**
     * Being synchronized and checking mbPlaying, it starts at most one video across concurrent or
     * repeated calls. Recovery is posted on every call made while nothing plays, even when video
     * is off. On success it notifies the installer package with the file name, starts the view,
     * shows the learn-more UI and marks the video as playing.
     */
    final synchronized void goPlayVideo() {
        LogUtils.info("DemoFLOEx", "[goPlayVideo] isVideoPlaying?" + mbPlaying);
        // start recovery
        if (!mbPlaying) {
            runDummyRecovery();
            if (mVideoOn) {
                videoPath = getNextVideoPath();
                LogUtils.info("DemoFLOEx", "[goPlayVideo] videoPath = " + videoPath);
                if (videoPath != null) {
                    File file = new File(videoPath);
                    if (file.isFile() && file.exists()) {
                        Intent startVideoIntent = new Intent("com.fema.beginvideo");
                        startVideoIntent.setPackage("com.htc.demoflopackageinstaller");
                        startVideoIntent.putExtra("VIDEONAME", file.getName());
                        startService(startVideoIntent);
                        LogUtils.info("DemoFLOEx", "[goPlayVideo] start service \"com.fema.beginvideo\" for DFPI");
                        vex.setVideoPath(videoPath);
                        vex.startPlayback();
                        mWebViewMediaController.showLearnMore();
                        mbPlaying = true;
                        return;
                    }
                }
                // fail case
                mWebViewMediaController.showWebView(false);
                vex.setVideoURI(null);
                mbPlaying = false;
                LogUtils.info("DemoFLOEx", "[goPlayVideo] video not found");
            }
        }
    }

    /**
     * The target is the maximum volume times zero, so it is always 0; music volume is only
     * lowered, never raised. mVolumeController must already exist, because the method ends by
     * refreshing the volume buttons from the resulting state.
     */
    private void applyVolumeSetting() {
        LogUtils.info("DemoFLOEx", "[applyVolumeSetting]");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // set volume to 0%
        int valueToSet = (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (0f / 100));
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > valueToSet) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, valueToSet, 0);
            LogUtils.info("DemoFLOEx", "[applyVolumeSetting] chagne to 0% volume");
        }

        // re-set visibility
        mVolumeController.setupButtons(mAudioManager);
    }

    /**
     * Post-increment: the method returns the count before raising it, so a count of 0 returns 0
     * and leaves 1.
     */
    final int incrementCoolDown() {
        return sCoolDownCount++;
    }

    /**
     * True when the count modulo 10 is 1, that is at 1, 11 or 21. A count of 0, as right after
     * onStart, gives false.
     */
    final boolean isTimeToCoolDown() {
        LogUtils.info("DemoFLOEx", "[isTimeToCoolDown] mCoolDownCount:" + sCoolDownCount);
        return (sCoolDownCount % MAX_COOLDOWN_COUNT == 1);
    }

    /**
     * Resolves the name against the active directory only, with no fallback to the other one. A
     * null or empty name, or a missing file, gives null.
     */
    public String getVideoByName(String videoName) {
        LogUtils.info("DemoFLOEx", "[getVideoByName] The videoName=[" + videoName + "]");
        String playPath = null;
        if (!TextUtils.isEmpty(videoName)) {
            if (mVideoStorage.isAlternateDirActive()) {
                File file = new File(mVideoStorage.getAlternateDir() + videoName);
                if (file.exists() && file.isFile()) {
                    playPath = mVideoStorage.getAlternateDir() + videoName;
                }
            } else {
                File file = new File(mVideoStorage.getDefaultDir() + videoName);
                if (file.exists() && file.isFile()) {
                    playPath = mVideoStorage.getDefaultDir() + videoName;
                }
            }
            LogUtils.info("DemoFLOEx", "[getVideoByName] The PlayFile play path = " + playPath);
        }
        return playPath;
    }

    /**
     * Also records the flag that dispatchKeyEvent checks before refreshing the volume icons.
     */
    public void setCellButtonVisibility(boolean show) {
        LogUtils.info("DemoFLOEx", "[setCellButtonVisibility] visible:" + show);
        mCellButtonVisible = show;
        mVolumeOnButton.setVisibility(show ? View.VISIBLE : View.GONE);
        mVolumeOffButton.setVisibility(show ? View.VISIBLE : View.GONE);
        mBackButton.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    /**
     * Refreshes the volume icons and restarts playback only on a cool-down cycle. Even then,
     * goPlayVideo does nothing while a video is marked as playing.
     */
    public void onCloseWebView() {
        LogUtils.info("DemoFLOEx", "[onCloseWebView] isInCoolDown=" + isTimeToCoolDown());
        mVolumeController.updateButtonVisibility(mAudioManager);
        if (isTimeToCoolDown()) {
            goPlayVideo();
        }
    }

    /**
     * Immersive sticky keeps the bars hidden and lets a swipe reveal them only briefly. The video
     * view gets only the layout flag, so it lays out as if the navigation bar were hidden.
     */
    public void hideSystemUi() {
        if (getWindow() != null && getWindow().getDecorView() != null)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    );
        if (vex != null)
            vex.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

    }

    /**
     * Acts on key release only. Power and home notify the installer package that the current video
     * was interrupted; if videoPath is null or anything else fails, the error is logged and
     * dropped. Back steps the web view back, or returns home when there is no previous page.
     * Volume keys refresh the icons when the cell buttons are showing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent aEvent) {
        if (aEvent.getAction() == KeyEvent.ACTION_UP) {
            if (aEvent.getKeyCode() == KeyEvent.KEYCODE_POWER
                    || aEvent.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                try {
                    Intent intent = new Intent("com.fema.interruptvideo");
                    intent.setPackage("com.htc.demoflopackageinstaller");
                    intent.putExtra("VIDEONAME", Uri.parse(videoPath).getLastPathSegment());
                    startService(intent);
                    LogUtils.info("DemoFLOEx", "[dispatchKeyEvent] start service \"com.fema.interruptvideo\" for DFPI");
                } catch (Exception e) {
                    LogUtils.error("DemoFLOEx", "[dispatchKeyEvent] could not send broadcast for DFPI, exception: " + e);
                }
            } else if (aEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                LogUtils.verbose("DemoFLOEx", "[dispatchKeyEvent] get back-key event");

                if (!mWebViewMediaController.goBackToPrevPage()) {
                    ToolHelper.returnToHome(this, false);
                }

            } else if (aEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                LogUtils.info("DemoFLOEx", "[dispatchKeyEvent] KEYCODE_VOLUME_UP");
                if (mCellButtonVisible) {
                    mVolumeController.updateButtonVisibility(mAudioManager);
                }

            } else if (aEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                LogUtils.info("DemoFLOEx", "[dispatchKeyEvent] KEYCODE_VOLUME_DOWN");
                if (mCellButtonVisible) {
                    mVolumeController.updateButtonVisibility(mAudioManager);
                }
            }
        }

        // if event is not interrupted by any branch, inject it.
        boolean interrupt = aEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                aEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN;
        // Volume keys return false, unconsumed, so the framework still changes the volume. Every
        // other key, whether down or up, is reported as consumed here.
        return !interrupt;
    }

    /**
     * Order matters: storage and preferences exist before the views, and setContentView precedes
     * initViews and the button lookups. The volume controller is built from both buttons before
     * applyVolumeSetting can use it. The schedule-service binding and the battery receiver
     * registered here are released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.info("DemoFLOEx", "[onCreate]");
        super.onCreate(savedInstanceState);
        // start file observer service
        Intent intent = new Intent("com.htc.demoflo.action.START_FILE_OBSERVE_SERVICE");
        intent.setPackage("com.htc.demoflo");
        startService(intent);

        // start service
        Intent intent2 = new Intent(this, InitDemoService.class);
        intent2.setPackage("com.htc.demoflo");
        startService(intent2);
        LogUtils.info("DemoFLOEx", "[onCreate] startService: InitDemoService");

        // for video storage
        mVideoStorage = new VideoStorage(this);

        // for preference
        mPreference = Preferences.getInstance();

        // keep screen on and show over the keyguard
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Keeps this activity component enabled; DONT_KILL_APP keeps the running process alive
        // through the change.
        getPackageManager().setComponentEnabledSetting(
                new ComponentName("com.htc.demoflo", "com.htc.demoflo.DemoFLOEx"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        setContentView(R.layout.activity_demoflo);
        initViews();
        mVolumeOnButton = (CellImageButton) findViewById(R.id.volume_on_image);
        mVolumeOnButton.setScaleParameter(0.9f);
        mVolumeOffButton = (CellImageButton) findViewById(R.id.volume_off_image);
        mVolumeOffButton.setScaleParameter(0.9f);

        mVolumeController = new VolumeIconController(mVolumeOnButton, mVolumeOffButton);

        mBackButton = (CellImageButton) findViewById(R.id.back_button);
        mBackButton.setScaleParameter(0.9f);
        mBackButton.setVisibility(View.VISIBLE);

        mBackButton.setOnClickListener(new BackButtonClickListener(this));

        // Registered before loadSettings so that later preference changes reach mListener.
        mPreference.registerChangeListener(mListener);

        // Get last settings from Preference KEY_VIDEO/ KEY_HOUSE.
        loadSettings();

        Intent broadcastIntent = new Intent("com.fema.startreport");
        sendBroadcast(broadcastIntent);

        // [S] enable DemoFLO
        Intent toDemoIntent = new Intent("com.htc.demoflo.startDF");
        toDemoIntent.setPackage("com.htc.demoflo");
        startService(toDemoIntent);
        // [E] enable DemoFLO

        // for schedule service
        Intent intent3 = new Intent(this, ScheduleService.class);
        intent3.setPackage("com.htc.demoflo");
        bindService(intent3, mScheduleServiceConnection, Context.BIND_AUTO_CREATE);

        // for battery status
        mBatteryStatus = new BatteryStatusEx(this);
        registerReceiver(mBatteryStatus.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    /**
     * Reverses onCreate: it unbinds the schedule service and unregisters the battery receiver if
     * one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.warn("DemoFLOEx", "[onDestroy]");
        mWebViewMediaController.handleDestroy();
        unbindService(mScheduleServiceConnection);
        if (mBatteryStatus != null) {
            unregisterReceiver(mBatteryStatus.batteryReceiver);
        }
    }

    /**
     * Volume and menu key-downs are reported as unhandled so the system can act on them; all other
     * keys are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean resultReturn = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_MENU) {
            resultReturn = false;
        } else {
            resultReturn = true;
        }
        return resultReturn;
    }

    /**
     * Same pattern as onKeyDown without the menu key: volume key-ups pass through and all others
     * are consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean resultReturn = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            resultReturn = false;
        } else {
            resultReturn = true;
        }
        return resultReturn;

    }

    /**
     * Removes any pending mPlayer post and clears mbPlaying so that the next goPlayVideo starts a
     * video again.
     */
    @Override
    public void onPause() {
        LogUtils.info("DemoFLOEx", "[onPause]");
        super.onPause();
        vex.pausePlayback();
        mHandler.removeCallbacks(mPlayer);
        mbPlaying = false;

        mWebViewMediaController.handlePause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtils.info("DemoFLOEx", "[onRestart]");
    }

    /**
     * Outside a cool-down cycle, it re-initialises through mPlayer when the player isn't ready, or
     * else resumes the controller and playback. On a cool-down cycle only the controller resumes
     * and the video stays paused.
     */
    @Override
    public void onResume() {
        LogUtils.info("DemoFLOEx", "[onResume]");
        super.onResume();
        // video playback and web link (if any)
        if (!isTimeToCoolDown()) {
            if (!vex.isPlayerReady()) {
                mPlayer.run();
            } else {
                mWebViewMediaController.handleResume();
                vex.startPlayback();
            }
        } else {
            mWebViewMediaController.handleResume();
        }
        mRestartTrigger = false;
    }

    /**
     * Runs each time the activity becomes visible and resets playback: it clears videoPath and
     * reloads settings. Unless it is returning from screen-off, it re-enables video and
     * housekeeping in preferences when video was off.
     */
    @Override
    public void onStart() {
        LogUtils.info("DemoFLOEx", "[onStart]");
        super.onStart();
        LogUtils.info("DemoFLOEx", "[onStart] addFlags FLAG_KEEP_SCREEN_ON");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPath = null;
        // Get last settings from Preference KEY_VIDEO/ KEY_HOUSE.
        loadSettings();
        LogUtils.info("DemoFLOEx",
                "[onStart] mScreenOff=[" + mScreenOff + "] mVideoOn=[" + mVideoOn + "]");
        if (!mScreenOff) {
            LogUtils.info("DemoFLOEx",
                    "[onStart] reset secret code flag to be all true because it is not from screen off");
            if (!mVideoOn) {
                mVideoOn = true;
                mHouseKeepingOn = true;
                mPreference.setBoolean("allfunc", true);
                mPreference.setBoolean("housekeeping", true);
            }
        }

        // [S] for faster launch
        new Thread(new DemoFLOStartRunnable(this)).start();
        // [E] for faster launch

        // enable system-ui flag
        setSystemUiListener();
        // Index -1 makes the first getNextVideoPath land on index 0, and a zero cool-down count
        // makes isTimeToCoolDown false. Both must be set before mPlayer runs.
        mPreference.setCurrentVideoIndex(-1);
        sCoolDownCount = 0;
        mPlayer.run();
        hideSystemUi();

        if (mHouseKeepingOn) {
            // check if restore is done daily
            if (!mPreference.isValueCurrent("desktop_restore_last_time")) {
                LogUtils.info("DemoFLOEx",
                        "[onStart] restore launcher to clearApplicationUserData, do it onStart methdo");
                restoreDefaults(this);
            }
        }
    }

    /**
     * Notifies the installer package, rewinds and releases the player, and hides the web view.
     * Once per day it clears downloaded apps and content, then stamps today's key, which also
     * stops onStart's restore until the next day.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtils.info("DemoFLOEx", "[onStop]");
        LogUtils.info("DemoFLOEx",
                "[onStop] start service \"com.htc.dfpi.install_demoflo\" to DFPI");
        Intent intent = new Intent("com.htc.dfpi.install_demoflo");
        intent.setPackage("com.htc.demoflopackageinstaller");
        startService(intent);
        mScreenOff = false;
        vex.seekTo(0);
        vex.releasePlayer();
        if (mWebViewMediaController != null)
            mWebViewMediaController.setWebViewVisible(false);

        if (mHouseKeepingOn) {
            // check if clear-download-app is done daily
            if (!mPreference.isValueCurrent("desktop_restore_last_time")) {
                clearDownloadedApps(this);
                startClearContent(this);
                mPreference.setInt("desktop_restore_last_time", DateUtils.getDayKey());
            }
        }
    }

    /**
     * Consumes every touch that reaches the activity, so nothing falls through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        return true;
    }

}
