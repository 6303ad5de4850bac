/*
 * Builds a placed mark as a small stack: an 18 dp delete icon centred at the top and a 25 dp image
 * beneath it, with bottom padding that makes the whole view 50 dp tall. A tap shows the delete
 * icon. Tapping that icon asks the grading activity to delete the sign by its id and drops the
 * view from the current page's draw list. The rest is plain state for the activity to set and
 * read: file name, index, type, id, pid, position and whether the sign was moved.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.CmdsUtils;

/**
 * A right/wrong mark or seal placed on a page, with its own delete icon. A mark is 25 x 50 dp with
 * the tapped point at (12, 30) dp, the centre of the mark; the delete icon sits above it and shows
 * on a tap.
 */
public class ImageViewSign extends RelativeLayout {

    /**
     * Kept in step with the delete icon's visibility by the click listener and by
     * dismissDeleteIcon.
     */
    public boolean deleteIconVisible;

    private final CheckHomeWorkActivity activity;
    private final ImageView image;
    private final ImageView delete;
    private String fileName;
    private int index;
    private int type;
    private String myId;
    private int pid;
    private int xPosition, yPosition;
    private boolean move;

    public ImageViewSign(Context context) {
        super(context);
        // The context must be the grading activity; any other context makes this cast throw.
        activity = (CheckHomeWorkActivity) context;
        int icon = CmdsUtils.dip2px(context, 18);
        int mark = CmdsUtils.dip2px(context, 25);
        delete = new ImageView(context);
        delete.setImageResource(R.drawable.ic_sign_delete);
        delete.setVisibility(INVISIBLE);
        LayoutParams deleteParams = new LayoutParams(icon, icon);
        deleteParams.addRule(CENTER_HORIZONTAL);
        addView(delete, deleteParams);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams imageParams = new LayoutParams(mark, mark);
        imageParams.topMargin = icon;
        addView(image, imageParams);
        // 50 - 18 - 25 leaves 7 dp of bottom padding, so the view is 18 + 25 + 7 = 50 dp tall; a
        // seal's 48 dp image makes it 73 dp, since this padding is not recomputed.
        setPadding(0, 0, 0, CmdsUtils.dip2px(context, 50) - icon - mark);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other delete icons are hidden through the activity before this one is shown.
                activity.dismissDeleteIcon();
                delete.setVisibility(VISIBLE);
                deleteIconVisible = true;
            }
        });
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deleteRightSign(getmyId());
                // Pages are counted from 1 here: page 1 is entry 0 of drawViewList.
                activity.drawViewList.get(activity.currentPage - 1).drawPathList.remove(ImageViewSign.this);
            }
        });
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** 0 shows a ✓, 1 a ✗. */
    public void setImageSrc(int index) {
        // Any value other than 0 gives the ✗.
        image.setImageResource(index == 0 ? R.drawable.sign_right : R.drawable.sign_error);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** A seal, larger than a mark. */
    public void setSealImage(int res) {
        image.setImageResource(res);
        int size = CmdsUtils.dip2px(getContext(), 48);
        // Changes the existing layout params in place; the delete icon and the padding stay as the
        // constructor set them.
        image.getLayoutParams().width = size;
        image.getLayoutParams().height = size;
    }

    public void setmyId(String id) {
        myId = id;
    }

    public String getmyId() {
        return myId;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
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

    /** Set once dragged: the x/y position is then the left/top, not the tapped point. */
    public void setMove(boolean move) {
        this.move = move;
    }

    public boolean isMove() {
        return move;
    }

    public void dismissDeleteIcon() {
        delete.setVisibility(INVISIBLE);
        deleteIconVisible = false;
    }
}
