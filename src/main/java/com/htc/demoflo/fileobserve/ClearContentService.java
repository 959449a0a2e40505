/*
 * Deletes user media from external storage while keeping demo content, then asks the media scanner
 * to rescan. A START_CLEAR_CONTENT intent runs on the IntentService worker thread. If any
 * permission in PermissionHelper.permissions is missing, it only opens the permission screen.
 * Otherwise it clears every DCIM subfolder not named Demo, deletes each indexed audio file outside
 * a /Music/Demo/ path, and then starts the scan.
 */
package com.htc.demoflo.fileobserve;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import com.htc.demoflo.PermissionActivity;
import com.htc.demoflo.util.FileHelper;
import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.PermissionHelper;

import java.io.File;

/**
 * service to clear contents except demo ones in external storage
 */
public class ClearContentService extends IntentService {
    /**
     * Set to the service itself in the constructor; scanMedia starts the scanner through it.
     */
    private Context context = null;

    /** empty constructor */
    public ClearContentService() {
        super("ClearContentService");
        context = this;
    }

    private void clearMusic() {
        LogUtils.debug(TAG, "[clearMusic]");
        // Only files the media database lists are found here, so audio that was never indexed is
        // left in place.
        Cursor mediaCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (mediaCursor != null) {
            // On an empty result moveToFirst fails and getCount is 0, so the loop below never
            // runs.
            mediaCursor.moveToFirst();
            int col = mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            // The loop runs getCount() times and moves the cursor to the next row at the end of
            // each pass, also after a row that fails.
            for (int i = 0; i < mediaCursor.getCount(); i++) {
                try {
                    // A null path throws inside the try, is logged, and the loop goes on with the
                    // next row.
                    String path = mediaCursor.getString(col);
                    // The match is case-sensitive and may sit anywhere in the path, so
                    // /storage/x/Music/Demo/a.mp3 is kept while /storage/x/Music/demo/a.mp3 is
                    // deleted.
                    if (!path.contains("/Music/Demo/")) {
                        File del = new File(path);
                        // The delete result is ignored, so a file that cannot be removed is not
                        // logged.
                        del.delete();
                    }
                } catch (Exception e) {
                    LogUtils.warn(TAG, "[clearMusic] delete music fail:");
                    e.printStackTrace();
                } finally {
                    mediaCursor.moveToNext();
                }
            }
            mediaCursor.close();
        } else {
            LogUtils.debug(TAG, "[clearMusic] mediaCursor = null");
        }
    }

    /**
     * Works on the entries directly under one folder; a null array, as listFiles gives for a
     * missing folder, does nothing.
     */
    private void clearFolderExceptDemo(File[] folderExists) {
        if (folderExists != null) {
            for (File f : folderExists) {
                // Any subfolder not named Demo, in any letter case, is removed with all its
                // contents; an exception there is logged and the next entry is still processed.
                if (f.isDirectory() && !"Demo".equalsIgnoreCase(f.getName())) {
                    try {
                        deleteRecursively(f);
                    } catch (Exception e) {
                        LogUtils.warn(TAG, "[clearFolderExceptDemo] delete photo fail:");
                        e.printStackTrace();
                    }
                } else {
                    // Plain files land here and are deleted, and so does a folder named Demo;
                    // File.delete removes a folder only when it is empty, so a Demo folder that
                    // holds files stays.
                    f.delete();
                }
            }
        }
    }

    /**
     * Deletes depth first so that each folder is empty by the time it is deleted itself. The
     * result only says whether f went away, so a child that cannot be deleted makes it false. For
     * a plain file, listFiles gives null and only f is deleted.
     */
    public static boolean deleteRecursively(final File f) {
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteRecursively(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }

        return f.delete();
    }

    private void clearDCIM() {
        LogUtils.debug(TAG, "[clearDCIM]");
        if (FileHelper.isExternalStorageMounted()) {
            LogUtils.debug(TAG, "[clearDCIM] External Storage mounted, clear");
            // Builds <external storage>/DCIM; if that folder is missing, listFiles returns null
            // and nothing is deleted.
            String path = FileHelper.getExternalStoragePath() + File.separatorChar + Environment.DIRECTORY_DCIM;
            File parent = new File(path);
            File[] children = parent.listFiles();
            clearFolderExceptDemo(children);
        }
    }

    private void scanMedia() {
        if (FileHelper.isExternalStorageMounted()) {
            Bundle args = new Bundle();
            args.putString("volume", "external");
            // The scanner service is addressed by explicit package and class name, with the volume
            // to scan passed as the "volume" extra.
            Intent scan = new Intent("android.media.IMediaScannerService").putExtras(args);
            scan.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerService");
            context.startService(scan);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: work arrives only through started intents, which onHandleIntent handles
        // one at a time.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null action matches nothing below, so the intent is only logged.
        String act = intent.getAction();
        LogUtils.info(TAG, "[onHandleIntent] ++ act=" + act);

        if ("com.htc.demoflo.action.START_CLEAR_CONTENT".equalsIgnoreCase(act)) {
            if (!PermissionHelper.checkPermissions(this, PermissionHelper.permissions)) {
                LogUtils.info(TAG, "[onHandleIntent] NOT all granted, requesting permissions.");
                Intent i = new Intent(this, PermissionActivity.class);
                // NEW_TASK is needed to start an activity from a service context. This pass clears
                // nothing, so the clear action has to be sent again once permissions are granted.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            } else {
                LogUtils.info(TAG, "[onHandleIntent] All granted");
                // Files are deleted first and the scan runs last, so it sees the final state of
                // storage.
                clearDCIM();
                clearMusic();
                scanMedia();
            }
        }
        LogUtils.verbose(TAG, "[onHandleIntent] --");
    }

    private static final String TAG = "ClearContentService";
}
