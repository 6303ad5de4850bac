package com.briretix.student.lib.wxapi;

import android.app.Activity;

/**
 * The activity the WeChat app calls back with a share's answer.
 */
public class WXEntryActivity extends Activity {
}
