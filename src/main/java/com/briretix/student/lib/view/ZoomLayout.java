package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A container that pinch-zooms and pans its single child. */
public class ZoomLayout extends FrameLayout {

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinZoom(float zoom, int type) {
    }

    public void setMaxZoom(float zoom, int type) {
    }

    public void zoomTo(float zoom, boolean animate) {
    }

    public float getZoom() {
        return 1f;
    }

    public float getRealZoom() {
        return 1f;
    }
}
