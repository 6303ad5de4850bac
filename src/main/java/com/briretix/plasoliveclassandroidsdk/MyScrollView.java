/*
 * ScrollView subclass providing the three standard constructors; its onTouchEvent hands every
 * event straight to ScrollView, so scrolling behaves exactly as in the base class.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    float actionX, actionY;
    //平移的当前坐标
    float translationX, translationY;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }
}
