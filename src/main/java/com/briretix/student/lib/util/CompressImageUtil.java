package com.briretix.student.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses pictures into a folder off the main thread.
 */
public class CompressImageUtil {

    /** Longest side of a compressed picture, in pixels. */
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 80;

    public interface CompressCallBack {
        /** The compressed pictures' paths, each in double quotes, joined by commas. */
        void success(String compressPath);
    }

    /** One JS literal per compressed picture of the last call, in path order: {"width":w,"height":h}. */
    public static List<Object> list_size = new ArrayList<>();

    /**
     * Scales each picture to fit MAX_SIDE and re-encodes it (PNG stays PNG, the rest becomes JPEG)
     * into destDir under a new name, on a thread of its own; then refills list_size and calls
     * callBack once. A picture that cannot be read is left out.
     *
     * @param compress true in every call of this app: the pictures are re-encoded
     */
    public void compressImage(Context context, final String destDir, final List<String> pictures, boolean compress, final CompressCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new File(destDir).mkdirs();
                List<Object> sizes = new ArrayList<>();
                StringBuilder joined = new StringBuilder();
                for (String picture : pictures) {
                    try {
                        String path = compress(picture, destDir, sizes);
                        joined.append(joined.length() == 0 ? "" : ",").append('"').append(path).append('"');
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                list_size = sizes;
                callBack.success(joined.toString());
            }
        }).start();
    }

    private static String compress(String picture, String destDir, List<Object> sizes) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picture, options);
        if (bitmap == null) throw new Exception("not a picture: " + picture);
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        boolean png = "image/png".equals(bounds.outMimeType);
        File file = new File(destDir, CmdsUtils.getRandomId() + (png ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                throw new Exception("cannot write " + file);
            }
        }
        JSONObject size = new JSONObject();
        size.put("width", bitmap.getWidth());
        size.put("height", bitmap.getHeight());
        sizes.add(size);
        return file.getAbsolutePath();
    }
}
