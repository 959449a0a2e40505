package com.htc.lib.storage;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the storage library (not to be had here): the roots of the mounted storage volumes,
 * as the system's StorageManager lists them.
 */
public class VolumeHelper {
    public static File[] getStorageVolumes(Context context) {
        List<File> roots = new ArrayList<>();
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null) {
                roots.add(volume.getDirectory());
            }
        }
        return roots.toArray(new File[0]);
    }
}
