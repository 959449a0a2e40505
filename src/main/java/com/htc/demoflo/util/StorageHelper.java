/*
 * Static helpers for deploying content: they unzip entries to disk, move files and prepare a .demo
 * folder under the download directory. deployPackage creates the shared MediaScanner and connects
 * it, and unzipEntry then publishes each written file through it. stopDeploy and cleanDeploy act
 * on the same instance, so deployPackage must run before any of them.
 */
package com.htc.demoflo.util;

import android.content.Context;
import android.util.Log;

import com.htc.demoflo.DemoFLOConstants;
import com.htc.demoflo.MediaScanner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StorageHelper {

	private static MediaScanner deployer = null;

	public static void stopDeploy()
	{
		deployer.requestDisconnect();
	}

	public static void deployPackage(Context context, File zipFilePath, File path, boolean fromUSBPath)
	{
		deployer = new MediaScanner(context);
		String zipFileToString = zipFilePath.getPath();
		String pathToString = path.getPath();
		Log.v("DemoFLODebug.StorageHelper", "Deploy zipFileToString = " + zipFileToString + " ;pathToString = " + pathToString);
		deployer.connect(zipFileToString, pathToString, fromUSBPath);

	}

	public static void moveFile(String src, String dist) {
		Log.d("DemoFLODebug.StorageHelper", "mv : src = " + src + "; dist = " + dist);
		if (fileExists(src)) {
			File srcFile = new File(src);
			File disFile = new File(dist);
			// Any existing plain file at the destination is deleted first so the rename has a free
			// target; a failed rename is only logged.
			if (disFile.exists() && !disFile.isDirectory()) {
				disFile.delete();
			}
			if (!srcFile.renameTo(disFile)) {
				Log.e("DemoFLODebug.StorageHelper", "Unable to move src:" + src + " to:" + dist);
			}

		}
	}

	public static void unzipEntry(ZipFile zip, ZipEntry entry, String outputname) {
		int size;
		// 131072-byte buffer used both for reading and for the buffered output.
		int BUFFERSIZE = 2048 * 64;
		FileOutputStream out = null;
		InputStream bis = null;
		BufferedOutputStream bout = null;
		byte[] buffer = new byte[BUFFERSIZE];

		File file = new File(outputname);
		// Avoid copy the file again if the file exists.
		if (file.exists() && file.length() == entry.getSize())
			return;
		// A size mismatch, including an entry of unknown size (-1), causes the old file to be
		// removed and rewritten.
		if (file.exists() && file.length() != entry.getSize())
		{
			file.delete();
		}

		try {
			Log.v("DemoFLODebug.StorageHelper", " unzipEntry add zip file");
			bis = zip.getInputStream(entry);
			out = new FileOutputStream(outputname);
			bout = new BufferedOutputStream(out, BUFFERSIZE);
			while ((size = bis.read(buffer, 0, BUFFERSIZE)) != -1) {
				bout.write(buffer, 0, size);
			}
			bout.flush();
			// Publishing happens only after flush, so the scanner sees the complete file.
			publishFile(outputname);
		} catch (IOException e) {
			Log.e("DemoFLODebug.StorageHelper", e.toString());
			// No truncated file stays behind.
			file.delete();
		} finally {
			try {
				if (bout != null)
					bout.close();
				if (bis != null)
					bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean fileExists(String path) {
		boolean exist = false;
		// An empty path reports false without touching the file system.
		if (path.length() > 0) {
			File file = new File(path);
			exist = file.exists();
		}
		Log.v("DemoFLODebug.StorageHelper", "File path in " + path
				+ ", is it exist? = " + exist);
		return exist;
	}

	public static void cleanDeploy()
	{
		deployer.cancelDisconnect();
	}

	private static void publishFile(String filePath){
		deployer.scanFile(filePath, null);
	}

	public static void ensureDemoDirectory(){
		// mkdirs creates any missing parent folders as well; nothing happens if the folder already
		// exists.
		String temp = DemoFLOConstants.DOWNLOAD_DIR + ".demo/";
		if(!new File(temp).exists()){
			new File(DemoFLOConstants.DOWNLOAD_DIR + ".demo/").mkdirs();
		}
	}

	// moves the config files into the .demo folder
	public static void copyConfigFiles(){
		// Needs ensureDemoDirectory first, because a rename into a missing folder fails and the
		// file then stays where it is.
		moveFile(DemoFLOConstants.DOWNLOAD_DIR+"demo_config.xml", DemoFLOConstants.DOWNLOAD_DIR+".demo/demo_config.xml");
		moveFile(DemoFLOConstants.DOWNLOAD_DIR+"demo_user_menu.xml", DemoFLOConstants.DOWNLOAD_DIR+".demo/demo_user_menu.xml");
	}


}
