package com.htc.demoflo;

import android.view.View;

import com.htc.demoflo.util.ToolHelper;

class BackButtonClickListener implements View.OnClickListener {
    final DemoFLOEx demoFlo;

    BackButtonClickListener(DemoFLOEx demoFlo) {
        this.demoFlo = demoFlo;
    }

    @Override
    public void onClick(View v) {
        // Same as the Back key: closes the overlay, else goes home.
        if (!demoFlo.mWebViewMediaController.goBackToPrevPage()) {
            ToolHelper.returnToHome(demoFlo, false);
        }
    }
}
