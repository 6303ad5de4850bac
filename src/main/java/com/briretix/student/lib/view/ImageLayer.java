package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/** The layer above the page that holds signs, media icons and answer bubbles, and turns taps into signs or text boxes. */
public class ImageLayer extends RelativeLayout {

    private CheckHomeWorkActivity activity;
    private boolean canTouch;
    private int signType;
    private float downX, downY;
    private final int slop;

    public ImageLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setActivity(CheckHomeWorkActivity activity) {
        this.activity = activity;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /** 0 right, 1 error. */
    public void setSignType(int signType) {
        this.signType = signType;
    }

    /**
     * A one-finger tap on empty space: with the ✓ or ✗ tool it places that mark, with the text tool
     * it closes the box being edited or, if none was, adds one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch || activity == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    break;
                }
                activity.dismissDeleteIcon();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (activity.currentFunction == 4 || activity.currentFunction == 5) {
                    activity.addSign(x, y, signType, true);
                } else if (activity.currentFunction == 2) {
                    activity.setTextLayoutGone();
                    if (!activity.judge2()) {
                        activity.addText(x, y);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
