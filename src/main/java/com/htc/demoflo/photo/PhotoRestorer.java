/*
 * Restores demo photos from two zip archives at the storage root. restore checks photo.zip first
 * and then DCIM.zip. For each archive that exists, it calls run and then passes the archive to
 * StorageHelper.deployPackage. A missing archive is skipped with only a log line.
 */
package com.htc.demoflo.photo;

import android.content.Context;

import com.htc.demoflo.DemoFLOConstants;
import com.htc.demoflo.restore.BaseRestorer;
import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.StorageHelper;

import java.io.File;

public class PhotoRestorer extends BaseRestorer{

    private String photoZipName = "photo.zip";
    private String dcimZipName = "DCIM.zip";
    private String photoFolder = File.separatorChar + "Photos/";
    private String dcimFolder = File.separatorChar + "DCIM/";
    private Context appContext;

    public PhotoRestorer(Context context) {
        super(context);
        appContext = context;
    }

    /**
     * Builds a File and a string path for the same archive: fileExists checks the string, and
     * deployPackage receives the File.
     */
    private void restoreFile(String zipFileName, String dataFolderName) {
        LogUtils.verbose("DummyPhoto", "[restoreFile] zipFileName = "+zipFileName+", dataFolderName = "+dataFolderName);

        File deployedZipFile = new File(DemoFLOConstants.SDCARD_ROOT, zipFileName);
        String zipPath = DemoFLOConstants.SDCARD_ROOT + File.separatorChar + zipFileName;

        if(StorageHelper.fileExists(zipPath)) {
            LogUtils.verbose("DummyPhoto", "[restoreFile] start delete and deploy");
            // run is called before each deploy, so with both archives present it runs twice.
            run();
            // The target is the archive's parent directory, which is the storage root itself; the
            // true flag is passed to deployPackage as given.
            StorageHelper.deployPackage(
                    appContext, deployedZipFile, deployedZipFile.getParentFile(), true);
        }
    }
    @Override
    public void run() {

    }

    public void restore(){
        LogUtils.verbose("DummyPhoto", "[restore]");
        restoreFile(photoZipName, photoFolder);// photo.zip
        restoreFile(dcimZipName, dcimFolder);// DCIM.zip
    }

}
