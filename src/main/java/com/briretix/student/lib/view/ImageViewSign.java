package com.briretix.student.lib.view;

import android.content.Context;
import android.widget.RelativeLayout;

/** A right/wrong mark or seal placed on a page, with its own delete icon. */
public class ImageViewSign extends RelativeLayout {

    public boolean deleteIconVisible;

    public ImageViewSign(Context context) {
        super(context);
    }

    public void setFileName(String fileName) {
    }

    public String getFileName() {
        return null;
    }

    public void setIndex(int index) {
    }

    public int getIndex() {
        return 0;
    }

    public void setImageSrc(int index) {
    }

    public void setType(int type) {
    }

    public int getType() {
        return 0;
    }

    public void setSealImage(int res) {
    }

    public void setmyId(String id) {
    }

    public String getmyId() {
        return null;
    }

    public void setPid(int pid) {
    }

    public int getPid() {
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

    public void setMove(boolean move) {
    }

    public boolean isMove() {
        return false;
    }

    public void dismissDeleteIcon() {
    }
}
