/*
 * On any click, asks the MotionLaunchMain it was built with to start demo activity 6, ignoring the
 * clicked view.
 */
package com.htc.demoflo;

import android.view.View;

class MotionLaunchDownClickListener implements View.OnClickListener {

	final MotionLaunchMain activity;

	MotionLaunchDownClickListener(final MotionLaunchMain main) {
		super();
		this.activity = main;
	}

	@Override
	public void onClick(View clicked) {
		this.activity.startDemoActivity(6);
	}
}
