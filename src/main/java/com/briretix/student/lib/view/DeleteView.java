/*
 * A delete icon tied to one comment id, with a page and a position that the drag code keeps in
 * step with its comment. It starts invisible and ignores taps until showDeleteIcon. A tap asks the
 * activity whether this is that id's audio delete icon and deletes the audio if so, or else the
 * video.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/**
 * The delete icon beside an audio or video comment. Hidden until its comment is long-pressed;
 * a tap then deletes that comment. Its context is the grading activity.
 */
public class DeleteView extends ImageView implements View.OnClickListener {

    /**
     * Mirrors the visibility set by showDeleteIcon and dismissDeleteIcon; onClick reads it.
     */
    public boolean deleteIsVisible;

    private final CheckHomeWorkActivity activity;
    private String sign;
    private int pageId;
    private int xPosition;
    private int yPosition;

    public DeleteView(Context context) {
        super(context);
        // The context must be a CheckHomeWorkActivity, or this cast throws ClassCastException.
        activity = (CheckHomeWorkActivity) context;
        setImageResource(R.drawable.delete_media);
        setVisibility(INVISIBLE);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!deleteIsVisible) {
            return;
        }
        // An identity check: any icon that is not the registered audio one for this sign is
        // treated as a video's.
        if (activity.getDeleteAudio(getSign()) == this) {
            activity.deleteAudio(getSign());
        } else {
            activity.deleteVideo(getSign());
        }
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /** The id of the comment it deletes. */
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

    public void showDeleteIcon() {
        setVisibility(VISIBLE);
        deleteIsVisible = true;
    }

    public void dismissDeleteIcon() {
        setVisibility(INVISIBLE);
        deleteIsVisible = false;
    }
}
