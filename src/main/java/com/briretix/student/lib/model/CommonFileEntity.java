package com.briretix.student.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file picked from the teacher's collection, as the collection page gives it:
 * {"_id", "location", "locationPath", "duration"} (the same fields as an uploaded clip).
 */
public class CommonFileEntity implements Serializable {

    @SerializedName("_id")
    private String myId;
    private String location;
    private String locationPath;
    private long duration;

    public String getMyId() {
        return myId;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationPath() {
        return locationPath;
    }

    /** In seconds. */
    public long getDuration() {
        return duration;
    }
}
