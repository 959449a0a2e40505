/*
 * Fixed names for the demo menu videos and their menu entries, plus directory paths built under
 * external storage.
 */
package com.htc.demoflo;

import com.htc.demoflo.util.FileHelper;

public class DemoFLOConstants {
    /**
     * Entries pair with MENU_NAMES by index, and both arrays hold nine entries, so change them
     * together.
     */
    public static final String[] MENU_VIDEO_FILES = {
        "Demo_menu_1.3gp",
        "Demo_menu_2.3gp",
        "Demo_menu_3.3gp",
        "Demo_menu_4.3gp",
        "Demo_menu_5.3gp",
        "Demo_menu_6.3gp",
        "Demo_menu_7.3gp",
        "Demo_menu_8.3gp",
        "Demo_menu_9.3gp"
    };
    public static final String[] MENU_NAMES = {
        "menu_1",
        "menu_2",
        "menu_3",
        "menu_4",
        "menu_5",
        "menu_6",
        "menu_7",
        "menu_8",
        "menu_9"
    };

    /**
     * The storage path is evaluated once, when the class is first loaded, and both paths below are
     * built from it. DOWNLOAD_DIR ends with a slash, but DATA_DIR does not.
     */
    public static final String SDCARD_ROOT = FileHelper.getExternalStoragePath();
    public static final String DOWNLOAD_DIR = SDCARD_ROOT
        + "/Download/";
    public static final String DATA_DIR = DemoFLOConstants.SDCARD_ROOT
        + java.io.File.separatorChar + ".data"
        + java.io.File.separatorChar + "demoflo";
}
