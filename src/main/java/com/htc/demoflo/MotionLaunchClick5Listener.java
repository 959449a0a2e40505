package com.htc.demoflo;

import android.view.View;

class MotionLaunchClick5Listener implements View.OnClickListener {

	final MotionLaunchMain view;

	MotionLaunchClick5Listener(final MotionLaunchMain main) {
		super();
		this.view = main;
	}

	@Override
	public void onClick(View clicked) {
		// Passes 5 to startDemoActivity; the sibling listeners differ only in this number.
		this.view.startDemoActivity(5);
	}
}
