package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/** A page thumbnail in the side strip; tapping it switches the grading screen to that page. */
public class ChagePageView extends ImageView {

    public ChagePageView(Context context) {
        super(context);
    }

    public void setmActivity(CheckHomeWorkActivity activity) {
    }

    public void setBitmap(Bitmap bitmap) {
    }

    public void setPage(int page) {
    }
}
