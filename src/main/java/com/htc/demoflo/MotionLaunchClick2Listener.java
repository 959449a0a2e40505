package com.htc.demoflo;

import android.view.View;

class MotionLaunchClick2Listener implements View.OnClickListener {

	final MotionLaunchMain view;

	MotionLaunchClick2Listener(final MotionLaunchMain main) {
		super();
		this.view = main;
	}

	@Override
	public void onClick(View clicked) {
		// Passes 2 to startDemoActivity; the sibling listeners differ only in this number.
		this.view.startDemoActivity(2);
	}
}
