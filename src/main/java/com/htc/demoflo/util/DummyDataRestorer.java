/*
 * Fills the device's stores with demo content and resets it. getInstance returns one lazily
 * created instance, which holds one restorer object per content type and reuses it across calls.
 * Each restorer is built with the static appContext, so setAppContext must be called before the
 * first restore. restoreDummyData runs the content types in a fixed order, each in its own try
 * block so one failure does not stop the rest, then records the day in Preferences. resetDummyData
 * clears that record, runs every factory restorer and restores defaults.
 */
package com.htc.demoflo.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.demoflo.DemoFLOEx;
import com.htc.demoflo.restore.BaseRestorer;
import com.htc.demoflo.restore.RestorerFactory;
import com.htc.demoflo.restore.calendar.CalendarRestorer;
import com.htc.demoflo.dummy.DummyContacts;
import com.htc.demoflo.dummymail.DemoMailSeeder;
import com.htc.demoflo.facebook.FacebookFeedInserter;
import com.htc.demoflo.lucy.LucyDataLoader;
import com.htc.demoflo.mealtime.MealTimeInserter;
import com.htc.demoflo.music.DummyMusic;
import com.htc.demoflo.news.DummyNews;
import com.htc.demoflo.photo.PhotoRestorer;
import com.htc.demoflo.video.VideoRestorer;
import com.htc.demoflo.weibo.WeiboRestorer;

/**
 * Restores dummy data in to the user's stores
 */
public class DummyDataRestorer {

    /**
     * True while restoreDummyData runs; a call made while it is true returns at once instead of
     * starting a second restore.
     */
    private volatile static boolean restoring = false;

    private static DummyDataRestorer instance = null;

    /**
     * The only context source: the constructor ignores its argument, and every restorer and
     * package check reads this field.
     */
    private static Context appContext;

    private CalendarRestorer calendarData = null;
    private DemoMailSeeder emailData = null;
    private DummyContacts contactsData = null;
    private DummyNews newsData = null;
    private FacebookFeedInserter facebookData = null;
    private WeiboRestorer weiboData = null;
    private DummyMusic musicData = null;
    private LucyDataLoader lucyData = null;
    private PhotoRestorer photoData = null;
    private VideoRestorer videoData = null;
    private MealTimeInserter mealTimeData = null;
    private final String facebookPluginPackage = "com.facebook.auth.login";

    private Preferences settings;

    private DummyDataRestorer(Context context) {
        settings = Preferences.getInstance();
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. Restorers read appContext
     * when they are first created, not when the instance is.
     */
    public static synchronized DummyDataRestorer getInstance() {
        if (instance == null) {
            instance = new DummyDataRestorer(appContext);
        }

        return instance;
    }

    /**
     * Returns false when appContext is null or the lookup throws, as PackageManager does for a
     * package it does not know.
     */
    private boolean isPackageEnabled(String packageName) {
        boolean isEnabled = false;
        if (appContext != null) {
            PackageManager packageManager = appContext.getPackageManager();
            // Any state other than disabled, including the default, counts as enabled.
            try {

                if (packageManager.getApplicationEnabledSetting(packageName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    isEnabled = true;
                }

            } catch (Exception e) {
                Log.v("DemoFLODebug.DummyDataUtils", packageName + "not exist");
            }
        }

        return isEnabled;
    }

    private boolean isFacebookPluginInstalled() {
        boolean isExist;
        String packageName;
        isExist = false;
        // Scans every element returned for "BlinkFeedStreamPlugin" and reports true if any
        // element's a() equals facebookPluginPackage; the loop keeps going after a match.
        com.htc.lib2.opensense.b.b[] pluginInfos = com.htc.lib2.opensense.b.d.a(appContext, "BlinkFeedStreamPlugin");
        for (int i = 0; i < pluginInfos.length; i++) {
            packageName = pluginInfos[i].a();
            if (!TextUtils.isEmpty(packageName) && facebookPluginPackage.equals(packageName)) {
                isExist = true;
                Log.d("DemoFLODebug.DummyDataUtils", "is Facebook Exist Find social plugin: " + packageName);
            }
        }
        Log.v("DemoFLODebug.DummyDataUtils", "is Facebook Exist result = " + isExist);
        return isExist;
    }

    public void restoreDummyData() {

        if (restoring) {
            Log.i("DemoFLODebug.DummyDataUtils", "Dummy data restore is in process now, do not start another restoring");
            return;
        }
        restoring = true;

        // Restore order: music, photo, video, lucy data, one social feed, news, meal time,
        // calendar, email, then contacts.
        try {
            Log.v("DemoFLODebug.DummyDataUtils", "restore Add music dummy data");
            if (musicData == null) {
                musicData = new DummyMusic(appContext);
            }
            musicData.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.v("DemoFLODebug.DummyDataUtils", "restore Add photo dummy data");
            if (photoData == null) {
                photoData = new PhotoRestorer(appContext);
            }
            photoData.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.v("DemoFLODebug.DummyDataUtils", "restore Add video dummy data");
            if (videoData == null) {
                videoData = new VideoRestorer(appContext);
            }
            videoData.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.v("DemoFLODebug.DummyDataUtils", "restore Add lucy dummy data");
            if (lucyData == null) {
                lucyData = new LucyDataLoader(appContext);
            }
            lucyData.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // At most one social feed is restored: facebookData when the plugin is found, otherwise
        // weiboData when that package is not disabled, otherwise neither.
        if (isFacebookPluginInstalled()) {
            Log.v("DemoFLODebug.DummyDataUtils", "restore Add facebook dummy data");
            try {
                if (facebookData == null) {
                    facebookData = new FacebookFeedInserter(appContext);
                }
                facebookData.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isPackageEnabled("com.htc.sense.weiboplugin")) {
            try {
                Log.v("DemoFLODebug.DummyDataUtils", "restore Add weibo dummy data");
                if (weiboData == null) {
                    weiboData = new WeiboRestorer(appContext);
                }
                weiboData.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Log.v("DemoFLODebug.DummyDataUtils", "restore Add news dummy data");
            if (newsData == null) {
                newsData = new DummyNews(appContext);
            }
            newsData.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.v("DemoFLODebug.DummyDataUtils", "restore Add news dummy data");
            if (mealTimeData == null) {
                mealTimeData = new MealTimeInserter(appContext);
            }
            mealTimeData.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.v("DemoFLODebug.DummyDataUtils", "restore Add calender dummy data");
            if (calendarData == null) {
                calendarData = new CalendarRestorer(appContext);
            }
            calendarData.restoreCalendar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.v("DemoFLODebug.DummyDataUtils", "restore Add email dummy data");
            if (emailData == null) {
                emailData = new DemoMailSeeder(appContext);
            }
            emailData.populate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.v("DemoFLODebug.DummyDataUtils", "restore Add contacts dummy data");
            if (contactsData == null) {
                contactsData = new DummyContacts(appContext);
            }
            contactsData.populate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stores today's DateUtils.getDayKey value, for example y*1000 + 45 on the 45th day of
        // year y. It is written even when single restores failed, because their exceptions are
        // caught above.
        settings.setInt("data_restore_last_time", DateUtils.getDayKey());
        // Cleared only after every step, so any other caller stays blocked for the whole run.
        restoring = false;
        Log.v("DemoFLODebug.DummyDataUtils", "restore Add dummy data finish");
    }

    /**
     * Setting the day key to 0 means the stored value matches no real day key, since those are
     * year*1000 + day.
     */
    public void resetDummyData() {
        //set storage to initial value
        settings.setInt("data_restore_last_time", 0);

        // run the restorer of every restore type
        RestorerFactory.RestoreType[] restoreTypes = RestorerFactory.RestoreType.values();
        if ((restoreTypes != null) && (restoreTypes.length > 0)) {
            for (RestorerFactory.RestoreType restoreType : restoreTypes) {
                // A null restorer from the factory is skipped; a restorer that throws is logged
                // and the others still run.
                BaseRestorer restorer = RestorerFactory.createRestorer(restoreType);
                if (restorer != null) {
                    try {
                        restorer.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after all restorers; desktop_restore_last_time is then reset to 0 as well.
        DemoFLOEx.restoreDefaults(appContext);
        settings.setInt("desktop_restore_last_time", 0);
    }
}
