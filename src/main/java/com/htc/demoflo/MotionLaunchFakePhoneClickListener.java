/*
 * On any click, asks the MotionLaunchMain it was built with to start demo activity 0, ignoring the
 * clicked view.
 */
package com.htc.demoflo;

import android.view.View;

class MotionLaunchFakePhoneClickListener implements View.OnClickListener {

	final MotionLaunchMain activity;

	MotionLaunchFakePhoneClickListener(final MotionLaunchMain main) {
		super();
		this.activity = main;
	}

	@Override
	public void onClick(View clicked) {
		this.activity.startDemoActivity(0);
	}
}
