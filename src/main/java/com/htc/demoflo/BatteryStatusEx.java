/*
 * Holds battery state in static fields shared with BatteryChangedReceiver, and exposes a receiver
 * for battery broadcasts that calls back into this instance. isPowerReady reads the current level
 * from the sticky battery broadcast. It trusts the cached ready flag only when the level is below
 * the OK threshold and a change has been seen since the last reset. The two handlers either move
 * the owning activity's task to the back or broadcast an alarm-timeout action through it.
 */
package com.htc.demoflo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.htc.demoflo.util.LogUtils;

public class BatteryStatusEx {
    /**
     * Values are percentages. The gap between the low value of 20 and the OK value of 50 means the
     * ready flag, once cleared, is set again only after the battery climbs back to 50.
     */
    static int lowThreshold = 20;
    static int okThreshold = 50;
    static boolean batteryChanged = false;
    static boolean powerReady = true;
    static int lastBatteryPercent = 0;
    private DemoFLOEx demoFlo = null;

    /**
     * The receiver gets this instance before the constructor body runs, and it uses it only when a
     * broadcast arrives.
     */
    public BroadcastReceiver batteryReceiver = new BatteryChangedReceiver(this);

    public BatteryStatusEx(DemoFLOEx _mDemoFLOEx) {
        demoFlo = _mDemoFLOEx;
        // These fields are static, so each new instance resets the shared state to ready with no
        // change seen.
        batteryChanged = false;
        powerReady = true;
        lastBatteryPercent = 0;
    }

    public static boolean isPowerReady(Context _context) {
        LogUtils.info(TAG, "[isPowerReady]");
        boolean isPowerReady = true;

        // For example, a capacity of 70 returns true whatever the flag holds. A capacity of 30
        // returns the cached flag only after the receiver has seen a change, and true otherwise.
        if (getPowerCapacity(_context) < okThreshold) {
            if (batteryChanged) {
                isPowerReady = powerReady;
            }
        }

        return isPowerReady;
    }

    private static int getPowerCapacity(Context _context) {
        LogUtils.info(TAG, "[getPowerCapacity]");

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the last sticky battery intent without subscribing
        // to later broadcasts.
        Intent batteryStatus = _context.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        int powerPct = (level * 100) / scale;

        LogUtils.info(TAG, "[getPowerCapacity] The battery capacity percentage is [" + powerPct + "]");
        return powerPct;
    }

    final void doBatteryLow() {
        LogUtils.info(TAG, "[doBatteryLow]");

        if (demoFlo == null) {
            LogUtils.info(TAG, "[doBatteryLow] DemoFLO is null");
        } else {
            // Passing true moves the whole task to the back even when this activity is not the
            // task root.
            demoFlo.moveTaskToBack(true);
        }
    }

    final void doBatteryOK() {
        LogUtils.info(TAG, "[doBatteyOK]");

        if (demoFlo == null) {
            LogUtils.info(TAG, "[doBatteyOK] DemoFLO is null");
        } else {
            Intent newIn = new Intent();
            newIn.setAction("com.htc.DemoFLO.action.SCREEN_ALARM_TIMEOUT");
            demoFlo.sendBroadcast(newIn);
        }
    }

    private static final String TAG = "BatteryStatusEx";
}
