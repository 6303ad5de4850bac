package com.briretix.student.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/** Popup for taking a photo or choosing a picture. */
public class PicSelectPopupWindow extends PopupWindow {

    /** Choices made in the popup. */
    public interface OnClick {
        void take();

        void choose();
    }

    public PicSelectPopupWindow(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClick onClick) {
    }

    public void show(View anchor) {
    }

    public void setThemeMode(int mode) {
    }
}
