package com.briretix.student.lib.activity;

import android.content.Context;
import android.content.Intent;

import com.briretix.student.lib.fragment.pad.WebFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * A homework folder as the grading screen reads it: info.plist (one 201 command per page, stored
 * marks in "rcmds") and rcmds/p&lt;pid&gt;.png, each page 400 x 300 px. Test helper.
 */
public class GradingFolder {

    public final File dir;
    private final JSONArray cmds = new JSONArray();
    private final JSONArray rcmds = new JSONArray();

    /** One page per pid, in page order. */
    public GradingFolder(File parent, int... pids) throws Exception {
        dir = new File(parent, "zy" + System.nanoTime());
        new File(dir, "rcmds").mkdirs();
        for (int pid : pids) {
            String name = "p" + pid + ".png";
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "rcmds/" + name));
            cmds.put(new JSONArray("[0,201," + pid + ",0,[\"" + name + "\",0,0,400,300]]"));
        }
    }

    /** A stored entry of "rcmds", as JSON text, e.g. [0,206,901,11,0,[100,80]]. */
    public GradingFolder stored(String entry) throws Exception {
        rcmds.put(new JSONArray(entry));
        return this;
    }

    /** Writes info.plist and gives the extras the grading screen is started with. */
    public Intent intent(Context context) throws Exception {
        JSONObject info = new JSONObject().put("version", 7).put("cmds", cmds).put("rcmds", rcmds);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "info.plist"))) {
            out.write(info.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Intent(context, CheckHomeWorkActivity.class)
                .putExtra(WebFragment.PLIST_PATH, dir.getPath())
                .putExtra(WebFragment.HOEEWORK_ID, "zy1")
                .putExtra(WebFragment.PIZHU_FILE_ID, "f1")
                .putExtra(WebFragment.PIZHU_URL, "u1")
                .putExtra(WebFragment.EVALUATE_LABEL, -1)
                .putExtra(WebFragment.EVALUATE_COMMENT, "");
    }

    /** The "rcmds" of info.plist as it is now on disk. */
    public JSONArray storedNow() throws Exception {
        String text = new String(Files.readAllBytes(new File(dir, "info.plist").toPath()), StandardCharsets.UTF_8);
        return new JSONObject(text).getJSONArray("rcmds");
    }
}
