/*
 * On any click, asks the MotionLaunchMain it was built with to start demo activity 2, ignoring the
 * clicked view.
 */
package com.htc.demoflo;

import android.view.View;

class MotionLaunchRightClickListener implements View.OnClickListener {

	final MotionLaunchMain activity;

	MotionLaunchRightClickListener(final MotionLaunchMain main) {
		super();
		this.activity = main;
	}

	@Override
	public void onClick(View clicked) {
		this.activity.startDemoActivity(2);
	}
}
