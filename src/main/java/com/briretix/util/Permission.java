package com.briretix.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests.
 */
public class Permission {

    /** Asks for the camera, microphone and storage where any is missing. */
    public static void permissionCA2(Activity activity) {
        request(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    /** True with camera and microphone; otherwise asks for them (request code 666) and returns false. */
    public static boolean permissionCA(Activity activity) {
        return !request(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 666);
    }

    public static boolean permissionRW(Activity activity) {
        return granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean permissionAudio(Activity activity) {
        return granted(activity, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean granted(Activity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** @return true when something was missing and has been asked for. */
    private static boolean request(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!granted(activity, p)) missing.add(p);
        }
        if (missing.isEmpty()) return false;
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return true;
    }
}
