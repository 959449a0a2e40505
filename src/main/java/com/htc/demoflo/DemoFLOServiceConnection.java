/*
 * Service connection tied to a DemoFLOEx. Both of its callbacks are empty, so connecting or
 * disconnecting is neither recorded nor acted on.
 */
package com.htc.demoflo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class DemoFLOServiceConnection implements ServiceConnection {
    final DemoFLOEx demoFlo;

    DemoFLOServiceConnection(DemoFLOEx demoFlo) {
        this.demoFlo = demoFlo;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
