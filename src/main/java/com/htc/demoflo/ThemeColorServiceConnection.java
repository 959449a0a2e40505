/*
 * One-shot connection to the remote theme color service. On connect it stores the interface in the
 * service's field, makes a single isColorEnabled call and discards the result. It then unbinds and
 * stops the hosting service, and a disconnect does nothing.
 */
package com.htc.demoflo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.htc.demoflo.util.LogUtils;
import com.htc.themepicker.service.RemoteThemeColorService;

class ThemeColorServiceConnection implements ServiceConnection {
    private final ThemeColorService service;

    ThemeColorServiceConnection(ThemeColorService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        this.service.themeService = RemoteThemeColorService.Stub.asInterface(binder);

        if (this.service.themeService != null) {
            try {
                // The returned value is not used. Remote failures print a stack trace, and an
                // IllegalArgumentException is also logged.
                this.service.themeService.isColorEnabled();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                LogUtils.error(TAG, e.toString());
                e.printStackTrace();
            }
        } else {
            LogUtils.info(TAG, "fail to get mRemoteThemeColorService");
        }

        // This runs whether the call succeeded, failed or was skipped for a null interface. It
        // unbinds the connection held in the service's field and then stops the service.
        this.service.unbindService(this.service.serviceConnection);
        this.service.stopSelf();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }

    private static final String TAG = "ThemeColorService";
}
