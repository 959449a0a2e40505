/*
 * Hands the absolute paths of files found under DemoFLOConstants.DOWNLOAD_DIR to a bound
 * LucyDataService. restore() only starts a bind. The work happens when LucyServiceConnection
 * reports the connection and calls cleanLucyData and then addLucyData, and addLucyData unbinds at
 * the end. The service handle is a static field shared with that connection class.
 */
package com.htc.demoflo.lucy;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.htc.demoflo.DemoFLOConstants;
import com.htc.demoflo.restore.BaseRestorer;
import com.htc.demoflo.util.LogUtils;
import com.htc.lucy.datamodel.LucyDataService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LucyDataLoader extends BaseRestorer {
    /**
     * Set by LucyServiceConnection and cleared on unbind. It is static, so all instances share one
     * handle.
     */
    protected static LucyDataService lucyService;
    private List<String> lucyLists = null;
    /**
     * Non-null while a bind is pending or active, which keeps a second bind from starting.
     */
    protected ServiceConnection sc;
    private Context mContext;

    public LucyDataLoader(Context context) {
        super(context);
        mContext = context;
    }

    private void bindLucyService(String action) {
        LogUtils.debug("DummyLucy", "[bindLucyDataService] action = " + action);
        // An existing connection means a bind is already under way, so the call does nothing.
        if (sc == null) {
            sc = new LucyServiceConnection(this);
            Intent intent = new Intent(action);
            intent.setPackage("com.htc.lucy");
            // When the bind is refused, sc goes back to null so a later restore can try again.
            if (!mContext.bindService(intent, sc, Context.BIND_AUTO_CREATE)) {
                sc = null;
            }
        }
    }
    
    
    /**
     * Recurses into subdirectories and records each match under its own path. Any name containing
     * ".lucy" matches. Requires lucyLists to exist.
     */
    private void collectLucyFiles(String path) {
        File directory = new File(path);
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String fileName = file.getName();
                        if (fileName.contains(".lucy")) {
                            lucyLists.add(file.getAbsolutePath());
                        }
                    } else {
                        // Every entry that is not a file is passed back in; the isDirectory check
                        // ends the recursion for anything that is not a directory.
                        collectLucyFiles(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    private void unbindLucyService() {
        LogUtils.debug("DummyLucy", "[unbindLucyDataService]");
        if (sc != null) {
            mContext.unbindService(sc);
            sc = null;
            lucyService = null;
        } else {
            LogUtils.warn("DummyLucy", "[unbindLucyDataService] mServiceConnection: " + sc);
        }
    }

    /**
     * Only logs the service's isReady result. A RemoteException is printed, and addLucyData still
     * runs afterwards.
     */
    final void cleanLucyData() {
        try {
            if (lucyService != null) {
                LogUtils.debug("DummyLucy", "[cleanLucyData] finish result = " + lucyService.isReady());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh list each call. The binding is let go whether or not the add succeeds.
     */
    final void addLucyData() {
        lucyLists = new ArrayList<>();
        collectLucyFiles(DemoFLOConstants.DOWNLOAD_DIR);
        try {
            LogUtils.verbose("DummyLucy", "[addLucyData] add lucy dummy data = " + lucyLists);
            // Called with the whole list, which is empty when no file matches.
            lucyService.insertItems(lucyLists);
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            unbindLucyService();
        }
    }

    @Override
    public void run() {
        // Nothing is deleted here; the method only logs.
        LogUtils.verbose("DummyLucy", "[delete] DummyLucy delete()");
    }

    public void restore() {
        LogUtils.verbose("DummyLucy", "[restore] DummyLucy restore()");
        bindLucyService("com.htc.lucy.action.DATA_RESET");
    }
}
