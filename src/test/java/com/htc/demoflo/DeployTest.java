/*
 * Robolectric tests of deploying a download. The helper sends the installer's download-complete
 * broadcast with a zip's base name, then idles the main looper and runs services so that
 * extraction happens. The tests check the unpacked files, the MediaStore rows, the .demo folder
 * and the item handed to DemoHost.lucy.
 */
package com.htc.demoflo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.htc.demoflo.TestFiles.zip;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.htc.demoflo.host.DemoHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/** Job 12: a finished download is deployed. */
@RunWith(RobolectricTestRunner.class)
public class DeployTest {
    private Application app;
    private File root;
    private File download;

    @Before
    public void setUp() {
        root = DemoHost.setUp();
        download = new File(root, "Download");
        app = RuntimeEnvironment.getApplication();
    }


    /** The installer's broadcast that NAME.zip has been downloaded. */
    private void downloaded(String name) {
        // The name is passed without ".zip"; idling delivers the broadcast, and running services
        // lets the started work unpack.
        app.sendBroadcast(new Intent("com.htc.demoflo.action.DOWNLOAD_COMPLETE").putExtra("finishDownloadfile", name));
        DemoHost.idle();
        DemoHost.runServices();
    }

    /**
     * Counts MediaStore rows whose DATA column equals the absolute path, so 1 means the file was
     * scanned once.
     */
    private int scanned(File file) {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.MediaColumns.DATA + " = ?", new String[] { file.getAbsolutePath() }, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void aDownloadedZipIsUnpackedScannedAndItsConfigMovedToDotDemo() throws IOException {
        // A directory entry, a video inside it, a .lucy file and two config files; the config
        // files end up in .demo, not at the top level.
        zip(new File(download, "tour.zip"), "clips/", "clips/intro.mp4", "notes.lucy", "demo_config.xml",
                "demo_user_menu.xml");
        downloaded("tour");
        File intro = new File(download, "clips/intro.mp4");
        assertTrue(intro.isFile());
        // Scanning completes asynchronously, so the test polls for the row.
        DemoHost.waitFor(() -> scanned(intro) == 1);
        assertTrue(new File(download, ".demo/demo_config.xml").isFile());
        assertTrue(new File(download, ".demo/demo_user_menu.xml").isFile());
        assertFalse(new File(download, "demo_config.xml").exists());
        // The .lucy entry restores the notes.
        assertEquals(DemoFLOConstants.DOWNLOAD_DIR + "notes.lucy", DemoHost.lucy.items.get(0));

        // The media packages come from the storage root and unpack there, folders and all.
        zip(new File(root, "music.zip"), "Music/Demo/song.mp3");
        downloaded("music");
        assertTrue(new File(root, "Music/Demo/song.mp3").isFile());
    }

    @Test
    public void namesAndEntriesOutsideTheFolderAreRefused() throws IOException {
        // From Download, "../secret" points at the root's secret.zip; it is refused, and nothing
        // is extracted in either folder.
        zip(new File(root, "secret.zip"), "inside.txt");
        downloaded("../secret");
        assertFalse(new File(download, "inside.txt").exists());
        assertFalse(new File(root, "inside.txt").exists());

        // Only the entry that climbs out is skipped; the other entries in the same zip are still
        // extracted.
        zip(new File(download, "evil.zip"), "../escaped.txt", "kept.txt");
        downloaded("evil");
        assertTrue(new File(download, "kept.txt").isFile());
        assertFalse(new File(root, "escaped.txt").exists());
    }
}
