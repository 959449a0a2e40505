package com.htc.demoflo;

import android.view.View;

class LearnMoreClickListener implements View.OnClickListener {

	final WebViewMediaController controller;

	LearnMoreClickListener(final WebViewMediaController mediaController) {
		this.controller = mediaController;
	}

	@Override
	public void onClick(View view) {
		// "Learn more" opens the feature pages over the video.
		this.controller.showWebView(true);
	}
}
