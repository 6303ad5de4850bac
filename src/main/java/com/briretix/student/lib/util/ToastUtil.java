/*
 * Each showShort posts its toast to the main looper, so it can be called from any thread. The
 * resource-id forms resolve the text on the caller's thread first.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.briretix.student.lib.R;

/**
 * Short toasts, shown on the main thread whichever thread asks.
 */
public class ToastUtil {

    public static void showShort(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The toast is built from the application context, not from the context that was
                // passed in.
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShort(Context context, int resId) {
        // The string is looked up here, before the post, on the calling thread.
        showShort(context, context.getString(resId));
    }

    public static void showNetErrorShort(Context context) {
        showShort(context, R.string.net_error);
    }
}
