/*
 * Sends the com.htc.dfpi.demoflo_installed broadcast, with no extras, once for each intent it
 * receives, whatever that intent's action.
 */
package com.htc.demoflo.initdemo;

import android.app.IntentService;
import android.content.Intent;

import com.htc.demoflo.util.LogUtils;

/**
 * Broadcasts that DemoFLO is installed
 */
public class InitDemoService extends IntentService {
    public InitDemoService() {
        super("InitDemoService");
    }

    @Override
    protected void onHandleIntent(Intent received) {
        LogUtils.info(TAG, "[onHandleIntent] " + received.getAction());
        // The broadcast is implicit and reaches any receiver registered for that action.
        Intent intent = new Intent("com.htc.dfpi.demoflo_installed");
        sendBroadcast(intent);
    }

    private static final String TAG = "InitDemoService";
}
