/*
 * OK handler for the rationale dialog: it requests the stored permissions again with showRationale
 * false and request code 2, so no second dialog appears.
 */
package com.htc.demoflo.util;

import android.content.DialogInterface;

final class RationaleClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {

		PermissionHelper.requestPermissionsWithRationale(PermissionHelper.rationaleActivity, PermissionHelper.rationalePermissions,
				false, 2);
	}
}
