/*
 * Once a listener is set and observeSoftKeyboard has been called, each global layout of the
 * activity's decor view compares the root view's height with the bottom of the visible window
 * frame. The gap is taken as the keyboard's height and is reported only when it differs from the
 * last reported value.
 */
package com.briretix.student.lib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard's height whenever it changes.
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);
    }

    private OnSoftKeyboardChangeListener listener;
    /**
     * Starts at -1 so the first measurement, even 0, differs and is reported.
     */
    private int lastHeight = -1;

    public void setListener(OnSoftKeyboardChangeListener listener) {
        this.listener = listener;
    }

    /** Watches the window's visible frame; what the screen lacks below it is the keyboard. */
    public void observeSoftKeyboard(Activity activity) {
        final View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                // Example: root height 2000 and frame bottom 1200 give 800; a negative gap is
                // clamped to 0.
                int height = Math.max(0, decor.getRootView().getHeight() - frame.bottom);
                // With no listener set, lastHeight is not updated, so the first layout after
                // setListener still reports.
                if (height != lastHeight && listener != null) {
                    lastHeight = height;
                    // Visible only when the gap exceeds a fifth of the root height, over 400 for a
                    // root of 2000; smaller gaps count as hidden.
                    listener.onSoftKeyBoardChange(height, height > decor.getRootView().getHeight() / 5);
                }
            }
        });
    }
}
