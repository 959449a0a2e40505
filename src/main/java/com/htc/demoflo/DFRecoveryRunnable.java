/*
 * Restores the dummy data on whatever thread runs it, then sends a force-refresh broadcast through
 * DFReceiver's static application context. Any exception from the restore or the broadcast is
 * logged as a warning and not rethrown.
 */
package com.htc.demoflo;

import android.content.Intent;

import com.htc.demoflo.util.DummyDataRestorer;
import com.htc.demoflo.util.LogUtils;

class DFRecoveryRunnable implements Runnable {
    final DFReceiver receiver;

    DFRecoveryRunnable(DFReceiver _receiver) {
        this.receiver = _receiver;
    }

    public void run() {
        try {
            LogUtils.debug(TAG, "[recoveryRunnable.run] Restore Runnable Start!!+++++");
            DummyDataRestorer.getInstance().restoreDummyData();
            LogUtils.debug(TAG, "[recoveryRunnable.run] Restore From Runnable Finished-----");

            Intent i = new Intent(
                "com.htc.feed.action.FORCE_REFRESH"
            );
            // The broadcast goes out only after the restore returns, and it is skipped when the
            // restore throws.
            DFReceiver.appContext.sendBroadcast(i);
        } catch (Exception ex) {
            LogUtils.warn(TAG, "[recoveryRunnable.run] Exception:" + ex.getMessage());
        }
    }

    private static final String TAG = "DFReceiver";
}
