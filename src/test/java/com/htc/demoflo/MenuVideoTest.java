/*
 * Robolectric tests of SecondVideoPlayerActivity, opened the way an overlay link opens it, with
 * "selece_item" set to 1; the test pairs that item with Demo_menu_2.3gp. setUp sets the music
 * volume to 3, so a test can see it raised while playing and restored on pause. Playback is driven
 * through DemoHost: surfaces are created, a video size is reported, and the looper is advanced
 * past the clip's 5000 ms length.
 */
package com.htc.demoflo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.htc.demoflo.host.DemoHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** Job 5: the menu video a link opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuVideoTest {
    private Application app;
    private File download;
    private AudioManager audio;

    @Before
    public void setUp() {
        download = new File(DemoHost.setUp(), "Download");
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    }

    private File menuVideo(File dir) throws IOException {
        // Registered as playable for 5000 ms, which matches the 5 s idle that ends playback.
        File file = TestFiles.write(new File(dir, "Demo_menu_2.3gp"), "3gp");
        DemoHost.playable(file, 5000);
        return file;
    }

    /** The activity as a link of the overlay opens it, with its surface. */
    private ActivityController<SecondVideoPlayerActivity> open() {
        Intent link = new Intent().setClassName(app, SecondVideoPlayerActivity.class.getName())
                .putExtra("selece_item", 1);
        ActivityController<SecondVideoPlayerActivity> controller =
                Robolectric.buildActivity(SecondVideoPlayerActivity.class, link).setup();
        DemoHost.createSurfaces(controller.get().getWindow().getDecorView());
        DemoHost.idle();
        return controller;
    }

    /**
     * The most recently created player, which is the one the latest open() made.
     */
    private static MediaPlayer player() {
        return DemoHost.players.get(DemoHost.players.size() - 1);
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void playsTheLocaleMenuVideoLouderAndTellsTheInstallerWhenItEnds() throws IOException {
        // A copy exists in both folders; the en copy is the one used.
        menuVideo(download);
        File local = menuVideo(new File(download, "en"));
        ActivityController<SecondVideoPlayerActivity> controller = open();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Playback starts once the decoder knows the size.
        assertFalse(player().isPlaying());
        // Reporting a 640x360 size is what starts playback.
        DemoHost.videoSize(player(), 640, 360);
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(player()).getDataSource());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Demo_menu_2.3gp", DemoHost.sent("com.fema.endvideo").get(0).getStringExtra("VIDEONAME"));
        assertTrue(controller.get().isFinishing());
        // Pausing puts the volume back to the 3 that setUp set.
        controller.pause();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theBackButtonOrATouchClosesItAndAMissingVideoClosesItAtOnce() throws IOException {
        // With no video file, the activity is already finishing when open() returns.
        assertTrue(open().get().isFinishing());

        menuVideo(download);
        SecondVideoPlayerActivity player = open().get();
        assertFalse(player.isFinishing());
        tap(player.findViewById(R.id.back_button));
        assertTrue(player.isFinishing());

        player = open().get();
        // A down event alone on the surface closes the activity; no up event is needed.
        player.findViewById(R.id.surface_view).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(player.isFinishing());
    }
}
