package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** One page of the grading screen: the page image, rotated, with the teacher's pen strokes over it. */
public class DrawingView extends View {

    public static Paint mPaint = new Paint();
    public static Paint mEraserPaint = new Paint();
    /** 1 pen, 2 eraser. */
    public static int mMode = 1;

    /** Strokes and ImageViewSign items, in the order they were added, for undo. */
    public List<Object> drawPathList = new ArrayList<>();

    public DrawingView(Context context) {
        super(context);
    }

    public void setBackground1(Bitmap bitmap) {
    }

    public float getRotatex() {
        return 0;
    }

    public void rotatex(float deg) {
    }

    public void setPaintAble(boolean paintAble) {
    }

    public void undo() {
    }
}
