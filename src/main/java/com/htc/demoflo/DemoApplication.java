/*
 * At process start, before any other component runs, initialises the Preferences singleton and
 * hands the application context to both restorer helpers.
 */
package com.htc.demoflo;

import android.app.Application;
import android.content.Context;

import com.htc.demoflo.restore.RestorerFactory;
import com.htc.demoflo.util.DebugLog;
import com.htc.demoflo.util.DummyDataRestorer;
import com.htc.demoflo.util.Preferences;

public class DemoApplication extends Application {
    public void onCreate() {
        DebugLog.info("");
        super.onCreate();
        Context context = getApplicationContext();
        Preferences.init(context);
        DummyDataRestorer.setAppContext(context);
        RestorerFactory.setContext(context);
    }
}
