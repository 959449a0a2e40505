/*
 * On any click, asks the MotionLaunchMain it was built with to start demo activity 5, ignoring the
 * clicked view.
 */
package com.htc.demoflo;

import android.view.View;

class MotionLaunchDtClickListener implements View.OnClickListener {

	final MotionLaunchMain activity;

	MotionLaunchDtClickListener(final MotionLaunchMain main) {
		super();
		this.activity = main;
	}

	@Override
	public void onClick(View clicked) {
		this.activity.startDemoActivity(5);
	}
}
