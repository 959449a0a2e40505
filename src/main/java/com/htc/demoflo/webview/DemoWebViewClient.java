/*
 * Turns a demo WebView's page loads and link clicks into app launches. onPageStarted marks the
 * page as loading and shows a progress dialog, and onPageFinished dismisses it and hides the
 * system UI only if no link click changed loadState in between. shouldOverrideUrlLoading reads the
 * clicked URL's port: 999 returns home, and any other port N picks entry N-1 of the linkUris array
 * passed to the constructor. launchLink parses that entry as an intent URI and sends it down one
 * branch chosen by the target component: photo viewer, camera, home, music or video, package
 * installer, or a plain activity start.
 */
package com.htc.demoflo.webview;

import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.htc.demoflo.DemoFLOConstants;
import com.htc.demoflo.DemoFLOEx;
import com.htc.demoflo.WebViewMediaController;
import com.htc.demoflo.util.FileHelper;
import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.StorageHelper;
import com.htc.demoflo.util.ToolHelper;

import java.io.File;
import java.util.List;

public class DemoWebViewClient extends WebViewClient {
    private static final String LOG_TAG = "DemoWebViewClient";

    /**
     * Component strings are matched by substring in matchesComponent. A link to any of these four
     * photo viewers opens the demo image, or a camera app if the image is absent.
     */
    private final String albumEnhancerComponent = "com.htc.album/com.htc.photoenhancer.PhotoEnhancer";
    private final String photoEnhancerComponent = "com.htc.photoenhancer/com.htc.photoenhancer.PhotoEnhancer";
    private final String albumGpViewerComponent = "com.htc.albumgp/com.htc.album.addons.ActivityImageViewer";
    private final String googlePhotosComponent = "com.google.android.apps.photos/com.google.android.apps.photos.pager.HostPhotoPagerActivity";
    /**
     * Intent URIs used only when a photo-viewer link finds no demo image; the camera2 one is tried
     * first.
     */
    private final String cameraIntentUri = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;package=com.htc.camera;end";
    private final String camera2IntentUri = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;package=com.htc.camera2;end";

    /**
     * Built from DemoFLOConstants.SDCARD_ROOT; the photo-viewer links open this file only if
     * StorageHelper reports that it exists.
     */
    private final String demoImagePath = DemoFLOConstants.SDCARD_ROOT + File.separatorChar + "DCIM/demo_duo_camera.jpg";

    /**
     * A link to this component goes to the launcher's home screen unless both in-call demo
     * packages are installed.
     */
    private final String motionLaunchComponent = "com.htc.demoflo/com.htc.demoflo.MotionLaunchMain";

    /**
     * When this package is installed, music links play Sound.3gp in its ViewVideo activity instead
     * of starting the music app.
     */
    private final String videoPackage = "com.htc.video";
    private final String videoViewComponent = "com.htc.video.ViewVideo";
    private final String musicPackage = "com.htc.music";
    private final String googleMusicPackage = "com.google.android.music";

    private DemoFLOEx activity;
    private ProgressDialog progressDialog;
    /**
     * Holds STATE_LOADING after onPageStarted and STATE_LINK_CLICKED after a link click;
     * finishLoading acts only in the loading state.
     */
    private int loadState;
    /**
     * Zero-based intent URIs, while link ports are one-based. launchLink writes remapped camera
     * URIs back into this array, so a remap persists for later clicks.
     */
    private String[] linkUris;
    private final int STATE_LOADING = 1;
    private final int STATE_LINK_CLICKED = 2;

    /**
     * Leaves activity and linkUris null; shouldOverrideUrlLoading then logs clicks instead of
     * launching them, and only the 999 path checks for a null activity.
     */
    public DemoWebViewClient() {
        super();
    }

    public DemoWebViewClient(DemoFLOEx activity, String[] linkUris) {
        super();

        this.activity = activity;
        this.linkUris = linkUris;
    }

    /**
     * Returns the MediaStore row id for a file path, or -1. It first inserts a row whose DATA is
     * the path and takes the id from the returned URI. If there is no provider client or the
     * insert yields no URI, it queries for an existing row instead. A RemoteException is printed
     * and leaves the result at -1.
     */
    private long resolveMediaId(String fileName, Uri contentUri) {
        long mediaId = -1;
        Uri uri = null;
        Cursor cur = null;
        ContentResolver cr = activity.getContentResolver();
        String[] selectionArgs = { fileName };

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, fileName);

        // The unstable client and the lookup's cursor are released in finally, whatever happens.
        ContentProviderClient provider = cr.acquireUnstableContentProviderClient(contentUri);

        try {
           if (provider != null) {
              uri = provider.insert(contentUri, values);
           }

           if (uri != null) {
              // The id is the last path segment. For example, ".../video/media/42" gives 42. A
              // non-numeric segment throws NumberFormatException out of this method.
              mediaId = Long.parseLong(uri.toString().substring(
                      uri.toString().lastIndexOf("/") + 1));
           } else {
              String[] projection = {
                    MediaStore.Video.Media._ID
               };
              // The path is bound as a LIKE pattern, so any % or _ characters in it act as
              // wildcards, and only the first matching row is used.
              String selection = MediaStore.Video.Media.DATA + " LIKE ?";

              cur = cr.query(contentUri, projection, selection, selectionArgs, null);
              if (cur != null && cur.moveToFirst()) {
                 mediaId = cur.getLong(cur.getColumnIndex(projection[0]));
              }
           }
        } catch (RemoteException e){
           e.printStackTrace();
        } finally {
           if (cur != null) {
              cur.close();
           }
           if (provider != null) {
              provider.release();
           }
        }

        LogUtils.info(LOG_TAG, "Video ID is " + mediaId);
        return mediaId;
    }

    private void showProgressDialog() {
        // A dialog is shown only if none is up, so repeated onPageStarted calls during redirects
        // do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // First parameter is title, "" means the title will not be shown.
            // Second parameter is message, "" means the message will not be given neither.
            ProgressCancelListener cancelListener = new ProgressCancelListener(this);
            // The dialog is indeterminate and cancelable. The listener does nothing on cancel, so
            // backing out hides the dialog but leaves loadState at STATE_LOADING.
            progressDialog = ProgressDialog.show(activity, "", "", true, true, cancelListener);
        }
    }

    /**
     * whichLink is zero-based, and a null entry is ignored. The branches below are tested in order
     * and the first match wins. Any exception, such as a malformed URI or no activity for the
     * intent, is printed and the click does nothing further.
     */
    private void launchLink(int whichLink) {
        if (linkUris[whichLink] != null) {
            LogUtils.info(LOG_TAG, "[startTryIt] " + linkUris[whichLink]);
            try {
                linkUris[whichLink] = remapCameraIntent(linkUris[whichLink]);
                Intent intent = Intent.parseUri(linkUris[whichLink], 0);
                // The package is compared case-insensitively and then set to the exact name before
                // the intent is started as a service.
                if (null != intent.getPackage()
                        && intent.getPackage().equalsIgnoreCase("com.htc.demoflopackageinstaller")) {
                    intent.setPackage("com.htc.demoflopackageinstaller");
                    activity.startService(intent);
                } else if (matchesComponent(intent, albumEnhancerComponent)
                        || matchesComponent(intent, photoEnhancerComponent)
                        || matchesComponent(intent, albumGpViewerComponent)
                        || matchesComponent(intent, googlePhotosComponent)) {

                    // open the demo image in the photo viewer if it exists, otherwise launch the camera
                    String demoImage = null;
                    if (hasFile(demoImagePath)) {
                        demoImage = demoImagePath;
                        File file = new File(demoImage);
                        // The authority string must match the FileProvider declared for the app.
                        // setFlags replaces any launch flags parsed from the link with the read
                        // and write URI grants, so the viewer can open the content URI.
                        intent = intent.setDataAndType(FileProvider.getUriForFile(activity,
                                "com.htc.demoflo.fileprovider", file), "image/jpeg")
                                .putExtra("filePath", demoImagePath)
                                .putExtra("degree", 0);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    else if (ToolHelper.isPackageExisted(activity, "com.htc.camera2"))
                    {
                        // Replacing intent here also changes what the launcher check after the
                        // branches sees.
                        intent = Intent.parseUri(camera2IntentUri, 0);
                    }
                    else {
                        intent = Intent.parseUri(cameraIntentUri, 0);
                    }
                    activity.startActivity(intent);
                } else if (matchesComponent(intent, motionLaunchComponent)) {
                    // Instead of MotionLaunch, launch home component
                    // component=com.htc.demoflo/com.htc.demoflo.MotionLaunchMain
                    if (!isInCallDemoInstalled(activity)) {
                        // Replaces the link with a HOME intent for the launcher package. That
                        // package then triggers the extra starts after the branches.
                        intent = Intent.parseUri("#Intent;action=android.intent.action.MAIN;category=android.intent.category.HOME;package=com.htc.launcher;end", 0);
                    }
                    activity.startActivity(intent);
                } else if (matchesComponent(intent, musicPackage) || matchesComponent(intent, googleMusicPackage)) {
                    // launch viewvideo activity if viewvideo package exist.
                    // otherwise, view Sound.3gp through its media content uri,
                    // final solution: start the music ap from the link.

                    // case 1 : With viewvideo package, start Sound.3gp.
                    String videoPath = activity.getVideoByName("Sound.3gp");

                    // A null path means no Sound.3gp is available, and the link intent is started
                    // unchanged.
                    if (videoPath != null) {
                        if (FileHelper.isAppInstalled(videoPackage, activity)) {
                            LogUtils.info(LOG_TAG, "[startTryIt] this is music case 1 : launch viewvideo demo ap");
                            Intent viewvideo = new Intent(Intent.ACTION_VIEW);
                            viewvideo.setClassName(videoPackage, videoViewComponent);

                            File file = new File(videoPath);
                            viewvideo.setData(FileProvider.getUriForFile(activity,
                                    "com.htc.demoflo.fileprovider", file));
                            viewvideo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            activity.startActivity(viewvideo);
                        }
                        else {
                            // Without the video app, the file is looked up in the internal video
                            // MediaStore, and resolveMediaId may insert a row for it.
                            Uri contentUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                            PackageManager pm = activity.getPackageManager();
                            Intent musicIntent = new Intent(Intent.ACTION_PICK, contentUri);
                            List<ResolveInfo> activityList = pm.queryIntentActivities(musicIntent, 1);

                            long mediaId = resolveMediaId(videoPath, contentUri);
                            // Both an activity for ACTION_PICK on the media URI and a valid id are
                            // required. For example, id 42 gives INTERNAL_CONTENT_URI + "/42".
                            // Otherwise the original music link is started.
                            if (activityList.size() > 0 && mediaId != -1) {
                                Intent viewvideo = new Intent(Intent.ACTION_VIEW);

                                viewvideo.setData(Uri.parse(contentUri.toString() + "/" + mediaId));
                                activity.startActivity(viewvideo);
                            }
                            else {
                                LogUtils.info(LOG_TAG, "[startTryIt]  : no activity app or content, launch google music ap");
                                activity.startActivity(intent);
                            }
                        }

                    } else {
                        // case 2 : no Sound.3gp, launch the music ap from the link.
                        LogUtils.info(LOG_TAG, "[startTryIt] this is music case 2 : launch htc music ap / google music ap");
                        activity.startActivity(intent);
                    }
                } else if (matchesComponent(intent, "com.htc.demoflopackageinstaller")) {
                    // Hand over to the DemoFLO package installer and finish DemoFLO.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    // The window flags are cleared before the broadcast is sent and the activity
                    // is finished, so the package installer receives the intent as a broadcast
                    // rather than an activity start.
                    activity.sendBroadcast(intent);
                    activity.finish();
                } else {
                    activity.startActivity(intent);
                }

                // Checks the intent as it stands after the branches. A launcher-package intent is
                // started twice more, for example after the HOME replacement. Otherwise, if the
                // possibly remapped link is a music one, WebViewMediaController.volumeRaised is
                // set.
                if (null != intent.getPackage()
                        && intent.getPackage().equalsIgnoreCase("com.htc.launcher")) {
                    activity.startActivity(intent);
                    activity.startActivity(intent);
                } else if (WebViewMediaController.isMusicActivity(linkUris[whichLink])) {
                    WebViewMediaController.volumeRaised = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both packages must be installed for the MotionLaunch link to keep its own target.
     */
    private boolean isInCallDemoInstalled(Context context) {
        return FileHelper.isAppInstalled("com.htc.DemoFLOInCall", context) &&
                FileHelper.isAppInstalled("com.htc.sense.easyaccessdemo", context);
    }

    // check if this intent's component matched with the given comp String
    private boolean matchesComponent(Intent intent, String comp) {
        // Intents without an explicit component never match. The match is a substring of
        // ComponentName.toString(), so passing a bare package name such as musicPackage matches
        // any class in that package, and also any package whose name starts with it.
        return intent.getComponent() != null && intent.getComponent().toString().contains(comp);
    }

    private boolean hasFile(String file) {
        return StorageHelper.fileExists(file);
    }

    // switch a camera demo intent to the other camera package when its own package is missing
    private String remapCameraIntent(String uri) {
        // Only exact, case-insensitive matches of the eight known camera URIs are changed. Each
        // swaps the camera2 and camera components when the target package is missing and keeps the
        // same demoflow extra. For example, the camera2 DEMO_PRO URI becomes the camera DEMO_PRO
        // URI on a device without com.htc.camera2. Any other string is returned unchanged.
        String newUri = uri;
        // A cheap filter so that non-camera links skip the eight comparisons.
        if (uri.contains("camera")) {
            if (uri.equalsIgnoreCase("#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera2/com.htc.camera2.CameraEntry;S.demoflow=DEMO_SELFIE;end")) {
                if (!ToolHelper.isPackageExisted(activity, "com.htc.camera2")) {
                    newUri = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera/com.htc.camera.CameraEntry;S.demoflow=DEMO_SELFIE;end";
                }
            } else if (uri.equalsIgnoreCase("#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera2/com.htc.camera2.CameraEntry;S.demoflow=DEMO_MAINCAMERA;end")) {
                if (!ToolHelper.isPackageExisted(activity, "com.htc.camera2")) {
                    newUri = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera/com.htc.camera.CameraEntry;S.demoflow=DEMO_MAINCAMERA;end";
                }
            } else if (uri.equalsIgnoreCase("#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera2/com.htc.camera2.CameraEntry;S.demoflow=DEMO_HYPERLAPSE;end")) {
                if (!ToolHelper.isPackageExisted(activity, "com.htc.camera2")) {
                    newUri = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera/com.htc.camera.CameraEntry;S.demoflow=DEMO_HYPERLAPSE;end";
                }
            } else if (uri.equalsIgnoreCase("#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera2/com.htc.camera2.CameraEntry;S.demoflow=DEMO_PRO;end")) {
                if (!ToolHelper.isPackageExisted(activity, "com.htc.camera2")) {
                    newUri = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera/com.htc.camera.CameraEntry;S.demoflow=DEMO_PRO;end";
                }
            } else if (uri.equalsIgnoreCase("#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera/com.htc.camera.CameraEntry;S.demoflow=DEMO_SELFIE;end")) {
                if (!ToolHelper.isPackageExisted(activity, "com.htc.camera")) {
                    newUri = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera2/com.htc.camera2.CameraEntry;S.demoflow=DEMO_SELFIE;end";
                }
            } else if (uri.equalsIgnoreCase("#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera/com.htc.camera.CameraEntry;S.demoflow=DEMO_MAINCAMERA;end")) {
                if (!ToolHelper.isPackageExisted(activity, "com.htc.camera")) {
                    newUri = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera2/com.htc.camera2.CameraEntry;S.demoflow=DEMO_MAINCAMERA;end";
                }
            } else if (uri.equalsIgnoreCase("#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera/com.htc.camera.CameraEntry;S.demoflow=DEMO_HYPERLAPSE;end")) {
                if (!ToolHelper.isPackageExisted(activity, "com.htc.camera")) {
                    newUri = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera2/com.htc.camera2.CameraEntry;S.demoflow=DEMO_HYPERLAPSE;end";
                }
            } else if (uri.equalsIgnoreCase("#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera/com.htc.camera.CameraEntry;S.demoflow=DEMO_PRO;end")) {
                if (!ToolHelper.isPackageExisted(activity, "com.htc.camera")) {
                    newUri = "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x14200000;component=com.htc.camera2/com.htc.camera2.CameraEntry;S.demoflow=DEMO_PRO;end";
                }
            }
        }
        return newUri;
    }

    private void finishLoading() {
        // If a link click set STATE_LINK_CLICKED after the page started, the dialog is left
        // showing and the system UI is not hidden.
        if (this.loadState == STATE_LOADING) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Called even when no dialog was showing, as long as the page was loading.
            activity.hideSystemUi();
        }
    }

    private void setLoadState(int state) {
        this.loadState = state;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The superclass is called before the dialog is dismissed and the system UI is hidden.
        finishLoading();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The state is set before the dialog is shown, so a later onPageFinished knows the dialog
        // belongs to a page load.
        setLoadState(STATE_LOADING);
        showProgressDialog();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The port of the url selects the link to launch (1-based).
        // 999 to return to the first main page.
        setLoadState(STATE_LINK_CLICKED);

        Uri uri = Uri.parse(url);
        final int whichLink = uri.getPort();
        LogUtils.info(LOG_TAG, "[shouldOverrideUrlLoading] getPort = " + whichLink);
        // Port 999 goes to ToolHelper.returnToHome even if linkUris has that many entries, and
        // does nothing when there is no activity.
        if (999 == whichLink) {
            if (activity != null) {
                ToolHelper.returnToHome(activity, false);
            }
        } else if (-1 != whichLink) {
            // This only checks that the port does not exceed the array length. The entry itself
            // may still be null, which launchLink ignores.
            if (linkUris != null && linkUris.length > 0 && linkUris.length >= whichLink) {
                launchLink(whichLink - 1);
            } else {
                LogUtils.info(LOG_TAG, "[shouldOverrideUrlLoading] mLinkUris is null, or empty, or out of range...");
            }
        } else {
            LogUtils.info(LOG_TAG, "[shouldOverrideUrlLoading] No port information...");
            // With no port, the URL gets the default WebViewClient handling, so the WebView
            // navigates to it.
            return super.shouldOverrideUrlLoading(view, url);
        }

        // Returning true stops the WebView from loading the clicked URL, since the port was
        // handled here.
        return true;
    }
}
