package com.htc.demoflo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import dalvik.system.CloseGuard;

import com.htc.demoflo.BatteryStatusEx;
import com.htc.demoflo.DemoFLOConstants;
import com.htc.demoflo.DemoFLOEx;
import com.htc.demoflo.MusicService;
import com.htc.demoflo.PermissionActivity;
import com.htc.demoflo.WebViewMediaController;
import com.htc.demoflo.lucy.LucyDataLoader;
import com.htc.demoflo.schedule.ScheduleService;
import com.htc.demoflo.util.DummyDataRestorer;
import com.htc.demoflo.util.Preferences;
import com.htc.lib2.opensense.internal.AuthorityProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android plays on a phone, for the start example and the tests: mounted
 * storage, the stores and the other apps' services the app talks to, the surfaces, the user's
 * answer to the permission request, and the services the app starts.
 */
public final class DemoHost {
    /** The other apps' stand-ins, bound by the intents the app uses. */
    public static PlaybackService music;
    public static LucyService lucy;
    public static ThemeColorStandIn themeColor;

    /** The media players the app made, newest last. */
    public static final List<MediaPlayer> players = new ArrayList<>();

    /** Intents the app started or bound other apps' services with, in order. */
    public static final List<Intent> otherAppServices = new ArrayList<>();

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    private static final TimeZone ZONE = TimeZone.getDefault();

    private DemoHost() {
    }

    /**
     * A new app process on a phone with mounted, empty storage (with a Download folder), the
     * stores and the other apps' services. Returns the storage root.
     */
    public static File setUp() {
        // The last run's services stop with it (the zip watcher's timer would run on).
        for (ServiceController<? extends Service> service : running.values()) {
            try {
                service.destroy();
            } catch (RuntimeException e) {
                // its context is gone already
            }
        }
        running.clear();
        TimeZone.setDefault(ZONE);
        newProcess();
        // The app and the stores leave clients and databases open; no leak reports.
        CloseGuard.setEnabled(false);
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(DemoFLOConstants.SDCARD_ROOT);
        deleteTree(root);
        new File(root, "Download").mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        for (String authority : new String[] { ContactsContract.AUTHORITY, CallLog.AUTHORITY,
                CalendarContract.AUTHORITY, "com.htc.android.mail", AuthorityProvider.getSocialAuthority() }) {
            StoreProvider.register(authority);
        }
        StoreProvider.register(MediaStore.AUTHORITY).columns("external/audio/media", MediaStore.MediaColumns.DATA);

        ShadowApplication host = shadowOf(app);
        // A bound service answers at once, as the app's worker threads see it.
        host.setBindServiceCallsOnServiceConnectedDirectly(true);
        music = new PlaybackService();
        Intent playback = new Intent().setClassName("com.htc.music", "com.htc.music.MediaPlaybackService")
                .setPackage("com.htc.music");
        host.setComponentNameAndServiceForBindServiceForIntent(playback, playback.getComponent(), music);
        lucy = new LucyService();
        host.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.htc.lucy.action.DATA_RESET").setPackage("com.htc.lucy"),
                new ComponentName("com.htc.lucy", "com.htc.lucy.DataService"), lucy);
        themeColor = new ThemeColorStandIn();
        Intent theme = new Intent().setClassName("com.htc.launcher", "com.htc.themepicker.service.ThemeColorService");
        host.setComponentNameAndServiceForBindServiceForIntent(theme, theme.getComponent(), themeColor);

        // The phone's battery is full.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));

        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        otherAppServices.clear();
        return root;
    }

    /** Each start on a phone is a new process, so the app's static state starts over. */
    private static void newProcess() {
        set(Preferences.class, "instance", null);
        set(DummyDataRestorer.class, "instance", null);
        set(DemoFLOEx.class, "sHandlerBackground", null);
        set(DemoFLOEx.class, "mbPlaying", false);
        set(DemoFLOEx.class, "mScreenOff", false);
        set(BatteryStatusEx.class, "batteryChanged", false);
        set(BatteryStatusEx.class, "powerReady", true);
        set(MusicService.class, "playbackService", null);
        set(MusicService.class, "audioManager", null);
        set(LucyDataLoader.class, "lucyService", null);
        set(WebViewMediaController.class, "volumeRaised", false);
        // and a phone that is not customized.
        ReflectionHelpers.<Map<?, ?>>getStaticField(com.htc.a.a.a.class, "stored").clear();
        ShadowMediaPlayer.resetStaticState();
    }

    private static void set(Class<?> owner, String name, Object value) {
        ReflectionHelpers.setStaticField(owner, name, value);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * The phone's clock moves forward to the next time that is atMs into a period (a minute, a
     * day): a time zone that much further off, until the next setUp.
     */
    public static void clock(int periodMs, int atMs) {
        long now = System.currentTimeMillis();
        int offset = TimeZone.getDefault().getOffset(now);
        offset += Math.floorMod(atMs - (now + offset), periodMs);
        TimeZone.setDefault(new SimpleTimeZone(offset, "clock"));
    }

    /** The media player plays the file for durationMs, as a decoder would. */
    public static void playable(File video, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** The decoder reports the video's size, as it does once it has read the file. */
    public static void videoSize(MediaPlayer player, int width, int height) {
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", height);
        MediaPlayer.OnVideoSizeChangedListener listener =
                ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        if (listener != null) {
            listener.onVideoSizeChanged(player, width, height);
        }
    }

    /**
     * The launcher opens PermissionActivity, the user allows what it asks for, and its intent
     * opens the demo screen, which Android binds to ScheduleService and gives its surfaces.
     */
    public static ActivityController<DemoFLOEx> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent schedule = new Intent(app, ScheduleService.class).setPackage(app.getPackageName());
        ServiceController<ScheduleService> scheduleService = Robolectric.buildService(ScheduleService.class, schedule)
                .create();
        running.put(ScheduleService.class.getName(), scheduleService);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(schedule, schedule.getComponent(),
                scheduleService.get().onBind(schedule));

        Activity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        Intent demo = nextActivity(DemoFLOEx.class);
        ActivityController<DemoFLOEx> controller = Robolectric.buildActivity(DemoFLOEx.class, demo).setup();
        createSurfaces(controller.get().getWindow().getDecorView());
        idle();
        return controller;
    }

    /** The next activity the app started of that class, passing over the others. */
    public static Intent nextActivity(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The display gives each surface view of the tree its surface. */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(
                    shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app's own services the app asked for, running an IntentService's work on this
     * thread, and records the intents to other apps' services. (Robolectric lists bound services
     * with the started ones; a bound service of the app's own is already running.)
     */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, PackageManager.MATCH_ALL);
            if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                otherAppServices.add(intent);
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                if (IntentService.class.isAssignableFrom(type)) {
                    ServiceController<? extends Service> worker = Robolectric.buildService(type, intent).create();
                    Method work = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    work.setAccessible(true);
                    work.invoke(worker.get(), intent);
                    worker.destroy();
                } else {
                    ServiceController<? extends Service> service = running.get(type.getName());
                    if (service == null) {
                        service = Robolectric.buildService(type, intent).create();
                        running.put(type.getName(), service);
                    }
                    service.withIntent(intent).startCommand(0, 1);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /** The intents to other apps' services so far with this action. */
    public static List<Intent> sent(String action) {
        runServices();
        List<Intent> found = new ArrayList<>();
        for (Intent intent : otherAppServices) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** Waits for work on the app's own threads, running the main thread meanwhile. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
