package com.briretix.student.lib.view;

import android.content.Context;
import android.widget.ImageView;

/** The delete icon shown beside an audio or video comment. */
public class DeleteView extends ImageView {

    public boolean deleteIsVisible;

    public DeleteView(Context context) {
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

    public void showDeleteIcon() {
    }

    public void dismissDeleteIcon() {
    }
}
