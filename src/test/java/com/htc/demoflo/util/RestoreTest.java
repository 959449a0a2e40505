/*
 * Runs DummyDataRestorer's restore and reset against Robolectric's content providers, package
 * manager and preferences. Each test lays out archives and plug-in packages first and calls
 * restoreDummyData or resetDummyData directly. It then runs any services those calls started
 * through DemoHost and counts rows with the query helpers below. The restorer keeps shared state:
 * the day keys in the default preferences, and a static restoring flag that makes a second call
 * return early while one runs.
 */
package com.htc.demoflo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.htc.demoflo.TestFiles.zip;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.htc.demoflo.DemoFLOConstants;
import com.htc.demoflo.host.DemoHost;
import com.htc.lib2.opensense.social.SocialContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/** Jobs 10 and 11: the daily demo data restore, and its reset. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    private Application app;
    private File root;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        root = DemoHost.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private int count(Uri uri, String selection, String... args) {
        // An empty argument list passes null selection arguments, for selections with no
        // placeholders.
        try (Cursor cursor = app.getContentResolver().query(uri, null, selection, args.length == 0 ? null : args, null)) {
            return cursor.getCount();
        }
    }

    private String first(Uri uri, String column, String selection, String... args) {
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] { column }, selection, args, null)) {
            // Reads column 0 of the first row, so the query must match at least one row.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }


    private void facebookPlugin() {
        // Registers a service in the Facebook login package with the BlinkFeedStreamPlugin filter;
        // the restore then treats the Facebook plugin as present.
        ComponentName plugin = new ComponentName("com.facebook.auth.login", "com.facebook.auth.login.Plugin");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(plugin);
        shadowOf(app.getPackageManager()).addIntentFilterForService(plugin, new IntentFilter("BlinkFeedStreamPlugin"));
    }

    @Test
    public void restoreFillsEveryStoreOnceADay() throws IOException {
        // The archives list their directory entries before their files, and the restore unpacks
        // them into the root.
        zip(new File(root, "music.zip"), "Music/", "Music/Demo/", "Music/Demo/song.mp3");
        zip(new File(root, "DCIM.zip"), "DCIM/", "DCIM/Demo/", "DCIM/Demo/photo.jpg");
        // A note file under Download/notes, which the restore passes to the lucy helper by its
        // path under the download directory.
        new File(root, "Download/notes").mkdir();
        new File(root, "Download/notes/trip.lucy").createNewFile();
        facebookPlugin();

        DummyDataRestorer.getInstance().restoreDummyData();
        // Runs the services the restore started, so the stores below are filled.
        DemoHost.runServices();

        assertTrue(new File(root, "Music/Demo/song.mp3").isFile());
        assertTrue(new File(root, "DCIM/Demo/photo.jpg").isFile());
        assertEquals(DemoFLOConstants.DOWNLOAD_DIR + "notes/trip.lucy", DemoHost.lucy.items.get(0));
        // With the Facebook plugin present, the restore writes two Facebook posts, two News posts
        // and two meal posts in a single bundle.
        assertEquals(2, count(SocialContract.Stream.CONTENT_URI, "stream_account_type = ?", "com.facebook.auth.login"));
        assertEquals(2, count(SocialContract.Stream.CONTENT_URI, "stream_account_name = ?", "News"));
        assertEquals(2, count(SocialContract.Stream.CONTENT_URI, "stream_bundle_id = ?", "demo_meal_bundle"));
        assertEquals(1, count(SocialContract.StreamBundle.CONTENT_URI, null));
        String cover = first(SocialContract.Stream.CONTENT_URI, "stream_cover_uri_lq_str", "stream_post_id = ?", "demo_news_1");
        // The news cover URI names a file that the restore wrote.
        assertTrue(new File(Uri.parse(cover).getPath()).isFile());
        assertEquals(3, count(CalendarContract.Events.CONTENT_URI, null));
        assertEquals(2, count(Uri.parse("content://com.htc.android.mail/messages"), "account = ?", "demoflo"));
        assertEquals(3, count(ContactsContract.RawContacts.CONTENT_URI, null));
        assertEquals(4, count(ContactsContract.Groups.CONTENT_URI, null));
        assertEquals("Jennifer Singer", first(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"),
                "data1", "mimetype = ?", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
        // Three contacts' photos and the owner's.
        assertEquals(4, count(ContactsContract.Data.CONTENT_URI, "mimetype = ?",
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE));
        assertEquals(3, count(CallLog.Calls.CONTENT_URI, null));
        // Today's day key marks the restore as done.
        assertEquals(DateUtils.getDayKey(), prefs.getInt("data_restore_last_time", 0));

        // A second day's restore replaces the demo rows instead of adding to them.
        DummyDataRestorer.getInstance().restoreDummyData();
        // The counts match those of the first run.
        assertEquals(3, count(ContactsContract.RawContacts.CONTENT_URI, null));
        assertEquals(4, count(ContactsContract.Groups.CONTENT_URI, null));
        assertEquals(2, count(SocialContract.Stream.CONTENT_URI, "stream_account_name = ?", "News"));
        assertEquals(3, count(CalendarContract.Events.CONTENT_URI, null));
    }

    @Test
    public void resetDeletesTheDemoDataAndRestoresTheLauncher() {
        facebookPlugin();
        DummyDataRestorer.getInstance().restoreDummyData();
        // Marks today's launcher restore as done, so the reset can be seen clearing it.
        prefs.edit().putInt("desktop_restore_last_time", DateUtils.getDayKey()).commit();

        // Reset deletes the demo rows in each store, zeroes both day keys and sends one restore
        // broadcast; before the put below, no theme colour call is made.
        DummyDataRestorer.getInstance().resetDummyData();
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI, null));
        assertEquals(0, count(ContactsContract.RawContacts.CONTENT_URI, null));
        assertEquals(0, count(CallLog.Calls.CONTENT_URI, null));
        assertEquals(0, count(Uri.parse("content://com.htc.android.mail/messages"), null));
        assertEquals(0, count(SocialContract.Stream.CONTENT_URI, "stream_account_type = ?", "com.facebook.auth.login"));
        assertEquals(0, count(SocialContract.Stream.CONTENT_URI, "stream_account_name = ?", "News"));
        assertEquals(0, prefs.getInt("data_restore_last_time", -1));
        assertEquals(0, prefs.getInt("desktop_restore_last_time", -1));
        assertEquals(1, DemoHost.sent("com.htc.demoflo.RESTORE_ROSIE").size());
        assertEquals(0, DemoHost.themeColor.calls);

        // A customized phone gets its theme colour back.
        com.htc.a.a.a.put("ThemeSelector", "cmf_theme_color", new String[] { "blue" });
        // After the put, a reset followed by running services records one theme colour call.
        DummyDataRestorer.getInstance().resetDummyData();
        DemoHost.runServices();
        assertEquals(1, DemoHost.themeColor.calls);
    }

    @Test
    public void weiboIsRestoredOnlyWithoutTheFacebookPluginAndWhenItsPluginIsOn() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.htc.sense.weiboplugin";
        // Installs the weibo plug-in package while no Facebook plugin is registered.
        shadowOf(app.getPackageManager()).installPackage(weibo);
        DummyDataRestorer.getInstance().restoreDummyData();
        // Two weibo posts are written, and the poster column of the second reads 2002.
        assertEquals(2, count(SocialContract.Stream.CONTENT_URI, "stream_account_type = ?", "com.htc.sense.weiboplugin"));
        assertEquals("2002", first(SocialContract.Stream.CONTENT_URI, "stream_poster", "stream_post_id = ?", "demo_weibo_2"));

        facebookPlugin();
        // The reset before the second restore removes the earlier weibo rows, so only the Facebook
        // posts remain.
        DummyDataRestorer.getInstance().resetDummyData();
        DummyDataRestorer.getInstance().restoreDummyData();
        assertEquals(0, count(SocialContract.Stream.CONTENT_URI, "stream_account_type = ?", "com.htc.sense.weiboplugin"));
        assertEquals(2, count(SocialContract.Stream.CONTENT_URI, "stream_account_type = ?", "com.facebook.auth.login"));
    }

    @Test
    public void eventsAndNewsTakeLeftOutTagsFromTheItemBeforeContactsDoNotAndEventsMoveByTheirDayOffsets() {
        DummyDataRestorer.getInstance().restoreDummyData();
        // The lunch leaves out its Location, the news story its poster; Maria her work city.
        assertEquals("Room 5", first(CalendarContract.Events.CONTENT_URI, "eventLocation", "title = ?", "Lunch with Alex"));
        assertEquals("Tech Daily", first(SocialContract.Stream.CONTENT_URI, "stream_poster_name_str",
                "stream_post_id = ?", "demo_news_2"));
        // The formatted address equals the street alone, so no city was taken from the contact
        // before.
        assertEquals("200 Lake Road", first(ContactsContract.Data.CONTENT_URI, "data1", "data4 = ?", "200 Lake Road"));
        // Two calls are logged for this number.
        assertEquals(2, count(CallLog.Calls.CONTENT_URI, "number = ?", "+1 555 0101"));

        // Today's date at the listed time, moved back by the day offset.
        assertEquals(today(12, 30) - 86400000L,
                Long.parseLong(first(CalendarContract.Events.CONTENT_URI, "dtstart", "title = ?", "Lunch with Alex")));
        assertEquals(today(18, 0) + 2 * 86400000L,
                Long.parseLong(first(CalendarContract.Events.CONTENT_URI, "dtstart", "title = ?", "Yoga class")));

        // A restore in the evening: feed and call times are hours of the day.
        DemoHost.clock(86400000, 20 * 3600000);
        facebookPlugin();
        DummyDataRestorer.getInstance().restoreDummyData();
        // The first Facebook post and the 180-second call fall at 8:20 and 9:15 of today, earlier
        // than the evening restore.
        assertAt(8, 20, first(SocialContract.Stream.CONTENT_URI, "stream_timestamp", "stream_post_id = ?", "demo_fb_1"));
        assertAt(9, 15, first(CallLog.Calls.CONTENT_URI, "date", "number = ? AND duration = 180", "+1 555 0101"));
    }

    /** The time is in that minute of today, on the phone's clock. */
    private static void assertAt(int hour, int minute, String time) {
        // The difference from the start of that minute; up to 59,999 ms past it is allowed.
        long after = Long.parseLong(time) - today(hour, minute);
        assertTrue(after >= 0 && after < 60000);
    }

    private static long today(int hour, int minute) {
        // Today on the phone's clock in the default time zone, with seconds and milliseconds
        // zeroed.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    @Test
    public void aRestoreAskedForWhileOneRunsReturnsAtOnce() throws InterruptedException {
        Thread first = new Thread(() -> DummyDataRestorer.getInstance().restoreDummyData());
        first.start();
        // Waits until the first thread has set the static restoring flag, so the second call below
        // surely overlaps it.
        DemoHost.waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(DummyDataRestorer.class, "restoring"));
        long start = System.currentTimeMillis();
        DummyDataRestorer.getInstance().restoreDummyData();
        // The overlapping call returns within 500 ms while the first restore is still running.
        assertTrue(System.currentTimeMillis() - start < 500);
        assertTrue(first.isAlive());
        // Joins the thread so that the first restore finishes before the test ends.
        first.join();
    }
}
