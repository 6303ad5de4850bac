package com.briretix.student.lib.util;

import android.content.Context;

import com.briretix.util.BriretixProp;

/**
 * Resource helpers: server image addresses and density conversions.
 */
public class Res {

    /** A path relative to the server becomes its full address; absolute ones and null stay. */
    public static String getRealImgUrl(String url) {
        if (url == null || url.isEmpty() || url.contains("://")) {
            return url;
        }
        return BriretixProp.getThrift_server() + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
