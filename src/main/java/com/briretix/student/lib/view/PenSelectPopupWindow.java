package com.briretix.student.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/** Popup for choosing pen or text size and colour. */
public class PenSelectPopupWindow extends PopupWindow {

    public static final int MODE_PEN = 0;
    public static final int MODE_TEXT = 1;

    /** Choices made in the popup. */
    public interface OnClick {
        void checkLineSize(int nSize);

        void checkTextSize(int nSize);

        void checkLineColor(String color, View tb);
    }

    public PenSelectPopupWindow(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClick onClick) {
    }

    public void show(View anchor, int mode) {
    }

    public int getTextSize() {
        return 0;
    }

    public String getTextColor() {
        return null;
    }

    public String getPenColor() {
        return null;
    }

    public void setThemeMode(int mode) {
    }
}
