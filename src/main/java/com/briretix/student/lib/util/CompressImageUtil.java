package com.briretix.student.lib.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Compresses pictures into a folder off the main thread.
 */
public class CompressImageUtil {

    public interface CompressCallBack {
        void success(String compressPath);
    }

    /** One JS literal per compressed picture of the last call, in path order. */
    public static List<Object> list_size = new ArrayList<>();

    public void compressImage(Context context, String destDir, List<String> pictures, boolean keepName, CompressCallBack callBack) {
    }
}
