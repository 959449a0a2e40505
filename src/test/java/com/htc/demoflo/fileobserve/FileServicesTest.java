/*
 * Exercises the Download watcher and the clear-content service against the files under DemoHost's
 * root. The first two tests drive the unzip task directly: its timer schedule is read by
 * reflection, run() unpacks each archive in Download, and unzipFile reports whether every entry
 * was written. The last test fills media rows and files, then starts the clear-content intent once
 * without the storage permissions and once with them, and checks which folders survive.
 */
package com.htc.demoflo.fileobserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.htc.demoflo.TestFiles.write;
import static com.htc.demoflo.TestFiles.zip;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import com.htc.demoflo.PermissionActivity;
import com.htc.demoflo.host.DemoHost;
import com.htc.demoflo.util.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

/** Jobs 13 and 14: the zip watcher and clearing the user's content. */
@RunWith(RobolectricTestRunner.class)
public class FileServicesTest {
    private Application app;
    private File root;
    private File download;

    @Before
    public void setUp() {
        // DemoHost.setUp returns the storage root; Download under it is the folder the watcher
        // scans.
        root = DemoHost.setUp();
        download = new File(root, "Download");
        app = RuntimeEnvironment.getApplication();
    }


    @Test
    public void theWatcherUnpacksDownloadZipsEveryMinuteAndRestartsWhenDestroyed() throws IOException {
        // create() alone schedules the task; nextExecutionTime and period are the
        // java.util.TimerTask fields read below.
        ServiceController<FileObserverService> controller = Robolectric.buildService(FileObserverService.class).create();
        ZipUnpackTask task = controller.get().observerTask;
        long next = ReflectionHelpers.getField(task, "nextExecutionTime");
        // The first run is due about 30 seconds after creation, within a second either way.
        assertEquals(System.currentTimeMillis() + 30000, next, 1000);
        // A fixed-delay period, which Timer keeps negative.
        assertEquals(-60000L, (long) ReflectionHelpers.<Long>getField(task, "period"));

        // The entry ../outside.txt points above Download; it must not land in the root.
        zip(new File(download, "pack.zip"), "a.txt", "../outside.txt", "clips/b.txt");
        // This file holds plain text, not a zip, so unpacking it fails.
        File broken = write(new File(download, "broken.zip"), "broken.zip");
        task.run();
        assertTrue(new File(download, "a.txt").isFile());
        assertTrue(new File(download, "clips/b.txt").isFile());
        assertFalse(new File(root, "outside.txt").exists());
        // An archive that unpacks is deleted.
        assertFalse(new File(download, "pack.zip").exists());
        // An archive that fails stays for the next run.
        assertTrue(broken.exists());

        // Destroying the service asks for it to be started again with the watcher's own action.
        controller.destroy();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals("com.htc.demoflo.action.START_FILE_OBSERVE_SERVICE", restart.getAction());
    }

    @Test
    public void anArchiveWithAFileAlreadyThereOrNotWrittenCountsAsNotUnpacked() throws IOException {
        File pack = new File(download, "pack.zip");
        zip(pack, "a.txt");
        ZipUnpackTask task = new ZipUnpackTask();
        // The first unpack writes a.txt and succeeds; the second finds a.txt already there and
        // reports failure.
        assertTrue(task.unzipFile(pack, download));
        assertFalse(task.unzipFile(pack, download));

        // A folder stands where the first file goes; the file after it unpacks all the same.
        write(new File(download, "notes/keep.txt"), "keep");
        // The entry notes is a file where a folder already stands, so the call returns false, yet
        // b.txt after it is still written.
        File notes = zip(new File(download, "notes.zip"), "notes", "b.txt");
        assertFalse(task.unzipFile(notes, download));
        assertTrue(new File(download, "b.txt").isFile());
    }

    @Test
    public void clearContentKeepsTheDemoFoldersAndMusic() throws IOException {
        // Camera photos and plain music are meant to go; the Demo folders under DCIM and Music are
        // meant to stay.
        File camera = write(new File(root, "DCIM/Camera/IMG_1.jpg"), "DCIM/Camera/IMG_1.jpg");
        File demoPhoto = write(new File(root, "DCIM/Demo/demo.jpg"), "DCIM/Demo/demo.jpg");
        File song = write(new File(root, "Music/song.mp3"), "Music/song.mp3");
        File demoSong = write(new File(root, "Music/Demo/demo.mp3"), "Music/Demo/demo.mp3");
        // A row without a path fails, and the rows after it are still cleared.
        ContentValues noPath = new ContentValues();
        noPath.put(MediaStore.MediaColumns.TITLE, "stream");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noPath);
        // Both music files get a media row carrying their path, after the row that has none.
        for (File music : new File[] { song, demoSong }) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, music.getPath());
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        // Aimed at the app's own package so it resolves to the app's service.
        Intent clear = new Intent("com.htc.demoflo.action.START_CLEAR_CONTENT").setPackage(app.getPackageName());

        // Without the permissions nothing goes: the permissions are asked for.
        app.startService(clear);
        // Runs the started service; without permissions it opens the permission screen and leaves
        // the files alone.
        DemoHost.runServices();
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.exists());

        // With the permissions granted the same intent now clears the content.
        shadowOf(app).grantPermissions(PermissionHelper.permissions);
        app.startService(clear);
        // One intent for the media scanner service is recorded.
        assertEquals(1, DemoHost.sent("android.media.IMediaScannerService").size());
        // The whole Camera folder goes while DCIM/Demo stays; the plain song is deleted and the
        // Demo song is kept.
        assertFalse(camera.getParentFile().exists());
        assertTrue(demoPhoto.exists());
        assertFalse(song.exists());
        assertTrue(demoSong.exists());
    }
}
