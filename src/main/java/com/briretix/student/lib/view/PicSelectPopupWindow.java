/*
 * Fills the panel with two text rows, take and choose, each calling the matching listener method;
 * nothing in this class dismisses the popup.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.view.View;

import com.briretix.student.lib.R;

/** Popup for taking a photo or choosing a picture; the listener closes it. */
public class PicSelectPopupWindow extends UpimePopup {

    /** Choices made in the popup. */
    public interface OnClick {
        void take();

        void choose();
    }

    OnClick onClick;

    public PicSelectPopupWindow(Context context) {
        super(context);
        // The listener is read at tap time, so setOnClickListener must be called before either row
        // is tapped.
        text(panel, context.getString(R.string.upime_pic_take), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.take();
            }
        });
        text(panel, context.getString(R.string.upime_pic_choose), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.choose();
            }
        });
    }

    public void setOnClickListener(OnClick onClick) {
        this.onClick = onClick;
    }

    public void show(View anchor) {
        showBeside(anchor);
    }

    public void setThemeMode(int mode) {
        theme(mode);
    }
}
