package com.briretix.student.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Image helpers.
 */
public class ImageUtil {

    private static final ImageUtil INSTANCE = new ImageUtil();

    public static ImageUtil getInsatnce() {
        return INSTANCE;
    }

    /**
     * Draws the view at its size into the image file at path, replacing it: PNG when the path ends
     * with .png, else JPEG on white. Never throws; a view with no size writes nothing.
     */
    public void viewSaveToImage(View v, String path) {
        try {
            if (v.getWidth() <= 0 || v.getHeight() <= 0) return;
            Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            boolean png = path.toLowerCase(Locale.ROOT).endsWith(".png");
            if (!png) canvas.drawColor(Color.WHITE);
            v.draw(canvas);
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
            }
            bitmap.recycle();
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B};

    /** An avatar placeholder: the name's first letters in white on a coloured circle. */
    public static Bitmap createTextImage(String name) {
        String text = name == null ? "" : name.trim();
        if (text.length() > 2) text = text.substring(0, 2);
        int size = 96;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[Math.abs(text.hashCode()) % COLORS.length]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
