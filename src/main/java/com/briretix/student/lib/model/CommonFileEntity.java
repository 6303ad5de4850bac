package com.briretix.student.lib.model;

import java.io.Serializable;

/** A file picked from the teacher's collection. */
public class CommonFileEntity implements Serializable {

    public String getMyId() {
        return null;
    }

    public String getLocation() {
        return null;
    }

    public String getLocationPath() {
        return null;
    }

    /** In seconds. */
    public long getDuration() {
        return 0;
    }
}
