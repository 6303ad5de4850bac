package com.briretix.student.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/** Popup for choosing the eraser size. */
public class RubberSelectPopupWindow extends PopupWindow {

    /** Choices made in the popup. */
    public interface OnClick {
        void checkLineSize(int nSize);
    }

    public RubberSelectPopupWindow(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClick onClick) {
    }

    public void show(View anchor) {
    }

    public void setThemeMode(int mode) {
    }
}
