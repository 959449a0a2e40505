/*
 * Wraps the dummy-data reset from the clear-data confirmation so it can be posted to the recovery
 * handler and run on that handler's thread.
 */
package com.htc.demoflo.demoflosettings;

import com.htc.demoflo.util.DummyDataRestorer;
import com.htc.demoflo.util.LogUtils;

class HousekeepingRunnable implements Runnable{
    
    final DemoFLOSettingsAct activity;
    final DummyDataRestorer housekeeper;

    HousekeepingRunnable(DemoFLOSettingsAct act,final DummyDataRestorer housekeeper){
        this.activity = act;
        this.housekeeper = housekeeper;
    }
    
    @Override
    public void run() {
        LogUtils.info("DemoFLOSettingsAct", "[onClick] in handler");
        housekeeper.resetDummyData();
    }
}
