package com.briretix.student.lib.view;

import android.content.Context;

/**
 * Makes the app's loading dialogs.
 */
public class progressDialog {

    public static LoadingDialog getMyDialog(Context context, int msgRes, boolean cancelable) {
        return new LoadingDialog(context, msgRes, cancelable);
    }
}
