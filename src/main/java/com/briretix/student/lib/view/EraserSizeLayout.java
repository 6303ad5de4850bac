package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/** The panel for choosing the eraser size. */
public class EraserSizeLayout extends LinearLayout {

    public EraserSizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmActivity(CheckHomeWorkActivity activity) {
    }
}
