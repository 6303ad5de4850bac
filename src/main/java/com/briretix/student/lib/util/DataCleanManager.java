/*
 * Deletes everything inside the app's external cache folder, depth first, and keeps the folder
 * itself.
 */
package com.briretix.student.lib.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's caches.
 */
public class DataCleanManager {

    /** Empties the external cache folder. */
    public static void cleanExternalCache(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null) deleteContents(dir);
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a path that is not a folder or cannot be read, so there is
        // nothing to walk.
        if (files == null) return;
        for (File f : files) {
            // A folder must be emptied before delete can remove it; delete's result is ignored, so
            // anything that cannot be removed just stays.
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }
}
