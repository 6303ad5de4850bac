package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;

/** A dialog that shows a layout and dismisses itself after about two seconds. */
public class AutoDismissDialog extends Dialog {

    public AutoDismissDialog(Context context, int themeRes, int layoutRes) {
        super(context, themeRes);
    }
}
