package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scaled thumbnail ("map") of the live-class board, refreshed every 150 ms in mode 0 (shown);
 * mode 1 (hidden, the start) stops it. The activity sets the view's visibility itself.
 */
public class UpimeMap extends View {

    final Handler handler = new Handler(Looper.getMainLooper());
    final Paint frame = new Paint();
    View mapView;
    Bitmap bitmap;
    int mode = 1;

    final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (mapView != null && getWidth() > 0 && getHeight() > 0) {
                bitmap = MirrorView.snapshot(mapView, bitmap, getWidth(), getHeight());
                invalidate();
            }
            handler.postDelayed(this, 150);
        }
    };

    public UpimeMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        frame.setColor(Color.rgb(30, 136, 229));
    }

    public void setMapView(View v) {
        mapView = v;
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
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == 0 && bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), frame);
    }
}
