/*
 * Stand-in for the QQ share SDK's Tencent class (no registry serves that SDK): written from this
 * app's calls only, not the SDK's own code. The QQ app itself is a host program: the share is
 * handed to it by intent.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Shares to the QQ app. */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Hands the share (req_type 1: title, summary, targetUrl, imageUrl; 5: imageLocalUrl, appName)
     * to the QQ app; throws ActivityNotFoundException when no QQ app takes it. The answer goes to
     * the listener in the real SDK; this app passes none.
     */
    public void shareToQQ(Activity activity, Bundle params, Object listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params)
                .putExtra("appId", appId);
        activity.startActivity(intent);
    }
}
