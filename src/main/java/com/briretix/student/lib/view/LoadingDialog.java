/*
 * Builds a padded row holding a progress spinner and a message from a string resource, and routes
 * show and dismiss through a main-looper handler.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message. show and dismiss may be called from any thread.
 */
public class LoadingDialog extends Dialog {

    /**
     * Bound to the main looper, so the posted calls run on the UI thread whatever thread posts
     * them.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context, int msgRes, boolean cancelable) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels: at density 2.0 this is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msgRes);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        setCancelable(cancelable);
    }

    @Override
    public void show() {
        // Posted even from the main thread, so the dialog appears on a later loop pass; a show
        // followed by a dismiss run in the order they were posted.
        main.post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.super.show();
            }
        });
    }

    @Override
    public void dismiss() {
        main.post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.super.dismiss();
            }
        });
    }
}
