package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scaled thumbnail ("map") of the live-class board, refreshed every 150 ms in mode 0 (shown);
 * mode 1 (hidden, the start) stops it. The activity sets the view's visibility itself.
 */
public class UpimeMap extends MirrorView {

    final Paint frame = new Paint();
    int mode = 1;

    public UpimeMap(Context context, AttributeSet attrs) {
        super(context, attrs, 150);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        frame.setColor(Color.rgb(30, 136, 229));
    }

    public void setMapView(View v) {
        this.source = v;
    }

    public void switchMode() {
        setMode(mode == 0 ? 1 : 0);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        handler.removeCallbacks(refresh);
        if (mode == 0)
            handler.post(refresh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 0)
            super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), frame);
    }
}
