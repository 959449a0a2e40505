package com.htc.demoflo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.htc.demoflo.TestFiles.write;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.htc.demoflo.host.DemoHost;
import com.htc.demoflo.host.StoreProvider;
import com.htc.demoflo.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

/** Job 4: the web overlay and the links of its pages. */
@RunWith(RobolectricTestRunner.class)
public class WebOverlayTest {
    private Application app;
    private File root;
    private File download;
    private DemoFLOEx demo;

    @Before
    public void setUp() {
        root = DemoHost.setUp();
        download = new File(root, "Download");
        app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("enableschedule", false).putInt("data_restore_last_time", DateUtils.getDayKey())
                .commit();
    }

    @After
    public void tearDown() {
        // Restores the default locale that one test changes, so later tests get English pages.
        Locale.setDefault(Locale.US);
    }

    private void launchWithVideo() throws IOException {
        File video = new File(download, "a.mp4");
        video.createNewFile();
        // A playable video ten minutes long, so it does not end during a test.
        DemoHost.playable(video, 600000);
        demo = DemoHost.launch().get();
        // Empties the started-activity queue so later reads see only what a link started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the launch's own activities are not the links'
        }
    }

    private WebView page() {
        return demo.findViewById(R.id.webview_demo);
    }

    /** A click on a link of the loaded page. */
    private void click(int port) {
        WebViewClient client = shadowOf(page()).getWebViewClient();
        // true means the client handled the URL itself instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(page(), "http://link:" + port + "/"));
        DemoHost.idle();
    }

    /** A media store with no room for a new row. */
    public static class FullStore extends StoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    private void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Makes the package visible to PackageManager lookups, which change some link targets.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void learnMoreOpensTheFeaturePagesWhoseLinksLaunchApps() throws IOException {
        launchWithVideo();
        assertFalse(demo.mWebViewMediaController.isWebViewVisible());
        demo.findViewById(R.id.learn_more).performClick();
        assertTrue(demo.mWebViewMediaController.isWebViewVisible());
        // The default locale is US English, so the shipped English index loads.
        assertEquals("file:///android_asset/html/en/index.html", shadowOf(page()).getLastLoadedUrl());

        click(1);
        // Port 1 broadcasts to the installer package rather than starting an activity.
        Intent installer = DemoHost.sent("com.htc.dfpi.OPEN_DEMO_APP").get(0);
        assertEquals("com.htc.demoflopackageinstaller", installer.getPackage());
        click(6);
        Intent menu = nextActivity();
        assertEquals(SecondVideoPlayerActivity.class.getName(), menu.getComponent().getClassName());
        // Port 6 opens the second video player with item 0.
        assertEquals(0, menu.getIntExtra("selece_item", -1));
        click(999);
        // An unknown port falls back to the home screen.
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theOverlayHidesAfterAMinuteAndATouchRestartsTheTimer() throws IOException {
        launchWithVideo();
        demo.mWebViewMediaController.showWebView(true);
        // 50 s, a touch, then 50 s more: the overlay is still up 100 s after showing because the
        // touch restarted its one-minute timer. Ten seconds later, 60 s after the touch, it hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        page().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(demo.mWebViewMediaController.isWebViewVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(demo.mWebViewMediaController.isWebViewVisible());
    }

    @Test
    public void onlyAnOverlayShownInVideoModeHidesWhateverModeCameBefore() {
        launchWithoutVideo();
        WebViewMediaController overlay = demo.mWebViewMediaController;
        // Without video, the overlay shown at launch is still up after more than a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(overlay.isWebViewVisible());
        // Shown again with true, it hides a minute later, as in the video test.
        overlay.showWebView(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(overlay.isWebViewVisible());
    }

    private void launchWithoutVideo() {
        demo = DemoHost.launch().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the launch's own activities are not the links'
        }
    }

    @Test
    public void featurePagesComeFromDownloadThenTheLocaleAssetsThenEnglish() throws IOException {
        // A page in Download/.demo takes precedence over the assets.
        File english = write(new File(download, ".demo/index.html"), "<html/>");
        launchWithoutVideo();
        assertEquals("file://" + english.getPath(), shadowOf(page()).getLastLoadedUrl());

        tearDown();
        Locale.setDefault(Locale.FRANCE);
        launchWithoutVideo();
        // No French pages anywhere: the English assets.
        assertEquals("file:///android_asset/html/en/index.html", shadowOf(page()).getLastLoadedUrl());
        // For the French locale the lookup is Download/fr/.demo; the unprefixed Download/.demo
        // page served only English.
        File french = write(new File(download, "fr/.demo/index.html"), "<html/>");
        launchWithoutVideo();
        assertEquals("file://" + french.getPath(), shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void theLinkListInDownloadReplacesTheShippedOneAndPortsOutsideItAreIgnored() throws IOException {
        launchWithoutVideo();
        // Port 8 opens the launcher, and starts it more than once.
        click(8);
        assertEquals("com.htc.launcher", nextActivity().getPackage());
        while (nextActivity() != null) {
            // the launcher link is started more than once
        }
        click(9);
        // Port 9 has no entry in the shipped list and starts nothing.
        assertNull(nextActivity());

        // The first line is the link count. With a count of 1 only port 1 exists, so the shipped
        // port 2 link is gone.
        write(new File(download, ".demo/info_link_app.txt"),
                "1\n#Intent;action=com.example.TRY;package=com.htc.demoflopackageinstaller;end\n");
        launchWithoutVideo();
        click(1);
        assertEquals(1, DemoHost.sent("com.example.TRY").size());
        click(2);
        assertNull(nextActivity());

        // A list without its count has no links, and the demo screen opens all the same.
        write(new File(download, ".demo/info_link_app.txt"),
                "links\n#Intent;action=com.example.TRY;package=com.htc.demoflopackageinstaller;end\n");
        launchWithoutVideo();
        click(1);
        // The send count stays at 1, so a list whose first line is not a number gives port 1 no
        // link.
        assertEquals(1, DemoHost.sent("com.example.TRY").size());
    }

    @Test
    public void photoLinksShowTheDemoPhotoElseTheCameraAndCameraLinksSwitchToTheInstalledCamera()
            throws IOException {
        launchWithoutVideo();
        click(2);
        // Port 2 targets the first camera package until the second camera package is installed.
        assertEquals("com.htc.camera", nextActivity().getPackage());
        installed("com.htc.camera2");
        click(2);
        assertEquals("com.htc.camera2", nextActivity().getPackage());

        // Once the demo photo exists, port 2 shows it through the file provider with read and
        // write grants instead.
        write(new File(root, "DCIM/demo_duo_camera.jpg"), "jpeg");
        click(2);
        Intent photo = nextActivity();
        assertEquals("content://com.htc.demoflo.fileprovider/external/DCIM/demo_duo_camera.jpg",
                photo.getData().toString());
        assertEquals("image/jpeg", photo.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                photo.getFlags());

        // The selfie link names camera2; with only the other camera installed it switches, and
        // stays switched.
        shadowOf(app.getPackageManager()).removePackage("com.htc.camera2");
        installed("com.htc.camera");
        click(3);
        assertEquals("com.htc.camera", nextActivity().getComponent().getPackageName());
        click(3);
        // A second click still goes to the installed camera, so the switch is kept.
        assertEquals("com.htc.camera", nextActivity().getComponent().getPackageName());
    }

    @Test
    public void motionMusicAndInstallerLinks() throws IOException {
        launchWithVideo();
        click(4);
        // Without the two demo apps installed, port 4 goes home.
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        installed("com.htc.DemoFLOInCall");
        installed("com.htc.sense.easyaccessdemo");
        while (nextActivity() != null) {
            // the launcher link is started more than once
        }
        // With both installed, port 4 opens the motion launch menu.
        click(4);
        assertEquals(MotionLaunchMain.class.getName(), nextActivity().getComponent().getClassName());

        // Music: the music app while there is no Sound.3gp, and the volume goes up on pause.
        click(5);
        assertEquals("com.htc.music", nextActivity().getComponent().getPackageName());
        // Pausing after the music link leaves the music stream at its maximum volume.
        demo.onPause();
        AudioManager audio = app.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With Sound.3gp: through the media store when something can show it,
        write(new File(download, "Sound.3gp"), "3gp");
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataScheme("content");
        ComponentName picker = new ComponentName("com.example", "com.example.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pick);
        // The picker makes a content PICK resolvable, so the file is inserted into the store and
        // the new row's URI is opened.
        click(5);
        assertEquals(MediaStore.Video.Media.INTERNAL_CONTENT_URI + "/1", nextActivity().getData().toString());
        // A store that takes no new row and has none for the file: the music app after all.
        Robolectric.setupContentProvider(FullStore.class, MediaStore.AUTHORITY);
        click(5);
        assertEquals("com.htc.music", nextActivity().getComponent().getPackageName());
        // and in the video app when it is installed.
        installed("com.htc.video");
        // When installed, the video app takes precedence and gets the file through the file
        // provider.
        click(5);
        Intent video = nextActivity();
        assertEquals("com.htc.video.ViewVideo", video.getComponent().getClassName());
        assertEquals("content://com.htc.demoflo.fileprovider/external/Download/Sound.3gp", video.getData().toString());

        // Port 7 broadcasts the uninstall action and finishes the demo screen.
        click(7);
        assertEquals("com.htc.dfpi.UNINSTALL_DEMO", shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.htc.dfpi.UNINSTALL_DEMO".equals(i.getAction())).findFirst().get().getAction());
        assertTrue(demo.isFinishing());
    }
}
