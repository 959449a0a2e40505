/*
 * Drives the activity's HTML5 info overlay, a WebView layout shown opposite a learn-more view and
 * the activity's cell button. Showing the overlay loads a locale-specific index page and starts a
 * hide timer on a Handler. Clicks, finger lifts and taps on the layout restart that timer, and
 * HideWebViewTask hides the overlay when it fires. The constructor creates the Handler, reads the
 * info-link list the WebViewClient needs, then binds the views, in that order. The views, Handler
 * and activity are static, so the most recently constructed controller's values are the ones all
 * instances use.
 */
package com.htc.demoflo;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.htc.demoflo.util.DownloadDirLocator;
import com.htc.demoflo.util.LocaleHelper;
import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.ToolHelper;
import com.htc.demoflo.webview.DemoWebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewMediaController implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Static and set by initViews; every instance reads the layout bound last.
	 */
	private static View webViewLayout;
	private View learnMoreView;

	private Context context;
	private static WebView webView;
	private static DemoFLOEx demoActivity;

	/**
	 * Default page count. It is replaced by the first line of the info-link file, capped at 16.
	 */
	private static int pageCount = 6;

	/**
	 * One URL per info page, null where the line was missing or one character long. The array
	 * stays null if reading failed before it was allocated.
	 */
	private String infoLinks[];

	private AudioManager audioManager;

	private final String photoPath = DemoFLOConstants.SDCARD_ROOT
			+ File.separatorChar + "DCIM" + "/" + "demo_duo_camera.jpg";

	private final String infoLinkFilePath = DemoFLOConstants.DOWNLOAD_DIR
			+ ".demo/info_link_app.txt";

	static Handler handler = null;
	/**
	 * Timeouts in milliseconds: 60 seconds for a normal display, 180 seconds during cool-down.
	 */
	final static int hideWebViewTimeout = 60000;
	private final static int extendTimeout = 180000;
	/**
	 * Cleared whenever the web view hides; while set, handlePause raises the music stream to full
	 * volume.
	 */
	public static boolean volumeRaised = false;

	/**
	 * When false, no hide is posted, so the overlay stays up until something else hides it.
	 */
	boolean videoMode = true;
	private Runnable hideWebViewTask = new HideWebViewTask(this);

	public WebViewMediaController(View view, DemoFLOEx playerActivity) {
		context = playerActivity;
		demoActivity = playerActivity;
		handler = new Handler();
		downloadDirLocator = new DownloadDirLocator(context);
		// Must run before initViews, which hands infoLinks to the WebViewClient.
		initRedirectList(); // "fetch" the contents of links
		initViews(view);
	}

	void applyHideWebViewTime(int time) {
		LogUtils.info("MediaControllerEx", "[applyHideWebViewTime] hideWebViewTimeout: " + time);

		// Removing first keeps at most one hide pending. In non-video mode the timer is only
		// cancelled.
		handler.removeCallbacks(hideWebViewTask);
		if (videoMode) {
			handler.postDelayed(hideWebViewTask, time);
		}
	}

	private void initViews(View view) {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		learnMoreView = view.findViewById(R.id.learn_more);
		learnMoreView.setOnClickListener(new LearnMoreClickListener(this));

		webView = (WebView) view.findViewById(R.id.webview_demo);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setInitialScale(100);
		webView.setOnClickListener(this);
		webView.setOnTouchListener(this);
		webView.setWebViewClient(new DemoWebViewClient(demoActivity,
				infoLinks));
		webViewLayout = view.findViewById(R.id.layout_webview);
	}

	/**
	 * True when the string ends with one of four music component names followed by ";end"; null
	 * gives false.
	 */
	public static boolean isMusicActivity(String activity) {
		if (activity == null)
			return false;
		else
			return (activity.endsWith("com.htc.music;end")
					|| activity
							.endsWith("com.htc.music/.browserlayer.MusicBrowserTabActivity;end")
					|| activity.endsWith("com.google.android.music;end") || activity
						.endsWith("com.google.android.music/com.android.music.activitymanagement.TopLevelActivity;end"));
	}

	private void loadHtml5() {

		String urlOriginal = webView.getOriginalUrl();
		String strIndexFilePath = getIndexFilePath();

		LogUtils.info("MediaControllerEx", "[loadHtml5] urlOriginal=" + urlOriginal);
		LogUtils.info("MediaControllerEx", "[loadHtml5] strIndexFilePath="
				+ strIndexFilePath);

		// Reloads only when nothing has been loaded or the loaded page differs from the chosen
		// index, so showing again keeps a page that is already open.
		if (urlOriginal == null || urlOriginal.isEmpty()
				|| !strIndexFilePath.equals(urlOriginal)) {

			if (strIndexFilePath != null && !strIndexFilePath.isEmpty()) {
				LogUtils.info("MediaControllerEx", "[loadHtml5] Reload webview");

				try {
					webView.loadUrl(strIndexFilePath);
				} catch (Exception e) {
					LogUtils.info("MediaControllerEx", "[loadHtml5] loadUrl exception: "
							+ e.getMessage());
				}
			} else {
				LogUtils.info("MediaControllerEx", "[loadHtml5] strIndexFilePath is empty...");
			}
		}
	}

	// get the correct index.html path
	private String getIndexFilePath() {
		String strLocale = LocaleHelper.getLocaleTag().toLowerCase();
		LogUtils.info("MediaControllerEx", "[getIndexFilePath] strLocale: " + strLocale);
		String indexPath = null;

		// check files in external SDcard path
		if (strLocale.equalsIgnoreCase("en"))
			indexPath = DemoFLOConstants.DOWNLOAD_DIR + ".demo/index.html";
		else
			indexPath = DemoFLOConstants.DOWNLOAD_DIR + strLocale
					+ File.separator + ".demo/index.html";

		LogUtils.info("MediaControllerEx",
				"[getIndexFilePath] (0) external storage assets path: "
						+ indexPath);

		File fIndex = new File(indexPath);

		if (fIndex.exists() && fIndex.isFile())
			return "file://" + indexPath;

		LogUtils.info("MediaControllerEx", "[getIndexFilePath] NO external storage assets...");

		// ---- check index path and JPG/PNG in the apk assets ----
		indexPath = "file:///android_asset/html/" + strLocale + File.separator
				+ "index.html";

		String indexFolderPath = "html/" + strLocale + File.separator
				+ "index.html";
		String bgJPGFolderPath = "html/" + strLocale + File.separator
				+ "BigScreen/Images/20_homescreen_bg.jpg";
		String bgPNGFolderPath = "html/" + strLocale + File.separator
				+ "BigScreen/Images/20_homescreen_bg.png";

		LogUtils.info("MediaControllerEx", "[getIndexFilePath] (1) in-apk assets path: "
				+ indexPath);

		// Asset checks take paths relative to the asset root, without the URL prefix used for
		// loading.
		if (ToolHelper.assetExists(context, indexFolderPath)
				&& (ToolHelper.assetExists(context, bgJPGFolderPath) || ToolHelper
						.assetExists(context, bgPNGFolderPath)))
			return indexPath;

		LogUtils.info("MediaControllerEx", "[getIndexFilePath] NO in-apk assets...");

		// ---- Use the default index path for en----
		indexPath = "file:///android_asset/html/en/index.html";
		LogUtils.info("MediaControllerEx", "[getIndexFilePath] (2) Use default en path: "
				+ indexPath);

		return indexPath;
	}

	private void setMaxMusicVolume() {

		// Full maximum. Volume is only raised, never lowered.
		int volume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nowVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// When the stream is already at its maximum, nothing is set and no volume UI appears.
		if (nowVolume < volume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
					AudioManager.FLAG_SHOW_UI);
			LogUtils.info("MediaControllerEx", "[changeVolumeForMusic] change to 100% volume");
		}
	}

	private DownloadDirLocator downloadDirLocator;

	/**
	 * init the redirect list with urls to go for each item
	 */
	@SuppressWarnings("ResourceType")
	private void initRedirectList() {
		// open the info_link file
		InputStream fisLink = null;
		InputStreamReader isrLink = null;

		try {
			if (downloadDirLocator == null)
				downloadDirLocator = new DownloadDirLocator(context);

			// pre-load the txt file for EMEA member
			File f = new File(infoLinkFilePath);

			LogUtils.info("MediaControllerEx", "[initRedirectList] readXml filepath = "
					+ infoLinkFilePath + " f = " + f);
			// Without a downloaded list, the copy bundled as a raw resource is read instead.
			if (!f.exists()) {
				InputStream isLinkTxt = context.getResources()
						.openRawResource(R.raw.info_link_app);

				isrLink = new InputStreamReader(isLinkTxt);
			} else {
				LogUtils.info("MediaControllerEx",
						"[initRedirectList] For EMEA use preload txt file replace txt file in resource.");
				fisLink = new FileInputStream(f);
				isrLink = new InputStreamReader(fisLink);
			}

			BufferedReader br = new BufferedReader(isrLink);

			// read the pageCount from first line
			String counts = br.readLine();
			// A missing or non-numeric first line throws NumberFormatException. That leaves
			// pageCount at its previous value and infoLinks unset.
			pageCount = Integer.parseInt(counts);

			// Example: 20 becomes 16, while 4 stays 4.
			pageCount = (pageCount > 16) ? 16 : pageCount;

			LogUtils.verbose("MediaControllerEx", "[initRedirectList] >>> " + counts + ">"
					+ pageCount);

			// get the urls to redirect to
			infoLinks = new String[pageCount];
			String link;
			for (int i = 0; i < pageCount; ++i) {
				link = br.readLine();
				LogUtils.info("MediaControllerEx", "[initRedirectList] info page no." + i
						+ " = " + link);

				// Empty or one-character lines, and lines past the end of the file, leave the slot
				// null.
				if (link != null && link.length() > 1) {
					infoLinks[i] = link;
				} else {
					infoLinks[i] = null;
				}
			}
		} catch (FileNotFoundException e) {
			LogUtils.error("MediaControllerEx", "[initRedirectList] Read file fail FileNotFoundException:");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.error("MediaControllerEx", "[initRedirectList] Read file fail IOException:");
			e.printStackTrace();
		} catch (NumberFormatException e) {
			LogUtils.error("MediaControllerEx", "[initRedirectList] No page count on the first line:");
			e.printStackTrace();
		} finally {
			// The reader closes the stream under it, the file's or the raw resource's.
			if (isrLink != null)
				try {
					isrLink.close();
				} catch (IOException e) {
					LogUtils.warn("MediaControllerEx", "[initRedirectList] close fail");
					e.printStackTrace();
				}
		}
	}

	public void extendMenuShowTime() {
		LogUtils.info("MediaControllerEx", "[showCoolDownMode] change menu show time longer");
		// A hidden overlay is shown in video mode; a visible one keeps its mode. The 60-second
		// hide that showWebView posts is then replaced by the 180-second one, which is posted only
		// in video mode.
		if (!isWebViewVisible()) {
			showWebView(true);
		}
		applyHideWebViewTime(extendTimeout);
	}

	public void showWebView(boolean isVideoMode) {
		LogUtils.info("MediaControllerEx", "[showWebView] isVideoMode? " + isVideoMode);
		setWebViewVisible(true);
		// Set before applyHideWebViewTime, which reads it to decide whether to post the hide.
		videoMode = isVideoMode;
		applyHideWebViewTime(hideWebViewTimeout);
		// A new tap listener is attached on each show; tapping the layout restarts the 60-second
		// timer.
		webViewLayout.setOnClickListener(new WebViewTapListener(this));
	}

	public void showLearnMore() {
		// Hidden overlay: only learn-more is shown. Visible in video mode: nothing changes.
		// Visible in non-video mode: the overlay is shown again and learn-more, which that call
		// hid, is made visible.
		if (!isWebViewVisible()) {
			learnMoreView.setVisibility(View.VISIBLE);
		} else { // web-view is on
			if (!videoMode) { // replace current info
				showWebView(false);
				learnMoreView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setWebViewVisible(final boolean visible) {
		LogUtils.info("MediaControllerEx", "[setWebViewVisible] visible:" + visible);
		// The overlay and the learn-more view are always shown opposite each other, and the cell
		// button follows the learn-more view.
		webViewLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		learnMoreView.setVisibility(visible ? View.GONE : View.VISIBLE);
		demoActivity.setCellButtonVisibility(!visible);
		// Hiding clears volumeRaised and notifies the activity; showing loads the index page.
		if (!visible) {
			volumeRaised = false;
			demoActivity.onCloseWebView();
		} else {
			loadHtml5();
		}
	}

	public void handleResume() {
		LogUtils.info("MediaControllerEx", "onResume");
		// Restarts the 60-second timer on resume, posted only in video mode.
		applyHideWebViewTime(hideWebViewTimeout);
	}

	public void handlePause() {
		LogUtils.info("MediaControllerEx", "onPause");
		if (volumeRaised) {
			setMaxMusicVolume();
		}
	}

	public void handleDestroy() {
		LogUtils.info("MediaControllerEx", "onDestroy");
		// Drops the pending hide so it cannot run after the activity is gone.
		handler.removeCallbacks(hideWebViewTask);
	}

	public boolean isWebViewVisible() {
		return webViewLayout.getVisibility() == View.VISIBLE;
	}

	public boolean goBackToPrevPage() {
		LogUtils.info("MediaControllerEx", "[backToPrePage]");
		// hide the web view when it is shown in video mode
		if (isWebViewVisible() && videoMode) {
			setWebViewVisible(false);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View arg0) {
		applyHideWebViewTime(hideWebViewTimeout);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			applyHideWebViewTime(hideWebViewTimeout);
		}
		// The timer restarts only when the finger lifts. The event goes on to the page, so its
		// links still work.
		return false;
	}

}
