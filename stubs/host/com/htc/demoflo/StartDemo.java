package com.htc.demoflo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.htc.demoflo.host.DemoHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start example: the app on a phone, with the files of the folder named by -Ddownload in its
 * Download folder. Prints what the demo screen shows and what the app asked of other apps, and
 * saves the screen to target/demo-screen.png. Run: mvn -B -ntp -q test -Dtest=StartDemo -Ddownload=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDemo {
    private static final int VIDEO_MS = 10000;

    @Test
    public void start() throws Exception {
        File download = new File(DemoHost.setUp(), "Download");
        File[] given = new File(System.getProperty("download", "")).listFiles();
        if (given != null) {
            for (File file : given) {
                if (file.isFile()) {
                    File copy = new File(download, file.getName());
                    Files.copy(file.toPath(), copy.toPath());
                    // No decoder here: each video plays for VIDEO_MS.
                    DemoHost.playable(copy, VIDEO_MS);
                }
            }
        }

        DemoFLOEx demo = DemoHost.launch().get();
        // The day's demo data restore runs on the app's recovery thread.
        shadowOf(DemoFLOEx.getRecoveryHandler().getLooper()).idle();
        DemoHost.runServices();

        System.out.println("Screen: " + demo.getClass().getSimpleName());
        System.out.println("Video: " + (demo.vex.isPlayerReady() && demo.videoPath != null
                ? "playing " + new File(demo.videoPath).getName() : "none"));
        WebView page = (WebView) demo.findViewById(R.id.webview_demo);
        System.out.println("Overlay: " + (demo.mWebViewMediaController.isWebViewVisible()
                ? "showing " + shadowOf(page).getLastLoadedUrl() : "hidden"));
        StringBuilder buttons = new StringBuilder();
        for (int id : new int[] { R.id.learn_more, R.id.back_button, R.id.volume_on_image, R.id.volume_off_image }) {
            View button = demo.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                buttons.append(' ').append(demo.getResources().getResourceEntryName(id));
            }
        }
        System.out.println("Buttons:" + buttons);

        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent : DemoHost.otherAppServices) {
            System.out.println("Service: " + intent);
        }
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                System.out.println("Broadcast: " + intent);
            }
        }

        View screen = demo.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/demo-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
