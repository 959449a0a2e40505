/*
 * Runs the theme colour, music and install-notice services under Robolectric and reads what
 * DemoHost recorded of the calls made to the launcher's colour service and the music player. start
 * sends an action intent limited to the app's package, then has DemoHost run the started services.
 * themeColor instead builds ThemeColorService directly and delivers a single start command. Songs
 * are added as MediaStore rows so that the music service has a library to queue.
 */
package com.htc.demoflo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;

import com.htc.demoflo.host.DemoHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Jobs 15, 16 and 17: theme colour, music and the installed broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Application app;

    @Before
    public void setUp() {
        DemoHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private void start(String action) {
        // setPackage makes the action intent explicit to this app, which startService requires on
        // newer platform levels.
        app.startService(new Intent(action).setPackage(app.getPackageName()));
        DemoHost.runServices();
    }

    private ServiceController<ThemeColorService> themeColor() {
        return Robolectric.buildService(ThemeColorService.class,
                new Intent("com.htc.demoflo.APPLY_THEME_COLOR")).create().startCommand(0, 1);
    }

    @Test
    public void themeColourAsksTheLauncherOnceThenUnbindsAndStops() {
        ThemeColorService service = themeColor().get();
        assertEquals(1, DemoHost.themeColor.calls);
        // The one connection made for the call is unbound once the launcher has answered.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void whenTheLauncherServiceCannotBeBoundTheConnectionIsDropped() {
        // (It clears the wallpaper then; Robolectric's wallpaper service shows no clearing.)
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.htc.launcher", "com.htc.themepicker.service.ThemeColorService"));
        ThemeColorService service = themeColor().get();
        assertEquals(0, DemoHost.themeColor.calls);
        assertNull(service.serviceConnection);
    }

    private void song(String title, int album) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, title);
        // Each song gets its own album id, so the order of albumIds mirrors the order of the
        // queue.
        row.put(MediaStore.Audio.Media.ALBUM_ID, album);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void withAHeadsetMusicPlaysEverySongByTitleOnRepeatAndStops() {
        song("Zebra", 7);
        song("apple", 8);
        app.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
        start("com.htc.demoflo.START_MUSIC");
        // Rows get ids 1 and 2 in insert order. Only a case-blind sort by title puts "apple" (id
        // 2) before "Zebra" (id 1), and their albums follow as 8, 7.
        assertArrayEquals(new int[] { 2, 1 }, DemoHost.music.queue);
        assertArrayEquals(new int[] { 8, 7 }, DemoHost.music.albumIds);
        assertTrue(DemoHost.music.playing);
        assertEquals(2, DemoHost.music.repeatMode);
        assertEquals("com.htc.music.PLAYBACK_VIEWER", shadowOf(app).getNextStartedActivity().getAction());

        start("com.htc.demoflo.STOP_MUSIC");
        assertFalse(DemoHost.music.playing);
    }

    @Test
    public void withoutAHeadsetNothingPlays() {
        song("Zebra", 7);
        // No wired headset is switched on here, so START_MUSIC neither plays nor opens the viewer.
        start("com.htc.demoflo.START_MUSIC");
        assertFalse(DemoHost.music.playing);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachStartOfInitDemoServiceBroadcastsThatTheDemoIsInstalled() {
        // Two starts of one service must give two broadcasts, so the notice comes from each start
        // command, not from creating the service.
        app.startService(new Intent(app, com.htc.demoflo.initdemo.InitDemoService.class));
        app.startService(new Intent(app, com.htc.demoflo.initdemo.InitDemoService.class));
        DemoHost.runServices();
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.htc.dfpi.demoflo_installed".equals(i.getAction())).count());
    }
}
