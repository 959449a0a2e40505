/*
 * Settings button handler: when a settings activity is stored, it calls ToolHelper.returnToHome
 * and then opens the system details screen for a fixed package name.
 */
package com.htc.demoflo.util;

import android.content.DialogInterface;

final class SettingsClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if(PermissionHelper.settingsActivity != null) {
			ToolHelper.returnToHome(PermissionHelper.settingsActivity, true);
			PermissionHelper.openAppSettings(PermissionHelper.settingsActivity, "com.htc.demoflo");
		}
	}
}
