/*
 * Receives a download-finished broadcast that carries a base name, maps it to a zip file and
 * passes it to StorageHelper for deployment. Four fixed names (music, video, photo, DCIM) resolve
 * under the SD-card root. Any other name resolves under the download directory and is deployed
 * only if its canonical path stays inside that directory.
 */
package com.htc.demoflo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.StorageHelper;

import java.io.File;
import java.io.IOException;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        boolean issdcard = false;

        if (extras != null) {

            LogUtils.verbose("DownloadCompleteReceiver", "[onReceive] Get broadcast intent" +
                    " From DemoFLOInstaller extra String is : " + extras.getString("finishDownloadfile"));

            // Appends .zip, so the name video becomes video.zip under the SD-card root.
            String fileName = extras.getString("finishDownloadfile") + ".zip";
            File file = new File(DemoFLOConstants.DOWNLOAD_DIR, fileName);

            if (extras.getString("finishDownloadfile").equals("music")
                    || extras.getString("finishDownloadfile").equals("video")
                    || extras.getString("finishDownloadfile").equals("photo")
                    || extras.getString("finishDownloadfile").equals("DCIM")) {
                issdcard = true;
                file = new File(DemoFLOConstants.SDCARD_ROOT, fileName);
            }

            LogUtils.verbose("DownloadCompleteReceiver", "[onReceive] get broadcast intent From DemoFLOInstaller file = " + file);

            // A name such as ../x would resolve outside the download directory and is rejected
            // here; the fixed SD-card names skip this check.
            if (!issdcard && !isInsideDir(new File(DemoFLOConstants.DOWNLOAD_DIR), file)) {
                LogUtils.error("DownloadCompleteReceiver", "[onReceive] file is outside download dir: " + file);
                return;
            }

            // Choose deployment lib according to file type.
            StorageHelper.deployPackage(context.getApplicationContext(), file, file.getParentFile(), issdcard);

        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. It requires the base path
     * plus a separator as the prefix, so /d/dl does not admit /d/dl2/f. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
