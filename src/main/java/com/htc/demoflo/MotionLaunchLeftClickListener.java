/*
 * On any click, asks the MotionLaunchMain it was built with to start demo activity 3, ignoring the
 * clicked view.
 */
package com.htc.demoflo;

import android.view.View;

class MotionLaunchLeftClickListener implements View.OnClickListener {

	final MotionLaunchMain activity;

	MotionLaunchLeftClickListener(final MotionLaunchMain main) {
		super();
		this.activity = main;
	}

	@Override
	public void onClick(View clicked) {
		this.activity.startDemoActivity(3);
	}
}
