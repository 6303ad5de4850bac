package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A container that pinch-zooms and pans its single child, scaling it about its top left corner and
 * keeping it over the container where it is larger. Taps and one-finger moves go to the children
 * (pen, marks, text boxes); a child that asks (requestDisallowInterceptTouchEvent) keeps two
 * fingers to itself too.
 */
public class ZoomLayout extends FrameLayout {

    private float minZoom = 1f;
    private float maxZoom = 3f;
    private float zoom = 1f;
    private final int slop;

    private float lastX, lastY, downX, downY;
    private float startSpan, startZoom;
    private boolean panning;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** type 0: the zoom is a factor of the child's own size. */
    public void setMinZoom(float zoom, int type) {
        minZoom = zoom;
    }

    public void setMaxZoom(float zoom, int type) {
        maxZoom = zoom;
    }

    /** Zooms to the given factor, showing the child from its top left corner. */
    public void zoomTo(float zoom, boolean animate) {
        View child = getChildAt(0);
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        if (animate) {
            child.setPivotX(0);
            child.setPivotY(0);
            child.animate().scaleX(this.zoom).scaleY(this.zoom).translationX(0).translationY(0).setDuration(200);
        } else {
            show(child, this.zoom, 0, 0);
        }
    }

    /** Puts the child at this zoom and place, kept over this layout where it is larger. */
    private void show(View child, float zoom, float tx, float ty) {
        this.zoom = zoom;
        child.setPivotX(0);
        child.setPivotY(0);
        child.setScaleX(zoom);
        child.setScaleY(zoom);
        child.setTranslationX(clamp(tx, getWidth() - child.getWidth() * zoom));
        child.setTranslationY(clamp(ty, getHeight() - child.getHeight() * zoom));
    }

    public float getZoom() {
        return zoom;
    }

    /** The scale the child is drawn at. */
    public float getRealZoom() {
        return getChildAt(0).getScaleX();
    }

    /** The child keeps its own size, larger than this layout if it likes: panning shows the rest. */
    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unbounded, unbounded);
    }

    /** Two fingers zoom and pan whatever they are on; one finger is left to the child. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(ev);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                start(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1 && startSpan == 0) {
                    // a child held the second finger's arrival and has now let go
                    start(ev);
                }
                return ev.getPointerCount() > 1;
            default:
                return false;
        }
    }

    /** Pinch and two-finger pan, or a one-finger pan that began on nothing that takes touches. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                start(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = focus(ev, true);
                float y = focus(ev, false);
                float tx = child.getTranslationX() + x - lastX;
                float ty = child.getTranslationY() + y - lastY;
                if (ev.getPointerCount() > 1 && startSpan > 0) {
                    // the page follows the fingers, and the point between them stays under them
                    float old = child.getScaleX();
                    float next = Math.max(minZoom, Math.min(maxZoom, startZoom * span(ev) / startSpan));
                    show(child, next, x - (x - tx) * next / old, y - (y - ty) * next / old);
                } else if (panning || Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
                    panning = true;
                    show(child, zoom, tx, ty);
                }
                lastX = x;
                lastY = y;
                break;
            default:
                break;
        }
        return true;
    }

    /** A new gesture or a finger more or less: pan and pinch start again from here. */
    private void start(MotionEvent ev) {
        boolean up = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            panning = false;
        }
        if (up) {
            int keep = ev.getActionIndex() == 0 ? 1 : 0;
            lastX = ev.getX(keep);
            lastY = ev.getY(keep);
            startSpan = 0;
        } else {
            lastX = focus(ev, true);
            lastY = focus(ev, false);
            startSpan = ev.getPointerCount() > 1 ? span(ev) : 0;
        }
        startZoom = zoom;
    }

    /** The point between the first two fingers, or the one finger's. */
    private static float focus(MotionEvent ev, boolean x) {
        if (ev.getPointerCount() > 1) {
            return x ? (ev.getX(0) + ev.getX(1)) / 2 : (ev.getY(0) + ev.getY(1)) / 2;
        }
        return x ? ev.getX() : ev.getY();
    }

    private static float span(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    /** A translation that keeps the child over the container where the child is larger. */
    private static float clamp(float t, float min) {
        return min >= 0 ? 0 : Math.max(min, Math.min(0, t));
    }
}
