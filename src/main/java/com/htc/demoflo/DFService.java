/*
 * Keeps a DFReceiver registered for screen-on and screen-off broadcasts while the service is
 * alive; it supports starting only, not binding. The receiver is created on the first start
 * command and unregistered on destroy.
 */
package com.htc.demoflo;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.htc.demoflo.util.LogUtils;

public class DFService extends Service {
    private static final String TAG = "DFService";
    private DFReceiver receiver = null;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        LogUtils.debug(TAG, "[onDestroy]");
        // Clearing the field lets a later start register a fresh receiver.
        unregisterReceiver(this.receiver);
        this.receiver = null;
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result sets the restart mode, which is returned unchanged.
        int retVal = super.onStartCommand(intent, flags, startId);
        LogUtils.debug(TAG, "[onStartCommand]");
        // Repeated startService calls reach here too; the null check keeps a second receiver from
        // being registered.
        if (this.receiver == null) {
            this.receiver = new DFReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(this.receiver, filter);
        }
        return retVal;
    }
}
