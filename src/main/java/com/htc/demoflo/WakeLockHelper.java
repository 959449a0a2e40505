/*
 * Creates a new full wake lock that turns the screen on when acquired and holds it for three
 * seconds. Each call replaces the static field with a fresh lock.
 */
package com.htc.demoflo;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {
    public static void acquireWakeLock(Context _context) {
        // Locking on the interned TAG literal serialises callers of this method, and it also
        // shares the lock with any other code that synchronises on the same literal.
        synchronized (TAG) {
            PowerManager pm = (PowerManager)_context.getSystemService(
                Context.POWER_SERVICE
            );
            WakeLockHelper.wakeLock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.FULL_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE,
                "DemoFLO_3"
            );
            // The timeout releases the lock after 3000 ms without an explicit release.
            // ON_AFTER_RELEASE then resets the user-activity timer, so the screen stays on a while
            // longer.
            WakeLockHelper.wakeLock.acquire(3000);
        }
    }

    private static PowerManager.WakeLock wakeLock;
    private static final String TAG = "DFWakeLock";
}
