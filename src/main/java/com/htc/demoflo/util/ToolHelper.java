/*
 * Static helpers for an Android app: start activities through one wrapper that logs and swallows
 * launch failures, send the user to the home screen, open the demo activity, force manual screen
 * brightness, and check for installed packages and bundled assets. The methods share no state, and
 * each one uses the Context its caller passes in.
 */
package com.htc.demoflo.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.htc.demoflo.DemoFLOEx;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ToolHelper {
	
	public ToolHelper() {
		
	}
	
	/**
	 * Starts the home activity in a new task through startSafeIntent, then finishes the caller if
	 * bFinishSelf is true. Because startSafeIntent swallows launch errors, the caller is finished
	 * even when the home launch fails.
	 */
	public static void returnToHome(Activity activity, boolean bFinishSelf) {
		LogUtils.info("ToolHelper", "[returnToHome] bFinishSelf=" + bFinishSelf);

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		ToolHelper.startSafeIntent(activity, intent);
		
		if (bFinishSelf) {
			activity.finish();
		}
	}
	
	public static void openDemoFLO(Context context) {
		Intent siIntent = new Intent();
	    siIntent.setClass(context, DemoFLOEx.class);
	    startSafeIntent(context, siIntent);
	}
	
    /**
     * The level is stored exactly as given, with no range check. A null context only logs a
     * warning and returns.
     */
    public static void setBrightness(Context context, int brightness) {
    	if (context == null) {
    		LogUtils.warn("ToolHelper", "[setBrightness] Context is null");
    		return;
    	}
    	else {
    		LogUtils.info("ToolHelper", "[setBrightness] The setting brightness=[" + brightness + "]");
    	}
    	
        ContentResolver contentResolver = context.getContentResolver();
        //Set to manual mode (same as auto mode off)
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
    
    /**
     * Any exception from startActivity, such as no matching activity, is caught and logged here,
     * so callers never see a launch failure.
     */
    public static void startSafeIntent(Context ctx, Intent svcIntent) {
        try {
            ctx.startActivity(svcIntent);
        } catch (Exception ex) {
        	LogUtils.info("ToolHelper", "[startSafeIntent] start intent error...");
        	LogUtils.info("ToolHelper", "[startSafeIntent] exception: " + ex.getMessage());
        }
    }
    
    /**
     * The package info is fetched only to see whether the lookup throws NameNotFoundException. The
     * info and its metadata are then discarded.
     */
    public static boolean isPackageExisted(Context context, String packageName) {
		boolean bIsInstalled;
		PackageManager packageManager = context.getPackageManager();
		
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			LogUtils.info("ToolHelper", "[isPackageExisted] Package(" + packageName + ") was installed!");
			bIsInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.info("ToolHelper", "[isPackageExisted] Package(" + packageName + ") is not installed!");
			bIsInstalled = false;
		}
		return bIsInstalled;
	}

	/**
	 * Opens the asset and closes it at once. An IOException from either the open or the close
	 * gives false. FileNotFoundException must be caught first because it is a subclass of
	 * IOException.
	 */
	public static boolean assetExists(Context context, String fileName) {
	    boolean exists = true;
	    InputStream istr = null;
	    try
	    {
	        istr = context.getAssets().open(fileName);    
	        istr.close();
	    }
	    catch(FileNotFoundException e)
	    {
	        exists = false;
	        LogUtils.info("ToolHelper", "[assetExists] FileNotFoundException: " + e.toString());
	    }
	    catch(IOException e)
	    {
	        exists = false;
	        LogUtils.info("ToolHelper", "[assetExists] IOException: " + e.toString());
	    }
	       
	    return exists;
	}

}
