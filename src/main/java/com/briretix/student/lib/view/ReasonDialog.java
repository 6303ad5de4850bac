package com.briretix.student.lib.view;

import android.content.Context;

/** A dialog asking why an AI-check answer is wrong. */
public class ReasonDialog extends SetTextDialog {

    public ReasonDialog(Context context) {
        super(context, "");
    }
}
