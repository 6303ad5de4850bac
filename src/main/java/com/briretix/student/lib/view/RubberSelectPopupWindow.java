/*
 * Shows a heading and a row of four sizes; a tap records the size and calls the listener, and
 * paint highlights the entry whose tag equals the stored size.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.briretix.student.lib.R;

/** Popup for choosing the eraser size; the listener closes it. */
public class RubberSelectPopupWindow extends UpimePopup {

    static final int[] SIZES = {10, 20, 30, 40};

    /** Choices made in the popup. */
    public interface OnClick {
        void checkLineSize(int nSize);
    }

    OnClick onClick;
    /**
     * Starts at 20, one of SIZES, so that entry is highlighted before any choice is made.
     */
    int size = 20;
    LinearLayout sizes;

    public RubberSelectPopupWindow(Context context) {
        super(context);
        text(panel, context.getString(R.string.upime_rubber_size), null);
        sizes = row(panel);
        for (final int n : SIZES) {
            text(sizes, String.valueOf(n), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    size = n;
                    // Unlike the pen popup, a tap here does not dismiss; closing is left to the
                    // listener.
                    onClick.checkLineSize(n);
                }
            }).setTag(n);
        }
    }

    public void setOnClickListener(OnClick onClick) {
        this.onClick = onClick;
    }

    public void show(View anchor) {
        showBeside(anchor);
    }

    @Override
    void paint() {
        super.paint();
        for (int i = 0; i < sizes.getChildCount(); i++) {
            View v = sizes.getChildAt(i);
            // Tags are boxed Integers, so equals with the int size autoboxes and compares values:
            // a size of 30 matches the third entry.
            v.setBackgroundColor(v.getTag().equals(size) ? selectedColor() : Color.TRANSPARENT);
        }
    }

    public void setThemeMode(int mode) {
        theme(mode);
    }
}
