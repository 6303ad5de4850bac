/*
 * Stand-in for the QQ share SDK's Tencent class (no registry serves that SDK): written from this
 * app's calls only, not the SDK's own code. The QQ app itself is a host program.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Shares to the QQ app. */
public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, Object listener) {
    }
}
