/*
 * Robolectric tests that drive DemoFLOEx through DemoHost. Each test places registered playable
 * files under the Download folder, launches the activity, and then moves time forward by idling
 * the main looper and running services, so a video reaches completion. The tests then check what
 * is playing, which broadcasts were sent, whether the overlay shows, and the system settings and
 * content rows that were written. setUp runs before each test, turns the schedule off and marks
 * today's data restore as done, so a launch restores nothing unless a test clears that key.
 */
package com.htc.demoflo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.htc.demoflo.host.DemoHost;
import com.htc.demoflo.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** Jobs 2 and 3: the video loop and the demo screen's controls. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {
    private Application app;
    /**
     * The Download folder under the storage root that DemoHost.setUp returns; each test gets a
     * fresh root from setUp.
     */
    private File download;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        download = new File(DemoHost.setUp(), "Download");
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // No schedule, and today's demo data is in place.
        prefs.edit().putBoolean("enableschedule", false).putInt("data_restore_last_time", DateUtils.getDayKey())
                .commit();
    }

    /**
     * mkdirs lets the helper create locale subfolders such as "en". The file is left empty, and
     * DemoHost registers it as playable for 1000 ms, so one play(1000) runs it to completion.
     */
    private File video(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        DemoHost.playable(file, 1000);
        return file;
    }

    /**
     * Advances the main looper clock by ms and then runs the services started in that time, so
     * completion handlers and service work both finish before the next assertion.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        DemoHost.runServices();
    }

    /**
     * Returns the file name only while a player exists and is playing, and null otherwise, so an
     * expected null means nothing plays.
     */
    private static String playing(DemoFLOEx demo) {
        return demo.vex.mPlayer != null && demo.vex.mPlayer.isPlaying() ? new File(demo.videoPath).getName() : null;
    }

    /**
     * A down event followed by an up event at (1,1) is needed for click listeners to fire.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Idling after the key pair lets work posted by the key handlers run before the asserts.
     */
    private static void key(DemoFLOEx demo, int code) {
        demo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        demo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        DemoHost.idle();
    }

    @Test
    public void videosPlayOneAfterAnotherAndTellTheInstaller() throws IOException {
        // Created in reverse name order: the list is sorted, so a.mp4 plays first even though
        // b.3gp was created before it.
        video(download, "b.3gp");
        video(download, "a.mp4");
        DemoFLOEx demo = DemoHost.launch().get();
        assertEquals("a.mp4", playing(demo));
        assertEquals("a.mp4", DemoHost.sent("com.fema.beginvideo").get(0).getStringExtra("VIDEONAME"));

        play(1000);
        // The first completion shows the overlay instead, and asks the installer to clear the
        // app process; closing the overlay goes on with the next video.
        List<Intent> ended = DemoHost.sent("com.fema.endvideo");
        assertEquals("a.mp4", ended.get(0).getStringExtra("VIDEONAME"));
        assertEquals(1, DemoHost.sent("com.htc.demoflo.clear_app_process").size());
        assertTrue(demo.mWebViewMediaController.isWebViewVisible());
        key(demo, KeyEvent.KEYCODE_BACK);
        // Closing the overlay with Back moves on to the next video in the list rather than
        // replaying a.mp4.
        assertEquals("b.3gp", playing(demo));

        // The second completion shows no overlay and wraps from the last video back to the first.
        play(1000);
        assertEquals("b.3gp", DemoHost.sent("com.fema.endvideo").get(1).getStringExtra("VIDEONAME"));
        assertEquals("a.mp4", playing(demo));
    }

    @Test
    public void coolDownShowsTheOverlayForThreeMinutesAtThe1stAnd11thCompletion() throws IOException {
        video(download, "a.mp4");
        video(download, "b.mp4");
        DemoFLOEx demo = DemoHost.launch().get();
        play(1000);
        assertTrue(demo.mWebViewMediaController.isWebViewVisible());
        // 180 s, not 60 s, then it hides itself and the loop goes on.
        play(179000);
        assertTrue(demo.mWebViewMediaController.isWebViewVisible());
        // This brings the total to 180000 ms, the moment the overlay hides.
        play(1000);
        assertFalse(demo.mWebViewMediaController.isWebViewVisible());
        assertEquals("b.mp4", playing(demo));
        for (int completion = 2; completion <= 10; completion++) {
            play(1000);
            assertFalse(demo.mWebViewMediaController.isWebViewVisible());
        }
        play(1000);
        assertTrue(demo.mWebViewMediaController.isWebViewVisible());
        // Still one request: the 11th completion shows the overlay without asking again to clear
        // the app process.
        assertEquals(1, DemoHost.sent("com.htc.demoflo.clear_app_process").size());
    }

    @Test
    public void theLocaleFolderWinsAndMenuVideosAndTheSoundClipAreNotLooped() throws IOException {
        video(download, "a.mp4");
        File english = new File(download, "en");
        // Both names are manifest files that listVideos drops, so the en folder counts as empty
        // and the default folder wins.
        video(english, "Demo_menu_1.3gp");
        video(english, "Sound.3gp");
        DemoFLOEx demo = DemoHost.launch().get();
        // Only manifest files in the locale folder: the default folder plays.
        assertEquals("a.mp4", playing(demo));
        demo.mVideoStorage.loadConfiguration();
        assertEquals(List.of("a.mp4"), demo.mVideoStorage.getVideoList());

        // One video outside the manifests makes the en folder win, and the default folder's a.mp4
        // is left out entirely, not merged.
        video(english, "local.3gp");
        demo.mVideoStorage.loadConfiguration();
        assertTrue(demo.mVideoStorage.isAlternateDirActive());
        assertEquals(List.of("local.3gp"), demo.mVideoStorage.getVideoList());
    }

    @Test
    public void withoutVideosTheOverlayShows() {
        DemoFLOEx demo = DemoHost.launch().get();
        assertTrue(demo.mWebViewMediaController.isWebViewVisible());
        // The overlay loads the English asset page, matching the en locale used for the locale
        // folder in the previous test.
        assertEquals("file:///android_asset/html/en/index.html",
                shadowOf(demo.<android.webkit.WebView>findViewById(R.id.webview_demo)).getLastLoadedUrl());
    }

    @Test
    public void aPlaybackErrorSkipsToTheNextVideoAndWithNoneLeftGoesHome() throws IOException {
        File a = video(download, "a.mp4");
        video(download, "b.mp4");
        DemoFLOEx demo = DemoHost.launch().get();
        // The error on a.mp4 makes playback skip to b.mp4.
        shadowOf(demo.vex.mPlayer).invokeErrorListener(1, -1004);
        DemoHost.idle();
        assertEquals("b.mp4", playing(demo));

        // With a.mp4 deleted, an error on b.mp4 leaves no other video to skip to, so the activity
        // starts the home screen and finishes.
        a.delete();
        shadowOf(demo.vex.mPlayer).invokeErrorListener(1, -1004);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(demo.isFinishing());
    }

    @Test
    public void startAppliesTheSettingsAndTheDailyHousekeeping() {
        // Brightness 128 becomes both the system setting and a window brightness of 128/255, about
        // 0.502; the string "600000" is written as the screen-off timeout in ms.
        prefs.edit().putInt("key_bts", 128).putString("screensleep", "600000").commit();
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        DemoFLOEx demo = DemoHost.launch().get();

        // Muting happens after launch returns, so the test polls for volume 0 instead of asserting
        // at once.
        DemoHost.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(128 / 255f, demo.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(600000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "show_quick_tip", -1));
        assertTrue((demo.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Launcher defaults once a day, and on stop the downloads are cleared.
        assertEquals(1, DemoHost.sent("com.htc.demoflo.RESTORE_ROSIE").size());
        demo.onStop();
        assertEquals(1, DemoHost.sent("com.htc.demoflo.clear_download_app").size());
        assertEquals(DateUtils.getDayKey(), prefs.getInt("desktop_restore_last_time", 0));
        // A second start and stop on the same day key sends neither broadcast again.
        demo.onStart();
        demo.onStop();
        assertEquals(1, DemoHost.sent("com.htc.demoflo.RESTORE_ROSIE").size());
        assertEquals(1, DemoHost.sent("com.htc.demoflo.clear_download_app").size());
    }

    @Test
    public void controlsShowOnTouchSwapVolumeAndCloseTheOverlayOrGoHome() throws IOException {
        video(download, "a.mp4");
        DemoFLOEx demo = DemoHost.launch().get();
        View mute = demo.findViewById(R.id.volume_on_image);
        View full = demo.findViewById(R.id.volume_off_image);
        View back = demo.findViewById(R.id.back_button);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Launch mutes the music stream, which hides Mute; the test waits for that before tapping.
        DemoHost.waitFor(() -> mute.getVisibility() == View.GONE);

        // Muted: a touch shows back and Sound on, not Mute.
        tap(demo.findViewById(R.id.full_screen_button));
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.GONE, mute.getVisibility());

        // Sound on raises the volume to the stream's maximum and swaps the two buttons.
        tap(full);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, mute.getVisibility());
        assertEquals(View.GONE, full.getVisibility());
        tap(mute);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, full.getVisibility());

        // Volume keys refresh the buttons.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The volume was changed outside the app; the key makes the buttons reflect the nonzero
        // volume.
        key(demo, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(View.VISIBLE, mute.getVisibility());

        // With the overlay open, the first Back tap only closes it and starts no activity; the
        // second tap goes home.
        demo.mWebViewMediaController.showWebView(true);
        tap(back);
        assertFalse(demo.mWebViewMediaController.isWebViewVisible());
        assertNull(DemoHost.nextActivity(DemoFLOEx.class));
        tap(back);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Home interrupts playback and reports the current video's name.
        key(demo, KeyEvent.KEYCODE_HOME);
        assertEquals("a.mp4", DemoHost.sent("com.fema.interruptvideo").get(0).getStringExtra("VIDEONAME"));
    }

    @Test
    public void lowBatterySendsTheDemoBackAndRecoveryRaisesTheAlarm() {
        DemoFLOEx demo = DemoHost.launch().get();
        battery(35);
        assertFalse(shadowOf(demo).isTaskMovedToBack());
        battery(20);
        assertTrue(shadowOf(demo).isTaskMovedToBack());
        battery(49);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> "com.htc.DemoFLO.action.SCREEN_ALARM_TIMEOUT".equals(i.getAction())));
        battery(50);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.htc.DemoFLO.action.SCREEN_ALARM_TIMEOUT".equals(i.getAction())));
    }

    /**
     * The scale of 100 makes the level a direct percentage.
     */
    private void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        DemoHost.idle();
    }

    /**
     * Counts every calendar event row, whatever inserted it.
     */
    private int events() {
        try (android.database.Cursor rows = app.getContentResolver().query(
                android.provider.CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void theDemoScreenRestoresTheDemoDataOnceADay() {
        // Clearing the key makes the launch restore. The test waits for the key to equal today,
        // then idles the recovery handler's own looper, which lets the three calendar inserts
        // finish.
        prefs.edit().remove("data_restore_last_time").commit();
        DemoFLOEx demo = DemoHost.launch().get();
        DemoHost.waitFor(() -> prefs.getInt("data_restore_last_time", 0) == DateUtils.getDayKey());
        shadowOf(DemoFLOEx.getRecoveryHandler().getLooper()).idle();
        assertEquals(3, events());

        app.getContentResolver().delete(android.provider.CalendarContract.Events.CONTENT_URI, null, null);
        // With the key still equal to today, the runnable skips the restore, so the deleted rows
        // stay gone.
        new DemoFLORecoveryRunnable(demo).run();
        assertEquals(0, events());
        // Any day key other than today's, here 0, makes the runnable restore again.
        prefs.edit().putInt("data_restore_last_time", 0).commit();
        new DemoFLORecoveryRunnable(demo).run();
        assertEquals(3, events());
    }
}
