/*
 * Turns battery-changed broadcasts into a whole percentage and updates the battery state that
 * BatteryStatusEx keeps in static fields, calling back into the BatteryStatusEx instance it was
 * built with. Only a percentage that differs from the last one seen has any effect. At or below
 * the low threshold it clears the power-ready flag and runs the low-battery handler each time. At
 * or above the OK threshold it sets the flag and runs the OK handler only when the flag was false
 * before.
 */
package com.htc.demoflo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.htc.demoflo.util.LogUtils;

class BatteryChangedReceiver extends BroadcastReceiver {
    final BatteryStatusEx batteryStatus;

    BatteryChangedReceiver(BatteryStatusEx _batteryStatus) {
        this.batteryStatus = _batteryStatus;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        String sAction = i.getAction();

        if (Intent.ACTION_BATTERY_CHANGED.equals(sAction)) {
            int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
            // Integer division truncates, so level 45 with scale 200 gives 22, and level 45 with
            // scale 100 gives 45.
            int battery_pct = (level * 100) / scale;
            LogUtils.info(
                TAG,
                "[onReceive] battery_pct=[" + battery_pct
                    + "] last battery pct=[" + BatteryStatusEx.lastBatteryPercent
                    + "] power ready=[" + BatteryStatusEx.powerReady + "]"
            );
            // Repeat broadcasts with the same percentage do nothing. With the default thresholds
            // of 20 and 50, a value from 21 to 49 only stores the percentage and sets
            // batteryChanged, leaving powerReady as it was.
            if (BatteryStatusEx.lastBatteryPercent != battery_pct) {
                BatteryStatusEx.lastBatteryPercent = battery_pct;
                BatteryStatusEx.batteryChanged = true;

                if (BatteryStatusEx.lastBatteryPercent <= BatteryStatusEx.lowThreshold) {
                    BatteryStatusEx.powerReady = false;
                    batteryStatus.doBatteryLow();
                }

                if (BatteryStatusEx.lastBatteryPercent >= BatteryStatusEx.okThreshold) {
                    if (!BatteryStatusEx.powerReady) {
                        batteryStatus.doBatteryOK();
                    }
                    BatteryStatusEx.powerReady = true;
                }
            }
        }
    }

    private static final String TAG = "BatteryStatusEx";
}
