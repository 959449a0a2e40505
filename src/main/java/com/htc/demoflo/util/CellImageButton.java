/*
 * Button that shrinks to pressedScale while pressed and calls its click listener from
 * onTouchEvent. setOnClickListener and setClickable turn this handling on. A press begins on
 * ACTION_DOWN, ends if the finger leaves the bounds recorded then, and fires the listener only on
 * ACTION_UP while still pressed.
 */
package com.htc.demoflo.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class CellImageButton extends Button {
    private final static String TAG = CellImageButton.class.getSimpleName();
    /**
     * Turns on the press handling in onTouchEvent; setClickable keeps it in step, and
     * setOnClickListener sets it.
     */
    private boolean clickable = false;
    private float pressedScale = 0.97f;
    private boolean pressed = false;
    private Rect touchBounds;
    OnClickListener clickListener;

    public CellImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CellImageButton(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base Button still handles every event first; result is forced to true only where the
        // custom code acts, so the view keeps receiving the rest of the gesture.
        boolean result = super.onTouchEvent(event);

        if (clickable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The bounds are in parent coordinates, so ACTION_MOVE adds getLeft() and
                    // getTop() to the event's view-local x and y before it tests them.
                    touchBounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
                    if (!pressed) {
                        Log.i(TAG, "resize true");
                        setScaleX(pressedScale);
                        setScaleY(pressedScale);
                        pressed = true;
                        result = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    Log.i(TAG, "ACTION_MOVE");
                    boolean containsPoint = touchBounds.contains(getLeft() + (int) event.getX(),
                            getTop() + (int) event.getY());
                    // Once the finger leaves, pressed stays false for the rest of the gesture:
                    // coming back inside does not shrink the button again, and ACTION_UP fires no
                    // click.
                    if (!containsPoint) {
                        Log.i(TAG, "Move outside");
                        setScaleX(1.0f);
                        setScaleY(1.0f);
                        pressed = false;
                    }
                    Log.i(TAG, "MotionEvent :" + event.getAction());
                }
                break;
                case MotionEvent.ACTION_OUTSIDE:
                    Log.i(TAG, "ACTION_OUTSIDE");
                    setScaleX(1.0f);
                    setScaleY(1.0f);
                    pressed = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // ACTION_CANCEL restores the scale just as ACTION_UP does, but it never calls
                    // the listener.
                    if (pressed) {
                        Log.i(TAG, "resize false");
                        setScaleX(1.0f);
                        setScaleY(1.0f);
                        pressed = false;
                        if (clickListener != null)
                            if (event.getAction() == MotionEvent.ACTION_UP) // Call onClick needs Action_UP
                            {
                                Log.i(TAG, "mOnClickListener onClick");
                                clickListener.onClick(this);
                            }
                        result = true;
                    }
                    break;
                default:
                    Log.i(TAG, "MotionEvent :" + event.getAction());
                    break;
            }
        }
        return result;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.clickable = clickable;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        Log.i(TAG, "setOnClickListener");
        clickListener = l;
        clickable = true;
    }

    /**
     * Used from the next press on; the default 0.97 draws the button at 97% size.
     */
    public void setScaleParameter(float scale) {
        pressedScale = scale;
    }
}
