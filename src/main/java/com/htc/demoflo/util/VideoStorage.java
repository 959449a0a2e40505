package com.htc.demoflo.util;

import android.content.Context;

import com.htc.demoflo.DemoFLOConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The demo videos of the Download folder. The locale subfolder wins when it holds a video of the
 * list. Menu videos and the music link's audio clip are played on request and never looped.
 */
public class VideoStorage {

    private ArrayList<String> videoList = new ArrayList<>();
    private final ArrayList<String> hotkeyFiles = new ArrayList<>();
    private final ArrayList<String> otaAudioFiles = new ArrayList<>();

    public VideoStorage(Context context) {
        // Nothing to open: the folders follow DemoFLOConstants and the locale.
    }

    public String getDefaultDir() {
        return DemoFLOConstants.DOWNLOAD_DIR;
    }

    public String getAlternateDir() {
        return DemoFLOConstants.DOWNLOAD_DIR + LocaleHelper.getLocaleTag() + "/";
    }

    public boolean isAlternateDirActive() {
        return !listVideos(getAlternateDir()).isEmpty();
    }

    /**
     * Names of the .3gp and .mp4 files in dir, in name order, without the manifests' files.
     */
    private ArrayList<String> listVideos(String dir) {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String lower = name.toLowerCase();
                if (file.isFile() && (lower.endsWith(".3gp") || lower.endsWith(".mp4"))
                        && !hotkeyFiles.contains(name) && !otaAudioFiles.contains(name)) {
                    names.add(name);
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    public void loadConfiguration() {
        ArrayList<String> localized = listVideos(getAlternateDir());
        videoList = localized.isEmpty() ? listVideos(getDefaultDir()) : localized;
    }

    public void loadHotkeyManifest() {
        hotkeyFiles.clear();
        hotkeyFiles.addAll(Arrays.asList(DemoFLOConstants.MENU_VIDEO_FILES));
    }

    public void loadOtaAudioManifest() {
        otaAudioFiles.clear();
        otaAudioFiles.add("Sound.3gp");
    }

    public ArrayList<String> getVideoList() {
        return videoList;
    }
}
