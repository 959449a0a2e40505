/*
 * Passes the bind callbacks to LucyDataLoader. On connect it stores the service interface in the
 * loader's static field, then runs the clean and add steps in that order. Disconnect only logs.
 */
package com.htc.demoflo.lucy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.htc.demoflo.util.LogUtils;
import com.htc.lucy.datamodel.LucyDataService;

class LucyServiceConnection implements ServiceConnection {
    final LucyDataLoader owner;

    LucyServiceConnection(LucyDataLoader parent) {
        this.owner = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LogUtils.verbose("DummyLucy", "[bindLucyDataService] onServiceConnected(" + name + ", " + service + ")");
        LucyDataLoader.lucyService = LucyDataService.Stub.asInterface(service);
        LogUtils.debug("DummyLucy", "[bindLucyDataService] mILucyDataService = " + LucyDataLoader.lucyService);
        // Order matters: addLucyData unbinds and clears the handle, so it has to come last.
        this.owner.cleanLucyData();
        this.owner.addLucyData();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtils.debug("DummyLucy", "[bindLucyDataService] onServiceDisconnected(" + name + ")");
    }
}
