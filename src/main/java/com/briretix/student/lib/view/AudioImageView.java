package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.Res;

import java.io.File;

/**
 * A recorded voice comment on a page: speaker icon plus duration label, about 60 dp wide (its
 * delete icon sits 62 dp to the right). Tap plays or stops it; a long press shows its delete icon.
 * Its context is the grading activity.
 */
public class AudioImageView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public boolean isPlaying;

    private final CheckHomeWorkActivity activity;
    private final AnimationDrawable anim;
    private final TextView text;
    private String sign;
    private int pageId;
    private int xPosition;
    private int yPosition;
    private int time;
    private File file;

    public AudioImageView(Context context) {
        super(context);
        activity = (CheckHomeWorkActivity) context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumWidth(Res.dp2px(context, 60));
        setBackgroundResource(R.drawable.media_bubble);
        int pad = Res.dp2px(context, 4);
        setPadding(pad, pad, pad, pad);
        ImageView speaker = new ImageView(context);
        speaker.setBackgroundResource(R.drawable.audio_play_anim);
        anim = (AnimationDrawable) speaker.getBackground();
        addView(speaker, new LayoutParams(Res.dp2px(context, 24), Res.dp2px(context, 24)));
        text = new TextView(context);
        text.setTextColor(Color.rgb(21, 101, 192));
        text.setTextSize(12);
        text.setPadding(pad, 0, 0, 0);
        addView(text);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            activity.stopPlayingAudio();
        } else {
            activity.playMp3(getSign(), this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        activity.dismissDeleteIcon();
        DeleteView delete = activity.getDeleteAudio(getSign());
        if (delete != null) {
            delete.showDeleteIcon();
        }
        return true;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /** The audio's name: its command id and its mp3's name. */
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

    /** The duration as shown, e.g. 1'15". */
    public void setText(String text) {
        this.text.setText(text);
    }

    public void setTime(int seconds) {
        time = seconds;
    }

    public int getTime() {
        return time;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void startAnim() {
        anim.start();
        isPlaying = true;
    }

    public void stopAnim() {
        anim.stop();
        anim.selectDrawable(0);
        isPlaying = false;
    }
}
