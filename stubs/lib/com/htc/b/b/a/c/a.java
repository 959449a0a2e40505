package com.htc.b.b.a.c;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Stand-in for the launcher library's quick-tip switch (not to be had here). It keeps the value
 * as the system setting "show_quick_tip", 1 for on and 0 for off.
 */
public class a {
    public static void a(ContentResolver resolver, boolean show) {
        Settings.System.putInt(resolver, "show_quick_tip", show ? 1 : 0);
    }
}
