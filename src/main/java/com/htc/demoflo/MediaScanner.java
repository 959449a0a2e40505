/*
 * Wraps one MediaScannerConnection. connect stores a zip file, a path and a scan flag, then opens
 * the connection. Once the scanner service connects, those values go in an intent that starts the
 * deploy-content service. Each scanFile call on a connected scanner raises a pending count, and
 * onScanCompleted lowers it. After requestDisconnect, the connection closes when a completion
 * brings the count to zero; scanFile and connect clear any earlier request.
 */
package com.htc.demoflo;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.htc.demoflo.util.LogUtils;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private Context context;

	/**
	 * Created once in the constructor and not reassigned afterwards, so the same connection is
	 * reused across connect and disconnect.
	 */
	private MediaScannerConnection mMs = null;
	/**
	 * This instance's outstanding scans: each connection reports its own scans back.
	 */
	private int mCount = 0;
	private String zipfile = null;
	private String filePath = null;
	private boolean scanfile = false;

	private boolean mDisconnect = false;

	public MediaScanner(Context ctx) {
		context = ctx;
		LogUtils.debug("MediaScanner", "[MediaScanner] Media Scanner ctor new MediaScannerConnection");
		mMs = new MediaScannerConnection(ctx, this);

	}

	private synchronized void increaseCountNumber() {
		mCount++;
		LogUtils.verbose("MediaScanner", "[increaseCountNumber] MediaScanner increaseCountNumber : " + mCount);
	}

	public void disconnect() {
		if (mMs != null) {
			LogUtils.verbose("MediaScanner", "[disconnect] MediaScanner disconnect");
			mMs.disconnect();
		}
	}

	public void scanFile(String photoPath, String format) {
		LogUtils.verbose("MediaScanner", "[scanFile] MediaScanner scan File mMs :" + mMs + " ; mMs.isConnected() = " + mMs.isConnected());
		mDisconnect=false;
		// A scan is requested and counted only while the connection is up; otherwise the path is
		// dropped without notice and the count is unchanged.
		if (mMs != null && mMs.isConnected()) {
			increaseCountNumber();
			LogUtils.verbose("MediaScanner", "[scanFile] MediaScanner scan File in : " + photoPath);
			mMs.scanFile(photoPath, format);
		}
	}

	public void connect(String zipf, String path, boolean scan) {
		LogUtils.debug("MediaScanner",
				"[connect] Media Scanner Connect mMs = " + mMs);
		mDisconnect=false;
		if (mMs != null) {
			zipfile = zipf;
			filePath = path;
			scanfile = scan;
			mMs.connect();
		}
	}

	public void requestDisconnect() {
		mDisconnect = true;
	}

	public void cancelDisconnect() {
		mDisconnect = false;
	}

	public synchronized void decreaseCountNumber() {
		mCount--;
		LogUtils.verbose("MediaScanner", "[decreaseCountNumber] MediaScanner decreaseCountNumber : " + mCount);
	}

	@Override
	public void onMediaScannerConnected() {
		LogUtils.debug("MediaScanner",
				"[onMediaScannerConnected] Media Scanner Connected, send intent to deploy content service");
		// zipfile, filePath and scanfile hold the values of the latest connect call. That call
		// sets them before mMs.connect(), so this callback sees them.
		Intent scan = new Intent("com.htc.demoflo.action.START_DEPLOY_CONTENT");
		scan.setPackage("com.htc.demoflo");
		scan.putExtra("zipFile", zipfile);
		scan.putExtra("filePath", filePath);
		scan.putExtra("scanfile", scanfile);
		context.startService(scan);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		LogUtils.debug("MediaScanner", "[onScanCompleted] file in = " + path);
		decreaseCountNumber();
		LogUtils.debug("MediaScanner", "[onScanCompleted] file getCountNumber = " + mCount+" ;mDisconnect = " + mDisconnect);
		// Example: two scans are pending and a disconnect has been requested. The first completion
		// leaves 1 and keeps the connection; the second leaves 0 and disconnects.
		if (mDisconnect && mCount == 0) {
			LogUtils.debug("MediaScanner", "[onScanCompleted] last file, do disconnect");
			disconnect();
		}
	}

}
