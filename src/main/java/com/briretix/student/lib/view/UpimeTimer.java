package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Countdown shown over the live-class board. */
public class UpimeTimer extends View {

    public UpimeTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(int sec) {
    }

    public void setMode(int mode) {
    }
}
