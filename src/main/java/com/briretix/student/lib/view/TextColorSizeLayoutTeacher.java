package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/** The panel for choosing the colour and size of new text boxes. */
public class TextColorSizeLayoutTeacher extends LinearLayout {

    public TextColorSizeLayoutTeacher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmActivity(CheckHomeWorkActivity activity) {
    }

    public int getText_color() {
        return 0;
    }

    /** In dp. */
    public int getText_size() {
        return 0;
    }
}
