/*
 * Drives the motion launch menu under Robolectric. Each test builds the menu activity after
 * DemoHost has prepared the environment, taps a button with a synthetic touch pair, and reads the
 * next activity the application was asked to start. One test checks the component and Direction
 * extra that each button sends. The other makes activity resolution strict, so the start finds no
 * target, and checks that the menu keeps running.
 */
package com.htc.demoflo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;

import com.htc.demoflo.host.DemoHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the motion launch menu. */
@RunWith(RobolectricTestRunner.class)
public class MotionLaunchTest {
    private Application app;
    private MotionLaunchMain menu;

    @Before
    public void setUp() {
        DemoHost.setUp();
        app = RuntimeEnvironment.getApplication();
        menu = Robolectric.buildActivity(MotionLaunchMain.class).setup().get();
    }

    /**
     * Both a down and an up event are sent so a click handler fires. The result is null when the
     * tap started nothing, since getNextStartedActivity takes one queued intent per call.
     */
    private Intent tap(int id) {
        menu.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        menu.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachButtonStartsItsDemo() {
        assertEquals("com.htc.DemoFLOInCall.DemoFLOInCall", tap(R.id.fakephone).getComponent().getClassName());
        int[] buttons = { R.id.actionLeftBtn, R.id.actionRightBtn, R.id.actionUpBtn, R.id.actionDownBtn, R.id.actionDtBtn };
        // Paired with buttons by index: the left button must send 3, the down button 6, and so on.
        int[] directions = { 3, 2, 1, 6, 5 };
        for (int i = 0; i < buttons.length; i++) {
            Intent demo = tap(buttons[i]);
            assertEquals("com.htc.sense.easyaccessdemo.EasyAccessDemoDialogActivity", demo.getComponent().getClassName());
            assertEquals(directions[i], demo.getIntExtra("Direction", 0));
        }
    }

    @Test
    public void aMissingDemoAppIsOnlyLogged() {
        // With checkActivities on, starting an activity that no installed component resolves
        // throws instead of being recorded, so the tap meets the failure a phone without the demo
        // app would give.
        shadowOf(app).checkActivities(true);
        tap(R.id.actionLeftBtn);
        assertTrue(!menu.isFinishing());
    }
}
