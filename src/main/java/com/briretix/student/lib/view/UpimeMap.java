package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Scaled thumbnail ("map") of the live-class board. */
public class UpimeMap extends View {

    public UpimeMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapView(View v) {
    }

    public void switchMode() {
    }

    public int getMode() {
        return 1;
    }

    public void setMode(int mode) {
    }
}
