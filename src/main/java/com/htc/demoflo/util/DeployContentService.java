/*
 * Unpacks a zip archive into a target directory, then runs follow-up setup. onHandleIntent reads
 * the archive path, target path and scan flag from the intent extras on the IntentService worker
 * thread and passes them to deployContent. deployContent runs the extraction between
 * StorageHelper.cleanDeploy and StorageHelper.stopDeploy. While entries are written, checkFileName
 * sets the static hasLucyFile flag; afterwards that flag decides whether a LucyDataLoader restore
 * runs before the demo directory and config files are prepared.
 */
package com.htc.demoflo.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.htc.demoflo.lucy.LucyDataLoader;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeployContentService extends IntentService {

    private String zipFileName;
    private String filePath;
    private boolean scanMediaFile;
    private Bundle extras = null;
    /**
     * Shared across calls: deployContent resets it before extraction, and checkFileName sets it
     * for each entry.
     */
    private static boolean hasLucyFile = false;
    private static LucyDataLoader lucyContent = null;

    public DeployContentService() {
        super("DeployContentService");
    }

    public static void deployContent(Context context, String zipFilePath, String dstRootDirPath, boolean scanMediaFile) {
        File zipFile, dstDir;
        ZipFile zip = null;
        try {

            // Any exception from here on jumps to the catch and skips the lucy restore,
            // stopDeploy, ensureDemoDirectory and copyConfigFiles.
            StorageHelper.cleanDeploy();
            hasLucyFile = false;

            zipFile = new File(zipFilePath);
            dstDir = new File(dstRootDirPath);

            Log.v("DemoFLODebug.DeployContentService", "deploy, unzip: " + zipFile.getPath());

            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            String dstDirFullPath = dstDir.getAbsolutePath() + File.separator;
            String dstDirCanonicalPath = dstDir.getCanonicalPath();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                // skip entries that would end up outside the target directory
                String entryCanonicalPath = new File(dstDirFullPath + entryName).getCanonicalPath();
                // The separator added to the prefix keeps a sibling such as /a/bc from passing as
                // inside /a/b. An entry named ../x under /a/b resolves to /a/x and is skipped.
                if (!entryCanonicalPath.equals(dstDirCanonicalPath)
                        && !entryCanonicalPath.startsWith(dstDirCanonicalPath + File.separator)) {
                    Log.w("DemoFLODebug.DeployContentService", "skip entry outside target directory: " + entryName);
                    continue;
                }

                if (entry.isDirectory()) {
                    Log.v("DemoFLODebug.DeployContentService", "mkdirs");
                    File newFile = new File(dstDirFullPath + entryName);
                    newFile.mkdirs();

                } else {
                    Log.v("DemoFLODebug.DeployContentService", "deploy, unzipEntry");
                    // The parent directories are created first, because a file entry can come
                    // before its directory entry, or the archive may have no directory entries at
                    // all.
                    new File(dstDirFullPath + entryName).getParentFile().mkdirs();
                    StorageHelper.unzipEntry(zip, entry, dstDirFullPath + entryName);
                    checkFileName(entryName);
                }
            }

            Log.v("DemoFLODebug.DeployContentService", "finish unzip, please check: " + dstDir.getPath());

            zip.close();

            Log.v("DemoFLODebug.DeployContentService", "finish unzip, please check hasLucyFiles: " + hasLucyFile);

            if (hasLucyFile) {
                lucyContent = new LucyDataLoader(context.getApplicationContext());
                lucyContent.restore();
            }

            StorageHelper.stopDeploy();
            StorageHelper.ensureDemoDirectory();
            StorageHelper.copyConfigFiles();
        } catch (Exception e) {
            Log.e("DemoFLODebug.DeployContentService", "Can't unzip file");
            e.printStackTrace();
        } finally {
            // Releases the archive when an exception skipped the close inside the try block.
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void checkFileName(String fileName) {
        Log.v("DemoFLODebug.DeployContentService", "check File name : " + fileName);
        // Matches ".lucy" anywhere in the entry path, not only as the file extension.
        if (fileName.contains(".lucy")) {
            Log.v("DemoFLODebug.DeployContentService", "It is lucy file, set flag is true");
            hasLucyFile = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Log.i("DemoFLODebug.DeployContentService", "onHandleIntent:" + action);

        extras = intent.getExtras();
        // The action match ignores case and is false when the action is null; if the extras are
        // missing or empty, nothing is deployed, but the final log still runs.
        if ("com.htc.demoflo.action.START_DEPLOY_CONTENT".equalsIgnoreCase(action)
                && extras != null && !extras.isEmpty()) {
            zipFileName = extras.getString("zipFile");
            filePath = extras.getString("filePath");
            scanMediaFile = extras.getBoolean("scanfile");
            Log.i("DemoFLODebug.DeployContentService", "onHandleIntent mZipFile:" + zipFileName + " ;mZipPath = " + filePath + " ;mScanMediaFile = " + scanMediaFile);
            deployContent(this, zipFileName, filePath, scanMediaFile);
        }

        Log.v("DemoFLODebug.DeployContentService", "finish");

    }
}
