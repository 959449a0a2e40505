/*
 * Keeps ZipUnpackTask running in the background. onCreate schedules it on a daemon Timer 30 s
 * after creation and then every 60 s with fixed delay. START_STICKY asks the system to restart the
 * service if it is killed, and onDestroy stops the timer and starts the service again through its
 * own action.
 */
package com.htc.demoflo.fileobserve;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

/**
 * FileObserverService service to check files not yet unpacked
 */
public class FileObserverService extends Service {
    ZipUnpackTask observerTask = null;
    Timer timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (null == timer || null == observerTask) {
            timer = new Timer(true);
            observerTask = new ZipUnpackTask();
        }
        int firstRunDelay = 30000;
        int threadDelay = 60000;
        timer.schedule(observerTask, firstRunDelay, threadDelay);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        Intent intent = new Intent("com.htc.demoflo.action.START_FILE_OBSERVE_SERVICE");
        intent.setPackage("com.htc.demoflo");
        startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }
}
