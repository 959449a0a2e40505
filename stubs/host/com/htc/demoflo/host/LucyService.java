package com.htc.demoflo.host;

import android.os.IBinder;

import com.htc.lucy.datamodel.LucyDataService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the notes app's data service: it keeps the paths of the inserted items.
 */
public class LucyService extends LucyDataService.Stub {
    public final List<String> items = new ArrayList<>();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int insertItems(List<String> paths) {
        items.addAll(paths);
        return paths.size();
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
