/*
 * Shows a full-screen page of six image buttons, each wired to its own click listener that
 * receives this activity. startDemoActivity launches an external demo chosen by a direction value:
 * 0 opens the in-call demo, and any other value opens the easy-access demo with that value passed
 * as the Direction extra. onCreate sets the layout, hides the system bars and installs a
 * visibility listener before wiring the buttons.
 */
package com.htc.demoflo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.htc.demoflo.util.CellImageButton;
import com.htc.demoflo.util.LogUtils;

public class MotionLaunchMain extends Activity {

    private CellImageButton leftButton;

    private CellImageButton rightButton;

    private CellImageButton upButton;

    private CellImageButton downButton;

    private CellImageButton dtButton;

    private CellImageButton fakePhoneButton;

    /**
     * Init motion-launcher buttons.
     */
    private void initButtons() {
        leftButton = (CellImageButton) findViewById(R.id.actionLeftBtn);
        leftButton.setBackgroundResource(R.drawable.motion_page_button_1);
        leftButton.setOnClickListener(new MotionLaunchLeftClickListener(this));
        rightButton = (CellImageButton) findViewById(R.id.actionRightBtn);
        rightButton.setBackgroundResource(R.drawable.motion_page_button_2);
        rightButton.setOnClickListener(new MotionLaunchRightClickListener(this));
        upButton = (CellImageButton) findViewById(R.id.actionUpBtn);
        upButton.setBackgroundResource(R.drawable.motion_page_button_3);
        upButton.setOnClickListener(new MotionLaunchUpClickListener(this));
        downButton = (CellImageButton) findViewById(R.id.actionDownBtn);
        downButton.setBackgroundResource(R.drawable.motion_page_button_4);
        downButton.setOnClickListener(new MotionLaunchDownClickListener(this));
        dtButton = (CellImageButton) findViewById(R.id.actionDtBtn);
        dtButton.setBackgroundResource(R.drawable.motion_page_button_5);
        dtButton.setOnClickListener(new MotionLaunchDtClickListener(this));
        fakePhoneButton = (CellImageButton) findViewById(R.id.fakephone);
        fakePhoneButton.setBackgroundResource(R.drawable.motion_page_button_6);
        fakePhoneButton.setOnClickListener(new MotionLaunchFakePhoneClickListener(this));
    }

    /**
     * Start demo activity.
     * 
     * @param direction 0 for the in-call demo, otherwise the motion direction.
     */
    final void startDemoActivity(int direction) {
        // Uses explicit package and class names, so the target app must be installed. If it is
        // not, startActivity throws ActivityNotFoundException, which is logged while this page
        // stays open.
        Intent intentStartActivity = new Intent();
        if (direction == 0) {
            intentStartActivity.setClassName("com.htc.DemoFLOInCall", "com.htc.DemoFLOInCall.DemoFLOInCall");
        } else {
            intentStartActivity.setClassName("com.htc.sense.easyaccessdemo",
                    "com.htc.sense.easyaccessdemo.EasyAccessDemoDialogActivity");
            intentStartActivity.putExtra("Direction", direction);
        }
        try {
            startActivity(intentStartActivity);
        } catch (ActivityNotFoundException e) {
            LogUtils.error("MotionLaunchMain",
                    "[startDemoActivity] Don't have motion launch demo AP.");
        }
    }

    private void setUiVisibilityListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new MotionLaunchVisibilityListener(this));
    }

    /**
     * Unlike the video activity's version, this leaves out SYSTEM_UI_FLAG_HIDE_NAVIGATION. Only
     * the status bar is hidden, while the layout extends under the navigation area.
     */
    final void hideSystemUi() {
        if (getWindow() != null && getWindow().getDecorView() != null)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before hideSystemUi and initButtons run; hideSystemUi checks for a
        // window and decor view before applying its flags.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specific_motion_launch_main);
        hideSystemUi();
        setUiVisibilityListener();
        initButtons();
    }
}
