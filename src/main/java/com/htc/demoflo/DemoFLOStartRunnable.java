/*
 * Runs dummy-data recovery and then applies settings on DemoFLOEx, in that order, on whichever
 * thread executes it, and logs entry and exit.
 */
package com.htc.demoflo;

import com.htc.demoflo.util.LogUtils;

/**
 * The runnable of onStart function
 *
 */

class DemoFLOStartRunnable implements Runnable {
    private final DemoFLOEx demoFlo;

    DemoFLOStartRunnable(DemoFLOEx demoFlo) {
        this.demoFlo = demoFlo;
    }

    @Override
    public void run() {
        LogUtils.info(TAG, "[onStart-T]run++");

        demoFlo.runDummyRecovery();
        // Settings are applied only after the recovery call returns.
        demoFlo.applySettings();

        LogUtils.info(TAG, "[onStart-T]run--");
    }

    private static final String TAG = "DemoFLOEx";
}
