/*
 * Runtime-permission support for activities: it checks which permissions are granted, requests
 * them, and shows two dialogs, one giving a rationale and one that sends the user to app settings.
 * The dialogs store the activity and permissions in static fields that the package's click
 * listeners read later, so each show method must run before its listener fires. The rationale flow
 * loops only once: the OK button re-enters requestPermissionsWithRationale with showRationale
 * false and request code 2, which goes straight to the system request. checkPermissions also
 * refreshes the denied list that getDeniedPermissions returns.
 */
package com.htc.demoflo.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.htc.demoflo.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionHelper {

	public static final String[] permissions = new String[] {

	    Manifest.permission.WRITE_CONTACTS,
	    Manifest.permission.READ_CONTACTS,
	    Manifest.permission.WRITE_CALL_LOG,
	    Manifest.permission.READ_CALENDAR,
	    Manifest.permission.WRITE_CALENDAR,
	    Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Shared list that each checkPermissions call clears and refills, so it reflects only the
	 * latest check.
	 */
	private static List<String> deniedPermissions = new ArrayList<>();
	private static AlertDialog settingsDialog;
	/**
	 * Read by CloseClickListener and SettingsClickListener after the dialog is shown.
	 */
	static Activity settingsActivity;
	private static AlertDialog rationaleDialog;
	/**
	 * Read by RationaleClickListener, together with rationalePermissions.
	 */
	static Activity rationaleActivity;
	static String[] rationalePermissions;

	public static void showSettingsDialog(Activity activity) {

		settingsActivity = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
		builder.setTitle(R.string.app_name);

		String msg = "";
		if(settingsActivity != null) {
			// The settings text is a format string whose placeholder receives the app name.
			msg = String.format(settingsActivity.getString(R.string.permission_settings_content), settingsActivity.getString(R.string.app_name));
		}
		builder.setMessage(msg);

		builder.setCancelable(false);
		builder.setPositiveButton(R.string.permission_dialog_close_button, new CloseClickListener());
		builder.setNegativeButton(R.string.permission_dialog_settings_button, new SettingsClickListener());

		settingsDialog = builder.create();
		settingsDialog.show();
	}

	public static void requestPermissionsWithRationale(Activity activity, String[] permissions, boolean showRationale, int requestCode) {

		if(activity == null || permissions == null || permissions.length < 1) {
			DebugLog.info("null obj or no permission...");
			return;
		}

		// The rationale dialog appears only if at least one permission wants a rationale and the
		// caller allows it; otherwise the system request is made with requestCode.
		if(shouldShowRationale(activity, permissions) && showRationale) {
			DebugLog.info("Displaying all permissions rationale to provide additional context.");
			showRationaleDialog(activity, permissions);
		} else {
			activity.requestPermissions(permissions, requestCode);
		}
	}

	public static void openAppSettings(Context context, String packageName) {

		Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		appSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appSettings.setData(Uri.parse("package:" + packageName));
		ToolHelper.startSafeIntent(context, appSettings);
	}

	/**
	 * True as soon as any one permission asks for a rationale; false for a null activity or for a
	 * null or empty array.
	 */
	public static boolean shouldShowRationale(Activity activity, String[] permissions) {

		if(activity == null || permissions == null || permissions.length < 1) {
			DebugLog.info("null obj or no permission...");
			return false;
		}

		// Should we show an explanation?
		for(String permission : permissions) {
			if(activity.shouldShowRequestPermissionRationale(permission)) {
				// an explanation should be shown to the user
				DebugLog.info("should show rationale permission: " + permission);
				return true;
			}
		}

		return false;
	}

	/**
	 * True only when every permission is granted. Null or empty input returns false and leaves the
	 * denied list as it was.
	 */
	public static boolean checkPermissions(Context context, String[] permissions) {

		if(context == null || permissions == null || permissions.length < 1) {
			DebugLog.info("null obj or no permission...");
			return false;
		}

		boolean check = true;
		deniedPermissions.clear();
		for(String permission : permissions) {
			if(context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
				check = false;
			}
		}

		return check;
	}

	/**
	 * An empty array counts as not granted; otherwise every entry must be PERMISSION_GRANTED.
	 */
	public static boolean allGranted(int[] grantResults) {

		if(grantResults.length < 1) {
			DebugLog.info("no grantResults...");
			return false;
		}

		for(int result : grantResults) {
			if(result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

	public static String[] getDeniedPermissions() {

		// Returns a new array, so later checks do not change what the caller holds.
		String[] permissions = new String[deniedPermissions.size()];
		deniedPermissions.toArray(permissions);
		return permissions;
	}

	public static void dismissDialogs() {

		if(settingsDialog != null && settingsDialog.isShowing()) { settingsDialog.dismiss(); }
		if(rationaleDialog != null && rationaleDialog.isShowing()) { rationaleDialog.dismiss(); }
	}

	/**
	 * True as soon as one permission does not ask for a rationale; false for null or empty input.
	 */
	public static boolean shouldNotShowRationale(Activity activity, String[] permissions) {

		if(activity == null || permissions == null || permissions.length < 1) {
			DebugLog.info("null obj or no permission...");
			return false;
		}

		// is there a permission without a rationale to show?
		for(String permission : permissions) {
			if(!activity.shouldShowRequestPermissionRationale(permission)) {
				DebugLog.info("should show rationale permission: " + permission);
				return true;
			}
		}

		return false;
	}

	public static void showRationaleDialog(Activity activity, String[] permissions) {

		rationaleActivity = activity;
		rationalePermissions = permissions;
		AlertDialog.Builder builder = new AlertDialog.Builder(rationaleActivity);
		builder.setTitle(R.string.app_name);

		int rationaleResId = R.string.permission_rationale_content;
		builder.setMessage(rationaleResId);

		builder.setCancelable(false);
		builder.setPositiveButton(R.string.permission_dialog_ok_button, new RationaleClickListener());

		rationaleDialog = builder.create();
		rationaleDialog.show();
	}

}
