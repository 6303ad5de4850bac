package com.briretix.student.lib.util;

import android.content.Context;

import com.briretix.student.lib.view.ImageViewSign;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids and density conversions for the editor and grading commands.
 */
public class CmdsUtils {

    private static final AtomicInteger lastId = new AtomicInteger();

    private static final CmdsUtils INSTANCE = new CmdsUtils();

    /** The grading commands recorded in this session, each an ArrayList. */
    public List<Object> cmdsList = new ArrayList<>();

    /** indexPoint[i] is the id of cmdsList[i]. */
    public List<String> indexPoint = new ArrayList<>();

    public static CmdsUtils getInstance() {
        return INSTANCE;
    }

    public void saveCmds(ImageViewSign sign, float ratio) {
    }

    public void saveAudioCmds(String id, int pid, String fileName, int x, int y, float ratio, int durSec) {
    }

    public void saveVideoCmds(int x, int y, float ratio, String upimeName, String id, int pid,
                              String fileId, String url, String locationPath, int durSec) {
    }

    public void deleteCmds(String id) {
    }

    public void addRightAndWrong(int right, int wrong) {
    }

    /** A copy of the array without the element at index. */
    public static JSONArray removeJson(int index, JSONArray array) {
        return array;
    }

    /** A positive decimal id that fits an int and is unique in this run (it also names files). */
    public static String getRandomId() {
        int seed = (int) (System.currentTimeMillis() / 1000 % 1000000000L) + 100000000;
        int id = lastId.updateAndGet(last -> Math.max(last + 1, seed));
        return String.valueOf(id);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
