package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.briretix.student.lib.R;

/**
 * A video comment on a page: icon plus duration label. Tap plays it through the activity's
 * player; a long press shows its delete icon.
 */
public class VideoImageView extends MediaCommentView {

    private String fileId;

    public VideoImageView(Context context) {
        super(context, Color.rgb(106, 27, 154));
        icon.setImageResource(R.drawable.video_play);
    }

    @Override
    public void onClick(View v) {
        activity.playUpime(getFileId());
    }

    @Override
    DeleteView deleteView() {
        return activity.getDeleteVideo(getSign());
    }

    /** The clip's file id, what the player is given. */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }

    /** The duration as shown, e.g. 1'15". */
    public void setVideoText(String text) {
        this.text.setText(text);
    }
}
