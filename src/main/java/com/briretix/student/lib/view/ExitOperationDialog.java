package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;

/** A confirm dialog with a message and OK/cancel buttons. */
public class ExitOperationDialog extends Dialog {

    /** Receives the button taps; the listener dismisses the dialog. */
    public interface OnClickListener {
        void onOk(ExitOperationDialog dialog);

        void onCancel(ExitOperationDialog dialog);
    }

    public ExitOperationDialog(Context context, int msgRes, int okRes, int cancelRes) {
        super(context);
    }

    public void setOnClickListener(OnClickListener listener) {
    }
}
