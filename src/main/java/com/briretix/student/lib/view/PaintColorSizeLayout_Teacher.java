package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/** The panel for choosing the pen colour and width. */
public class PaintColorSizeLayout_Teacher extends LinearLayout {

    public PaintColorSizeLayout_Teacher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmActivity(CheckHomeWorkActivity activity) {
    }
}
