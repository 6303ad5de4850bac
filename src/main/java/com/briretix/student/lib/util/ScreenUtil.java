/*
 * Both sizes come in pixels from the context's resource display metrics, so they are whatever
 * those metrics currently report.
 */
package com.briretix.student.lib.util;

import android.content.Context;

/**
 * The display's size in px.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
