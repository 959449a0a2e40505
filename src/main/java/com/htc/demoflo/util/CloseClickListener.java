/*
 * Close button handler for the settings dialog: it logs the choice, then passes PermissionHelper's
 * stored settings activity on to ToolHelper.
 */
package com.htc.demoflo.util;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		DebugLog.info("CLOSE clicked, still go to DemoFLO activity.");
		ToolHelper.openDemoFLO(PermissionHelper.settingsActivity);
	}
}
