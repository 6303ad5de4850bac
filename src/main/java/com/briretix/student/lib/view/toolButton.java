package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A tool button of the live-class toolbar: icon, colour bar, checked and enabled states. */
public class toolButton extends LinearLayout {

    public toolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
    }

    public boolean getChecked() {
        return false;
    }

    public void setSmallLineColor(String color) {
    }

    public void setEnable1(boolean enable) {
    }

    public void setMode(int mode) {
    }
}
