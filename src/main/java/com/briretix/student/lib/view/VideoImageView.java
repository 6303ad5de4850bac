package com.briretix.student.lib.view;

import android.content.Context;
import android.widget.LinearLayout;

/** A video comment on a page: icon plus duration label. */
public class VideoImageView extends LinearLayout {

    public VideoImageView(Context context) {
        super(context);
    }

    public void setSign(String sign) {
    }

    public String getSign() {
        return null;
    }

    public void setPageId(int pageId) {
    }

    public int getPageId() {
        return 0;
    }

    public void setxPosition(int x) {
    }

    public int getxPosition() {
        return 0;
    }

    public void setyPosition(int y) {
    }

    public int getyPosition() {
        return 0;
    }

    public void setFileId(String fileId) {
    }

    public String getFileId() {
        return null;
    }

    public void setTime(int seconds) {
    }

    public void setVideoText(String text) {
    }
}
