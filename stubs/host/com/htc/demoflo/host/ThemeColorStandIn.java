package com.htc.demoflo.host;

import android.os.IBinder;

import com.htc.themepicker.service.RemoteThemeColorService;

/**
 * Stand-in for the launcher's theme colour service: it counts the isColorEnabled calls and
 * answers that the theme colour is on.
 */
public class ThemeColorStandIn extends RemoteThemeColorService.Stub {
    public int calls;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean isColorEnabled() {
        calls++;
        return true;
    }
}
