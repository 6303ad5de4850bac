package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Draws a copy of another view, scaled, on the second display. */
public class MirrorView extends View {

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setV(View v) {
    }
}
