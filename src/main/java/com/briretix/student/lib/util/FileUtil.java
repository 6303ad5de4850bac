package com.briretix.student.lib.util;

import android.content.Context;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.model.CommonFileEntity;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

/** Keeps local copies of files picked from the collection. */
public class FileUtil {

    private static final FileUtil INSTANCE = new FileUtil();

    public static FileUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the picked file's record (its JSON) as files/<user id>/collection/<file id>.json, so
     * each signed-in user has their own. Never throws: a failed write only leaves no copy.
     */
    public void saveLocalFile(Context context, CommonFileEntity entity, AppLike appLike) {
        try {
            File dir = new File(context.getFilesDir(), appLike.getBriretixUserId() + "/collection");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, entity.getMyId() + ".json"));
            out.write(new Gson().toJson(entity).getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
