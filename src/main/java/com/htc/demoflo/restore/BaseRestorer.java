/*
 * Base for restore tasks: keeps the context with its ContentResolver and Resources for subclasses,
 * which do their work in run.
 */
package com.htc.demoflo.restore;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

import com.htc.demoflo.util.LogUtils;

public abstract class BaseRestorer {
    protected Context context;
    protected ContentResolver contentResolver;
    protected Resources resources;

    public BaseRestorer(Context context) {
        // With a null context all three fields stay null and only a warning is logged.
        if (context != null) {
            this.context = context;
            this.contentResolver = context.getContentResolver();
            this.resources = context.getResources();
        } else {
            LogUtils.warn("DummyRestore", "[DummyRestore] context is null");
        }
    }

    public abstract void run();
}
