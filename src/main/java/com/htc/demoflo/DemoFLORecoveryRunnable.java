/*
 * Restores dummy data only when housekeeping is on and no restart trigger is set, and skips it
 * when the stored restore-time preference reports itself current. Before restoring, it records the
 * current language and country in DemoFLOEx's static fields if they differ from the stored ones.
 * Any exception is logged, and the elapsed uptime is logged at the end.
 */
package com.htc.demoflo;

import android.os.SystemClock;
import android.text.TextUtils;

import com.htc.demoflo.util.DummyDataRestorer;
import com.htc.demoflo.util.LocaleHelper;
import com.htc.demoflo.util.LogUtils;

class DemoFLORecoveryRunnable implements Runnable {
    final DemoFLOEx demoFlo;

    DemoFLORecoveryRunnable(DemoFLOEx demoFlo) {
        this.demoFlo = demoFlo;
    }

    public void run() {
        // Uptime is unaffected by changes to the wall clock, so the logged duration is the real
        // time spent.
        long startTime = SystemClock.uptimeMillis();
        LogUtils.info(
            TAG,
            "[recoveryRunnable.run] (mHouseKeepingOn, m_bOnresult) = ("
            + DemoFLOEx.mHouseKeepingOn
            + ", " + demoFlo.mRestartTrigger + ")"
        );
        // When either condition fails, nothing is restored and only the timing is logged.
        if (DemoFLOEx.mHouseKeepingOn && !demoFlo.mRestartTrigger) {
            if (DemoFLOEx.mPreference.isValueCurrent("data_restore_last_time")) {
                LogUtils.info(TAG, "[recoveryRunnable.run] Dummy data was already restored today, should not restore it now.");
                // This early return also skips the timing log at the end.
                return;
            }

            try {
                LogUtils.info(TAG, "[recoveryRunnable.run] Restore Runnable Start!!");
                String language = LocaleHelper.getLanguage();
                String country = LocaleHelper.getCountry();
                // TextUtils.equals treats two nulls as equal. A locale change only updates the
                // stored values, and the restore below runs in both branches.
                if (TextUtils.equals(language, DemoFLOEx.sLastLanguage)
                    && TextUtils.equals(country, DemoFLOEx.sLastCountry))
                {
                    LogUtils.info(TAG, "[recoveryRunnable.run] same lang/ country");
                } else {
                    DemoFLOEx.sLastLanguage = language;
                    DemoFLOEx.sLastCountry = country;
                    LogUtils.info(TAG, "[recoveryRunnable.run] different lang/ country");
                }
                DummyDataRestorer.getInstance().restoreDummyData();
                LogUtils.info(TAG, "[recoveryRunnable.run] Restore From Runnable Finished");
            } catch (Exception e) {
                // The exception is logged at info level, and the timing log still runs.
                LogUtils.info(TAG, "[recoveryRunnable.run] exception:" + e);
            }
        }
        long endTime = SystemClock.uptimeMillis();
        LogUtils.info(TAG, "[recoveryRunnable.run] restore time: " + (endTime - startTime));
    }

    private static final String TAG = "DemoFLOEx";
}
