/*
 * Opens the DemoFLO settings screen when a received intent's data host equals one fixed code.
 */
package com.htc.demoflo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.demoflo.demoflosettings.DemoFLOSettingsAct;
import com.htc.demoflo.util.LogUtils;

public class SecretCodeReceiver extends BroadcastReceiver {
    private static final String TAG = "SecretCodeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug(TAG, "[onReceive] secret code receiver : " + intent.getData().getHost());
        if ("336666".equals(intent.getData().getHost())) {
            Intent i = new Intent(context, DemoFLOSettingsAct.class);
            // A new task flag is needed because a receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
