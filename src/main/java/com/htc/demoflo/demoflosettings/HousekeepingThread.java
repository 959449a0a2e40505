/*
 * Applies the full brightness level of 255 on a separate thread, started each time the settings
 * screen is created.
 */
package com.htc.demoflo.demoflosettings;

import com.htc.demoflo.util.ToolHelper;

class HousekeepingThread extends Thread {
    final DemoFLOSettingsAct activity;
    HousekeepingThread(DemoFLOSettingsAct act){
        super();
        this.activity = act;
    }
    @Override
    public void run()
    {
        ToolHelper.setBrightness(activity, 255);
    }
}
