package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/** The panel for choosing the pen colour and width (2, 4 or 8 px); it starts at red, 2 px. */
public class PaintColorSizeLayout_Teacher extends LinearLayout {

    /** The pen and text colours offered: red (the start), black, blue, green. */
    static final int[] COLORS = {Color.rgb(251, 40, 2), Color.BLACK, Color.rgb(25, 118, 210), Color.rgb(3, 199, 119)};

    private CheckHomeWorkActivity mActivity;

    public PaintColorSizeLayout_Teacher(Context context, AttributeSet attrs) {
        super(context, attrs);
        EraserSizeLayout.addChoices(this, COLORS, true, COLORS[0], new EraserSizeLayout.Choice() {
            @Override
            public void chosen(int value) {
                mActivity.setPaintColor(value);
            }
        });
        EraserSizeLayout.addChoices(this, new int[]{2, 4, 8}, false, 2, new EraserSizeLayout.Choice() {
            @Override
            public void chosen(int value) {
                mActivity.setPaintWidth(value);
            }
        });
    }

    public void setmActivity(CheckHomeWorkActivity activity) {
        mActivity = activity;
    }
}
