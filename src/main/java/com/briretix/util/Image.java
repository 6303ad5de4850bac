/*
 * Writes a bitmap into the public Pictures folder, choosing PNG or JPEG by the file name, then
 * asks the media scanner to index it; any failure comes back as false.
 */
package com.briretix.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves pictures to the gallery.
 */
public class Image {

    /** Writes the bitmap to the public Pictures folder under name and tells the media scanner. */
    public static boolean saveToGallery(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) return false;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name);
        try {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Case is ignored: "a.PNG" gives PNG, and any other ending, ".jpg" or none, gives
                // JPEG at quality 100.
                Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                if (!bitmap.compress(format, 100, out)) return false;
            }
            // Sent only after the stream is closed, so the scanner reads a complete file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
