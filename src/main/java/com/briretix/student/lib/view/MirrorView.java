package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a copy of another view (the board with its video overlay), scaled to fit, on the second
 * display: a fresh snapshot every 50 ms while it is attached.
 */
public class MirrorView extends View {

    final Handler handler = new Handler(Looper.getMainLooper());
    /** ms between snapshots. */
    final int period;
    View source;
    Bitmap bitmap;

    final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (source != null && getWidth() > 0 && getHeight() > 0) {
                bitmap = snapshot(source, bitmap, getWidth(), getHeight());
                invalidate();
            }
            handler.postDelayed(this, period);
        }
    };

    public MirrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 50);
    }

    MirrorView(Context context, AttributeSet attrs, int period) {
        super(context, attrs);
        this.period = period;
    }

    public void setV(View v) {
        this.source = v;
        handler.removeCallbacks(refresh);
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
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /** Draws src, scaled to fit and centred, into a w x h bitmap (reused when it has that size). */
    static Bitmap snapshot(View src, Bitmap reuse, int w, int h) {
        if (reuse == null || reuse.getWidth() != w || reuse.getHeight() != h)
            reuse = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        reuse.eraseColor(Color.BLACK);
        if (src.getWidth() > 0 && src.getHeight() > 0) {
            Canvas c = new Canvas(reuse);
            float s = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
            c.translate((w - src.getWidth() * s) / 2, (h - src.getHeight() * s) / 2);
            c.scale(s, s);
            src.draw(c);
        }
        return reuse;
    }
}
