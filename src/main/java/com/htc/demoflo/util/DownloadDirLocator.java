/*
 * Finds which download folder holds a given non-empty file and remembers that folder for later
 * reads. locateFile tries a locale subfolder first and the plain Download folder second. Each
 * search checks the first storage volume before the external storage directory, and the first hit
 * stores its path in downloadPath. Callers read the result through getDownloadPath after
 * locateFile returns true.
 */
package com.htc.demoflo.util;

import android.content.Context;
import android.os.Environment;

import com.htc.lib.storage.VolumeHelper;

import java.io.File;

public class DownloadDirLocator {

	/**
	 * Folder of the last successful search, ending in a slash; null until a search succeeds, and
	 * left unchanged by a search that fails.
	 */
	private String downloadPath = null;
	private Context context = null;
	
	public DownloadDirLocator(Context context) {
		this.context = context;
	}

	// check if the file is nonzero size
	private boolean isNonEmptyFile(String filepath, String filename) {

		// The two parts are joined as they are, so filepath must end with a separator.
		File file = new File(filepath + filename);

		if (file.isFile() && file.length() != 0)
			return true;
		return false;
	}

	// normal Download directory without locale
	private boolean searchDefaultDownload(String filename) {

		// try the first storage volume, then the external storage directory
		try {
			File[] s = VolumeHelper.getStorageVolumes(context);
			if (s != null && s.length > 0) {
				String filepath = s[0].getPath() + "/Download/";
				if (isNonEmptyFile(filepath, filename)) {
					downloadPath = filepath;
					return true;
				}
			}

			String filepath = Environment.getExternalStorageDirectory()
					.getPath() + "/Download/";

			if (isNonEmptyFile(filepath, filename)) {
				downloadPath = filepath;
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Download directory with a locale subfolder
	private boolean searchLocalizedDownload(String filename) {

		String localeTag = LocaleHelper.getLocaleTag();

		try {
			File[] s = VolumeHelper.getStorageVolumes(context);
			if (s != null && s.length > 0) {
				// With a locale tag of zh_TW this becomes <volume>/Download/zh_TW/.
				String filepath = s[0].getPath() + "/Download/" + localeTag + "/";
				if (isNonEmptyFile(filepath, filename)) {
					downloadPath = filepath;
					return true;
				}
			}

			String filepath = Environment.getExternalStorageDirectory()
					.getPath() + "/Download/" + localeTag + "/";

			if (isNonEmptyFile(filepath, filename)) {
				downloadPath = filepath;
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public boolean locateFile(String filename) {
		if (searchLocalizedDownload(filename) || searchDefaultDownload(filename))
			return true;
		
		return false;
	}
}
