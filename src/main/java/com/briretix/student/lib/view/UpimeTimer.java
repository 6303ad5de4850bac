package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Countdown shown over the live-class board as mm:ss, ticking once a second down to 00:00.
 * setTime(Integer.MAX_VALUE) stops it. Light (0) or dark (1) look.
 */
public class UpimeTimer extends TextView {

    final Handler handler = new Handler(Looper.getMainLooper());
    int left = 0;

    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left > 0)
                left--;
            showLeft();
            if (left > 0)
                handler.postDelayed(this, 1000);
        }
    };

    public UpimeTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setPadding((int) (14 * dp), (int) (4 * dp), (int) (14 * dp), (int) (4 * dp));
        setMode(0);
        showLeft();
    }

    public void setTime(int sec) {
        handler.removeCallbacks(tick);
        left = sec == Integer.MAX_VALUE ? 0 : sec;
        showLeft();
        if (left > 0)
            handler.postDelayed(tick, 1000);
    }

    private void showLeft() {
        setText(String.format("%02d:%02d", left / 60, left % 60));
    }

    public void setMode(int mode) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        bg.setColor(mode == 0 ? Color.WHITE : Color.rgb(64, 66, 76));
        bg.setStroke(2, mode == 0 ? Color.rgb(224, 224, 224) : Color.rgb(96, 99, 112));
        setBackground(bg);
        setTextColor(mode == 0 ? Color.rgb(230, 81, 0) : Color.rgb(255, 183, 77));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }
}
