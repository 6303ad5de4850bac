package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

/** A dialog for editing a text box's content. */
public class SetTextDialog extends Dialog {

    public EditText edit_content;

    /** Called on OK; the caller dismisses the dialog. */
    public interface OnClickListener {
        void onOk();
    }

    public SetTextDialog(Context context, String initial) {
        super(context);
    }

    public void setOnClickListener(OnClickListener listener) {
    }
}
