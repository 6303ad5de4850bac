/*
 * Wraps Toast.makeText for a string resource and centres the toast with no offset; the caller
 * still calls show.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The app's toast: centred on the screen.
 */
public class MyToast {

    public static Toast makeText(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
