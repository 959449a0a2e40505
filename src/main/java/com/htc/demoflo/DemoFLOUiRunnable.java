/*
 * Starts video playback on the DemoFLOEx reached through the init runnable that posted this step.
 */
package com.htc.demoflo;

class DemoFLOUiRunnable implements Runnable  {
    private final DemoFLOInitRunnable parent;

    DemoFLOUiRunnable(DemoFLOInitRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.demoFlo.goPlayVideo();
    }
}
