/*
 * Shows a dialog with a given theme and layout, and closes it two seconds after each show unless
 * it was dismissed first.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A dialog that shows a layout and dismisses itself after about two seconds. */
public class AutoDismissDialog extends Dialog {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public AutoDismissDialog(Context context, int themeRes, int layoutRes) {
        super(context, themeRes);
        setContentView(layoutRes);
    }

    @Override
    public void show() {
        super.show();
        // Waits 2000 ms. A second show queues a second timer, and whichever runs first dismisses
        // the dialog and clears both.
        handler.postDelayed(dismiss, 2000);
    }

    @Override
    public void dismiss() {
        // Cancels the pending timer, so a dismissal by hand leaves no call waiting.
        handler.removeCallbacks(dismiss);
        super.dismiss();
    }
}
