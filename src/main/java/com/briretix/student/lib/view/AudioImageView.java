package com.briretix.student.lib.view;

import android.content.Context;
import android.widget.LinearLayout;

import java.io.File;

/** A recorded voice comment on a page: speaker icon plus duration label. */
public class AudioImageView extends LinearLayout {

    public boolean isPlaying;

    public AudioImageView(Context context) {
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

    public void setText(String text) {
    }

    public void setTime(int seconds) {
    }

    public int getTime() {
        return 0;
    }

    public void setFile(File file) {
    }

    public File getFile() {
        return null;
    }

    public void startAnim() {
    }

    public void stopAnim() {
    }
}
