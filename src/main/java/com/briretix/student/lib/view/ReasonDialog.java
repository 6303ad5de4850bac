package com.briretix.student.lib.view;

import android.content.Context;

import com.briretix.student.lib.R;

/** A dialog asking why an AI-check answer is wrong: a text dialog that starts empty. */
public class ReasonDialog extends SetTextDialog {

    public ReasonDialog(Context context) {
        super(context, "");
        edit_content.setHint(R.string.reason_hint);
    }
}
