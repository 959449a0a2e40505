/*
 * Restores demo videos from a single video.zip at the storage root. If the archive exists, run is
 * called and then StorageHelper.deployPackage unpacks it into that same root. Otherwise only a log
 * line is written.
 */
package com.htc.demoflo.video;

import android.content.Context;

import com.htc.demoflo.DemoFLOConstants;
import com.htc.demoflo.restore.BaseRestorer;
import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.StorageHelper;

import java.io.File;

public class VideoRestorer  extends BaseRestorer {

    private String videoZipName = "video.zip";
    private Context appContext;

    public VideoRestorer(Context context) {
        super(context);
        appContext = context;
    }

    @Override
    public void run() {

    }

    public void restore(){
        LogUtils.verbose("DummyVideo", "[restore] DummyVideo restore()");
        // fileExists checks the string path, while deployPackage is handed this File for the same
        // archive.
        File deployedZipFile = new File(DemoFLOConstants.SDCARD_ROOT, videoZipName);
        String zipPath = DemoFLOConstants.SDCARD_ROOT + File.separatorChar + videoZipName;

        if(StorageHelper.fileExists(zipPath)) {
            LogUtils.verbose("DummyVideo", "[restore] start delete and deploy");
            run();
            StorageHelper.deployPackage(
                    appContext, deployedZipFile, deployedZipFile.getParentFile(), true);
        }

    }
}
