package com.briretix.student.lib.util;

import android.content.Context;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.model.CommonFileEntity;

/** Keeps local copies of files picked from the collection. */
public class FileUtil {

    private static final FileUtil INSTANCE = new FileUtil();

    public static FileUtil getInstance() {
        return INSTANCE;
    }

    public void saveLocalFile(Context context, CommonFileEntity entity, AppLike appLike) {
    }
}
