/*
 * Restores the demo dummy data and then asks the activity to restore launcher defaults, in that
 * order, when posted from the run-housekeeping confirmation. Any exception from either step is
 * logged and swallowed, so a failed restore skips the launcher restart without ending the
 * handler's thread.
 */
package com.htc.demoflo.demoflosettings;

import com.htc.demoflo.util.DummyDataRestorer;
import com.htc.demoflo.util.LogUtils;

class RecoveryRunnable implements Runnable {

    final DemoFLOSettingsAct activity;
    
    RecoveryRunnable(DemoFLOSettingsAct act){
        this.activity = act;
    }
    
    @Override
    public void run()
    {
        try
        {
            LogUtils.debug("DemoFLOSettingsAct", "[recoveryRunnable] Restore Runnable Start!!");
            DummyDataRestorer.getInstance().restoreDummyData();
            LogUtils.debug("DemoFLOSettingsAct", "[recoveryRunnable] Restore From Runnable Finished");
            
            activity.restartLauncher();
        }
        catch (Exception e)
        {
            LogUtils.warn("DemoFLOSettingsAct", "[recoveryRunnable] exception: " + e.getMessage());
        }
    }
}
