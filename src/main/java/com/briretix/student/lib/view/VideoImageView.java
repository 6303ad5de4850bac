package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.Res;

/**
 * A video comment on a page: icon plus duration label, about 60 dp wide. Tap plays it through
 * the activity's player; a long press shows its delete icon. Its context is the grading activity.
 */
public class VideoImageView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private final CheckHomeWorkActivity activity;
    private final TextView text;
    private String sign;
    private int pageId;
    private int xPosition;
    private int yPosition;
    private String fileId;
    private int time;

    public VideoImageView(Context context) {
        super(context);
        activity = (CheckHomeWorkActivity) context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumWidth(Res.dp2px(context, 60));
        setBackgroundResource(R.drawable.media_bubble);
        int pad = Res.dp2px(context, 4);
        setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.video_play);
        addView(icon, new LayoutParams(Res.dp2px(context, 24), Res.dp2px(context, 24)));
        text = new TextView(context);
        text.setTextColor(Color.rgb(106, 27, 154));
        text.setTextSize(12);
        text.setPadding(pad, 0, 0, 0);
        addView(text);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        activity.playUpime(getFileId());
    }

    @Override
    public boolean onLongClick(View v) {
        activity.dismissDeleteIcon();
        DeleteView delete = activity.getDeleteVideo(getSign());
        if (delete != null) {
            delete.showDeleteIcon();
        }
        return true;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /** The video's command id. */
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

    /** The clip's file id, what the player is given. */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setTime(int seconds) {
        time = seconds;
    }

    /** The duration as shown, e.g. 1'15". */
    public void setVideoText(String text) {
        this.text.setText(text);
    }
}
