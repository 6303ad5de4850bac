package com.briretix.student.lib.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.Res;

/**
 * A voice or video comment on a page: icon plus duration label, about 60 dp wide (its delete icon
 * sits 62 dp to the right). A long press shows its delete icon. Its context is the grading activity.
 */
abstract class MediaCommentView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    final CheckHomeWorkActivity activity;
    final ImageView icon;
    final TextView text;
    private String sign;
    private int pageId;
    private int xPosition;
    private int yPosition;
    private int time;

    MediaCommentView(Context context, int textColor) {
        super(context);
        activity = (CheckHomeWorkActivity) context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumWidth(Res.dp2px(context, 60));
        setBackgroundResource(R.drawable.media_bubble);
        int pad = Res.dp2px(context, 4);
        setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(Res.dp2px(context, 24), Res.dp2px(context, 24)));
        text = new TextView(context);
        text.setTextColor(textColor);
        text.setTextSize(12);
        text.setPadding(pad, 0, 0, 0);
        addView(text);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /** The delete icon paired with this comment. */
    abstract DeleteView deleteView();

    @Override
    public boolean onLongClick(View v) {
        activity.dismissDeleteIcon();
        DeleteView delete = deleteView();
        if (delete != null) {
            delete.showDeleteIcon();
        }
        return true;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /** The comment's command id (for a voice comment also its mp3's name). */
    public String getSign() {
        return sign;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setxPosition(int x) {
        xPosition = x;
    }

    public int getxPosition() {
        return xPosition;
    }

    public void setyPosition(int y) {
        yPosition = y;
    }

    public int getyPosition() {
        return yPosition;
    }

    public void setTime(int seconds) {
        time = seconds;
    }

    public int getTime() {
        return time;
    }
}
