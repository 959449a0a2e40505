/*
 * Restores the music package: restore looks for music.zip directly under SDCARD_ROOT and, when it
 * exists, hands it to StorageHelper.deployPackage with SDCARD_ROOT as the target; without the
 * file, nothing happens.
 */
package com.htc.demoflo.music;

import android.content.Context;

import com.htc.demoflo.DemoFLOConstants;
import com.htc.demoflo.restore.BaseRestorer;
import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.StorageHelper;

import java.io.File;

public class DummyMusic extends BaseRestorer {
    
    private String fileName = "music.zip";
    private Context appContext;

    public DummyMusic(Context context) {
        super(context);
        appContext = context;
    }

    /**
     * Empty here, so the run call inside restore has no effect.
     */
    @Override
    public void run() {
    }

    public void restore() {
        File src = new File(DemoFLOConstants.SDCARD_ROOT, fileName);
        File dst = src.getParentFile();
        
        boolean musicZipExists = StorageHelper.fileExists(DemoFLOConstants.SDCARD_ROOT + File.separatorChar + fileName);
        if (musicZipExists) {
            LogUtils.verbose("DummyMusic", "[restore] start delete and deploy");
            run();
            StorageHelper.deployPackage(appContext, src, dst, true);
        }
    }
}
