package com.htc.demoflo.webview;

import android.content.DialogInterface;

/**
 * Cancel listener for the loading dialog that DemoWebViewClient shows during page loads.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final DemoWebViewClient webViewClient;
	
    ProgressCancelListener(DemoWebViewClient webViewClient) {
    	this.webViewClient = webViewClient;
    }
	
	@Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog needs no extra handling.
    }

}
