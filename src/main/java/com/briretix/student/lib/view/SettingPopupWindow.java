/*
 * Adds mic and camera switches to the panel, then switch-camera and exit rows, each forwarding to
 * the listener. One change listener serves both switches and tells them apart by identity. The
 * silent flag lets the page-driven setters change a switch without the callback firing.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.briretix.student.lib.R;

/**
 * Popup with the mic and camera switches, switch-camera and exit. The switches call back only when
 * the user flips them: setMicChecked and setCameraChecked mirror the page's status silently, or it
 * would echo back to the page.
 */
public class SettingPopupWindow extends UpimePopup {

    /** Choices made in the popup. */
    public interface OnClick {
        void exit();

        void cameraChecked(boolean open);

        void micChecked(boolean open);

        void switchCamera();
    }

    OnClick onClick;
    Switch mic, camera;
    /**
     * True only for the span of a programmatic setChecked.
     */
    boolean silent = false;

    public SettingPopupWindow(Context context) {
        super(context);
        mic = addSwitch(R.string.upime_setting_mic);
        camera = addSwitch(R.string.upime_setting_camera);
        text(panel, context.getString(R.string.upime_setting_switch_camera), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.switchCamera();
            }
        });
        text(panel, context.getString(R.string.upime_setting_exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.exit();
            }
        });
    }

    private Switch addSwitch(int textRes) {
        final Switch s = new Switch(context);
        s.setText(textRes);
        s.setPadding(px(8), px(6), px(8), px(6));
        s.setSwitchPadding(px(12));
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                // With no listener set, flips are ignored rather than forwarded.
                if (silent || onClick == null)
                    return;
                // Any switch that is not mic is treated as camera; only these two switches use
                // this listener.
                if (b == mic)
                    onClick.micChecked(isChecked);
                else
                    onClick.cameraChecked(isChecked);
            }
        });
        panel.addView(s);
        return s;
    }

    public void setOnClickListener(OnClick onClick) {
        this.onClick = onClick;
    }

    public void show(View anchor) {
        showBeside(anchor);
    }

    public void setMicChecked(boolean checked) {
        // setChecked runs the change listener synchronously when the state changes, so raising the
        // flag around it suppresses the callback; setting the same state fires nothing.
        silent = true;
        mic.setChecked(checked);
        silent = false;
    }

    public void setCameraChecked(boolean checked) {
        silent = true;
        camera.setChecked(checked);
        silent = false;
    }

    /**
     * Applies the theme mode through the shared popup base.
     */
    public void setMode(int mode) {
        theme(mode);
    }
}
