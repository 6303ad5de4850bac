package com.briretix.student.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/** Popup with the mic and camera switches, switch-camera and exit. */
public class SettingPopupWindow extends PopupWindow {

    /** Choices made in the popup. */
    public interface OnClick {
        void exit();

        void cameraChecked(boolean open);

        void micChecked(boolean open);

        void switchCamera();
    }

    public SettingPopupWindow(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClick onClick) {
    }

    public void show(View anchor) {
    }

    public void setMicChecked(boolean checked) {
    }

    public void setCameraChecked(boolean checked) {
    }

    public void setMode(int mode) {
    }
}
