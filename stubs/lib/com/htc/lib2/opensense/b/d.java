package com.htc.lib2.opensense.b;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Stand-in for the feed library's plugin lookup (not to be had here): the installed services that
 * answer the action type, as the PackageManager finds them.
 */
public class d {
    public static b[] a(Context context, String type) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(type), 0);
        b[] plugins = new b[services.size()];
        for (int i = 0; i < plugins.length; i++) {
            plugins[i] = new b(services.get(i).serviceInfo.packageName);
        }
        return plugins;
    }
}
