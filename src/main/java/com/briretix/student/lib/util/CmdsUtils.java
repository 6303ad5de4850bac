package com.briretix.student.lib.util;

import android.content.Context;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.view.ImageViewSign;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids and density conversions for the editor and grading commands, and the grading commands
 * recorded on the grading screen. Each entry is an ArrayList whose toString() is the command's
 * JSON text (CheckHomeWorkActivity.writeCmds parses it): numbers stay numbers, nested arrays are
 * JSONArrays and strings are quoted. Coordinates are in a page 500 units wide.
 * <ul>
 * <li>206 ✓/✗: [0, 206, id, pid, index (0 right, 1 wrong), [x, y], fileName]</li>
 * <li>300 seal: [0, 300, id, pid, seal type, [x, y], fileName]. The seal type is the one addSign
 * takes (2 hard … 6 excellent, grade + 2), never 0 or 1, so a stored seal is not read back as a
 * ✓ or ✗; the grade is also in the file name (grade_&lt;grade&gt;.png).</li>
 * <li>301: [0, 301, right, wrong], one at most.</li>
 * <li>203 voice: [0, 203, id, pid, [fileName, 0, 0, 0, 0, seconds], [x, y]]</li>
 * <li>210 video: [0, 210, id, pid, [url, upimeName, seconds, fileId, locationPath], [x, y]]</li>
 * </ul>
 */
public class CmdsUtils {

    private static final AtomicInteger lastId = new AtomicInteger();

    private static final CmdsUtils INSTANCE = new CmdsUtils();

    /** The key of the single 301 entry in indexPoint. */
    private static final String RIGHT_AND_WRONG = "301";

    /** The grading commands recorded in this session, each an ArrayList. */
    public List<Object> cmdsList = new ArrayList<>();

    /** indexPoint[i] is the id of cmdsList[i]. */
    public List<String> indexPoint = new ArrayList<>();

    public static CmdsUtils getInstance() {
        return INSTANCE;
    }

    /** Records a ✓/✗ (206) or seal (300) at its tap point; a moved sign's position is its left/top. */
    public void saveCmds(ImageViewSign sign, float ratio) {
        float x = sign.getxPosition() / ratio;
        float y = sign.getyPosition() / ratio;
        if (sign.isMove()) {
            x += CheckHomeWorkActivity.pointOffsetX;
            y += CheckHomeWorkActivity.pointOffsetY;
        }
        int index = sign.getType() == 300 ? sign.getIndex() + CheckHomeWorkActivity.SEAL_HARD : sign.getIndex();
        put(sign.getmyId(), entry(sign.getType(), sign.getmyId(), sign.getPid(), index, point(x, y),
                JSONObject.quote(sign.getFileName())));
    }

    public void saveAudioCmds(String id, int pid, String fileName, int x, int y, float ratio, int durSec) {
        JSONArray audio = new JSONArray().put(fileName).put(0).put(0).put(0).put(0).put(durSec);
        put(id, entry(203, id, pid, audio, point(x / ratio, y / ratio)));
    }

    public void saveVideoCmds(int x, int y, float ratio, String upimeName, String id, int pid,
                              String fileId, String url, String locationPath, int durSec) {
        JSONArray video = new JSONArray().put(url).put(upimeName).put(durSec).put(fileId).put(locationPath);
        put(id, entry(210, id, pid, video, point(x / ratio, y / ratio)));
    }

    /** Moves a recorded voice or video entry to (x, y), in 500-units. */
    public void updatePosition(String id, float x, float y) {
        int i = indexPoint.indexOf(id);
        if (i >= 0) {
            ((ArrayList<Object>) cmdsList.get(i)).set(5, point(x, y));
        }
    }

    public void deleteCmds(String id) {
        int i = indexPoint.indexOf(id);
        if (i >= 0) {
            indexPoint.remove(i);
            cmdsList.remove(i);
        }
    }

    /** Puts or replaces the one [0, 301, right, wrong] entry. */
    public void addRightAndWrong(int right, int wrong) {
        put(RIGHT_AND_WRONG, new ArrayList<Object>(Arrays.asList(0, 301, right, wrong)));
    }

    /** A copy of the array without the element at index. */
    public static JSONArray removeJson(int index, JSONArray array) {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                copy.put(array.opt(i));
            }
        }
        return copy;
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

    /** Replaces the entry with this id, or appends it. */
    private void put(String id, ArrayList<Object> entry) {
        int i = indexPoint.indexOf(id);
        if (i >= 0) {
            cmdsList.set(i, entry);
        } else {
            indexPoint.add(id);
            cmdsList.add(entry);
        }
    }

    /** [0, type, id, pid, rest…]; an all-digit id is written as a number, any other quoted. */
    private static ArrayList<Object> entry(int type, String id, int pid, Object... rest) {
        ArrayList<Object> entry = new ArrayList<>();
        entry.add(0);
        entry.add(type);
        entry.add(id.matches("0|[1-9]\\d{0,17}") ? Long.valueOf(id) : JSONObject.quote(id));
        entry.add(pid);
        entry.addAll(Arrays.asList(rest));
        return entry;
    }

    private static JSONArray point(float x, float y) {
        return new JSONArray().put((Object) x).put((Object) y);
    }
}
