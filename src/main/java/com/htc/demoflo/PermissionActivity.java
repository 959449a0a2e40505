/*
 * Gates the app's main screen behind runtime permissions. It opens the DemoFLO screen at once if
 * all permissions in the helper's list are granted; otherwise it requests the denied ones and
 * decides from the result. A refused request leads to a settings dialog when the user has chosen
 * never to be asked again, or else to the main screen anyway. The activity is finished whenever it
 * stops, so it does not stay behind the screen it opens.
 */
package com.htc.demoflo;

import android.app.Activity;
import android.os.Bundle;

import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.PermissionHelper;
import com.htc.demoflo.util.ToolHelper;

public class PermissionActivity extends Activity {
    private static final String TAG = "PermissionActivity";
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_PERMISSIONS_PHASE2 = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        LogUtils.info(TAG, "[onCreate]+++");
        super.onCreate(savedInstanceState);

        // check necessary permissions
        if (!PermissionHelper.checkPermissions(this, PermissionHelper.permissions)) {
            String[] requestList = PermissionHelper.getDeniedPermissions();
            LogUtils.info(TAG, "[onCreate] NOT all granted, requesting permissions.");
            PermissionHelper.requestPermissionsWithRationale(this, requestList, true,
                    REQUEST_PERMISSIONS);
        } else {
            //permission was granted, yay!
            LogUtils.info(TAG, "[onCreate] All granted, go to DemoFLO activity.");
            ToolHelper.openDemoFLO(this);
            finish();
        }
        LogUtils.info(TAG, "[onCreate]---");
    }

    @Override
    protected void onPause() {
        LogUtils.info(TAG, "onPause");
        // Dialogs from the helper are closed whenever the activity leaves the foreground.
        PermissionHelper.dismissDialogs();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.info(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtils.info(TAG, "onStop");
        super.onStop();
        finish();   // finish PermissionActivity when it change to other screen, for example...
                    // after requesting permissions have been granted or in setting
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        LogUtils.info(TAG, "[onRequestPermissionsResult]+++ requestCode:" + requestCode);
        for (int i = 0; i < permissions.length; i++){
            LogUtils.info(TAG, "[onRequestPermissionsResult] [" + permissions[i] + "] " + grantResults[i]);
        }

        // Both request codes get the same handling, except that only the first can show the
        // settings dialog.
        if (REQUEST_PERMISSIONS == requestCode || REQUEST_PERMISSIONS_PHASE2 == requestCode) {
            if (PermissionHelper.allGranted(grantResults)) {
                //permission was granted, yay!
                LogUtils.info(TAG, "[onRequestPermissionsResult] All granted, go to DemoFLO activity.");
                ToolHelper.openDemoFLO(this);
                finish();   // finish PermissionActivity after requesting permissions have been granted
            } else {
                // not all granted: go to the settings dialog or still to the DemoFLO activity
                boolean isNeverAskAgain = PermissionHelper.shouldNotShowRationale(this, permissions);
                LogUtils.info(TAG, "[onRequestPermissionsResult] isNeverAskAgain = " + isNeverAskAgain);

                // With the never-ask-again choice on the first request the system will not show
                // the request again, so the user is sent to settings instead; a second-phase
                // result always goes on to the main screen.
                if (isNeverAskAgain && REQUEST_PERMISSIONS == requestCode) {
                    LogUtils.info(TAG, "[onRequestPermissionsResult] User enabled \"Never ask again\", go to Settings dialog.");
                    PermissionHelper.showSettingsDialog(this);
                } else {
                    LogUtils.info(TAG, "[onRequestPermissionsResult] Not all granted, still go to DemoFLO activity.");
                    // No finish here; onStop finishes the activity once the opened screen covers
                    // it.
                    ToolHelper.openDemoFLO(this);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        LogUtils.info(TAG, "[onRequestPermissionsResult]---");
    }
}
