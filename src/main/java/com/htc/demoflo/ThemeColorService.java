/*
 * Started with the apply-theme-color action, it binds to the launcher's theme color service
 * through its own connection object; when that bind fails it clears the wallpaper and stops
 * itself.
 */
package com.htc.demoflo;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.htc.themepicker.service.RemoteThemeColorService;

import java.io.IOException;

public class ThemeColorService extends Service {
    ServiceConnection serviceConnection = null;
    RemoteThemeColorService themeService = null;
    /**
     * The bind is attempted on every call. An existing connection object is reused. If binding
     * fails, the wallpaper is cleared back to the default, the connection is dropped and the
     * service stops.
     */
    private void bindThemeColorService() {

        if (serviceConnection == null) {
            serviceConnection = new ThemeColorServiceConnection(this);
        }

        Intent viewIntent = new Intent();
        viewIntent.setClassName("com.htc.launcher", "com.htc.themepicker.service.ThemeColorService");
        // BIND_AUTO_CREATE lets the system create the target service if it is not running.
        boolean bindResult = bindService(viewIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bindResult) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                wallpaperManager.clear();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serviceConnection = null;
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind to this service; it works only through start
        // commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Other actions and a null intent, as after a restart of a sticky service, do nothing.
        if (intent != null && "com.htc.demoflo.APPLY_THEME_COLOR".equals(intent.getAction())){
            bindThemeColorService();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
