/*
 * Runnable that the controller posts with a delay; when it runs, it hides the web view.
 */
package com.htc.demoflo;

class HideWebViewTask implements Runnable {

	final WebViewMediaController controller;

	HideWebViewTask(final WebViewMediaController mediaController) {
		this.controller = mediaController;
	}

	@Override
	public void run() {
		this.controller.setWebViewVisible(false);
	}
}
