package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/** The panel for choosing the colour and size (18, 24 or 32 dp) of new text boxes. */
public class TextColorSizeLayoutTeacher extends LinearLayout {

    private CheckHomeWorkActivity mActivity;
    private int textColor = PaintColorSizeLayout_Teacher.COLORS[0];
    private int textSize = 24;

    public TextColorSizeLayoutTeacher(Context context, AttributeSet attrs) {
        super(context, attrs);
        EraserSizeLayout.addChoices(this, PaintColorSizeLayout_Teacher.COLORS, true, textColor, new EraserSizeLayout.Choice() {
            @Override
            public void chosen(int value) {
                textColor = value;
                mActivity.setTextColor(value);
            }
        });
        EraserSizeLayout.addChoices(this, new int[]{18, 24, 32}, false, textSize, new EraserSizeLayout.Choice() {
            @Override
            public void chosen(int value) {
                textSize = value;
            }
        });
    }

    public void setmActivity(CheckHomeWorkActivity activity) {
        mActivity = activity;
    }

    public int getText_color() {
        return textColor;
    }

    /** In dp. */
    public int getText_size() {
        return textSize;
    }
}
