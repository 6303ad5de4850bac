package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.briretix.student.lib.AppLike;

/**
 * Base of the app's activities: the application and the context at hand. Sets no content, so a
 * subclass may still request window features after super.onCreate.
 */
public class BaseActivity extends Activity {

    protected AppLike appLike;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLike = AppLike.getAppLike();
        mContext = this;
    }

    /** The real back action, once no page or fragment wants the key. */
    public void myBackPressed() {
        super.onBackPressed();
    }
}
