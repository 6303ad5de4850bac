package com.briretix.student.lib.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Hosts the web app's media pages: the player and the recorder.
 */
public class WebWrapper extends BaseActivity {

    public static void startP403Player(Context context, Intent intent) {
    }

    public static void startP403Record(Context context, Intent intent) {
    }

    public static void startP403RecordForResult(Fragment fragment, Intent intent, int requestCode) {
    }
}
