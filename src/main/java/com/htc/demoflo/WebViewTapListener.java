/*
 * Click listener that showWebView sets on the web-view layout. Each tap logs the controller's mode
 * and reschedules its hide timer, which is posted only in video mode.
 */
package com.htc.demoflo;

import android.view.View;

import com.htc.demoflo.util.LogUtils;

class WebViewTapListener implements View.OnClickListener {

	final WebViewMediaController controller;

	WebViewTapListener(final WebViewMediaController mediaController) {
		this.controller = mediaController;
	}

	@Override
	public void onClick(View view) {
		LogUtils.info(
				"MediaControllerEx",
				"[showWebView] Now is tapping on webview, mIsVideoMode: "
						+ this.controller.videoMode);
		// Restarts the 60-second hide timer.
		this.controller.applyHideWebViewTime(WebViewMediaController.hideWebViewTimeout);
	}
}
