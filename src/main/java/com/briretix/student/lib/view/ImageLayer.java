package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/** The layer above the page that holds signs, media icons and answer bubbles, and turns taps into signs or text boxes. */
public class ImageLayer extends RelativeLayout {

    public ImageLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(CheckHomeWorkActivity activity) {
    }

    public void setCanTouch(boolean canTouch) {
    }

    /** 0 right, 1 error. */
    public void setSignType(int signType) {
    }
}
