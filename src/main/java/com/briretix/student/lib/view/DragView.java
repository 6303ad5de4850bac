/*
 * Adds an item to the activity's image layer at a given margin. For signs, voice icons and video
 * icons, it also moves the item with the finger by changing its margins. A Builder gathers the
 * activity, start margins, bounds and type; build places the view and returns the touch listener.
 * On release a moved item may snap to a side edge, then drop saves its place and moves a voice or
 * video icon's delete icon beside it. A press that does not move becomes a click or a long click.
 */
package com.briretix.student.lib.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.CmdsUtils;

/**
 * Places a sign, media icon or delete icon on the image layer and lets it be dragged. A dragged
 * sign, voice or video icon records its new place; a press that does not move is a click, or a
 * long click when held.
 */
public class DragView implements View.OnTouchListener {

    private final Builder b;
    /**
     * Finger position and margins at ACTION_DOWN; each move is measured from these, not from the
     * previous event.
     */
    private float downRawX, downRawY;
    private int startLeft, startTop;
    /**
     * Set once the finger passes the touch slop; at ACTION_UP it decides between a drop and a
     * click.
     */
    private boolean moved;

    private DragView(Builder b) {
        this.b = b;
    }

    /** Collects the placement of one item; build() adds it to the activity's image layer. */
    public static class Builder {

        private CheckHomeWorkActivity activity;
        private int left, top;
        private boolean needNearEdge;
        private int maxWidth, maxHeight;
        private View view;
        private int type;

        public Builder() {
        }

        public Builder setActivity(CheckHomeWorkActivity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setDefaultLeft(int left) {
            this.left = left;
            return this;
        }

        public Builder setDefaultTop(int top) {
            this.top = top;
            return this;
        }

        /** With true, a dropped item moves to the nearer side edge of the page. */
        public Builder setNeedNearEdge(boolean needNearEdge) {
            this.needNearEdge = needNearEdge;
            return this;
        }

        /** Keeps a dragged item within this size (the page's). */
        public Builder setMaxWH(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            return this;
        }

        /** type: 10 sign, 11 audio, 12 audio delete, 13 video, 14 video delete. */
        public Builder setView(View view, int type) {
            this.view = view;
            this.type = type;
            return this;
        }

        /**
         * Needs setActivity and setView to have been called first. The view is taken from any old
         * parent, because a view can have only one parent and addView would throw otherwise.
         */
        public DragView build() {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = left;
            params.topMargin = top;
            activity.imageLayer.addView(view, params);
            DragView dragView = new DragView(this);
            // Delete icons (12, 14) are placed but get no listener, so they keep their ordinary
            // click handling.
            if (type == 10 || type == 11 || type == 13) {
                view.setOnTouchListener(dragView);
            }
            return dragView;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views from intercepting the rest of this gesture.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startLeft = params.leftMargin;
                startTop = params.topMargin;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float ratio = b.activity.getRatio();
                // Screen movement divided by the activity's ratio gives margin units: with ratio
                // 2, a 60 px move changes the margin by 30.
                int dx = (int) ((event.getRawX() - downRawX) / ratio);
                int dy = (int) ((event.getRawY() - downRawY) / ratio);
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // Until the slop is passed once, small jitter is ignored and the press can still
                // count as a click.
                if (!moved && Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                    break;
                }
                moved = true;
                params.leftMargin = startLeft + dx;
                params.topMargin = startTop + dy;
                if (b.maxWidth > 0) {
                    // Clamps into 0 to maxWidth minus the view's width; a view wider than that
                    // space ends at 0. A maxWidth of 0 turns clamping off.
                    params.leftMargin = Math.max(0, Math.min(b.maxWidth - v.getWidth(), params.leftMargin));
                    params.topMargin = Math.max(0, Math.min(b.maxHeight - v.getHeight(), params.topMargin));
                }
                v.setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A press held for at least the system long-press timeout without moving
                    // counts as a long click.
                    if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                        v.performLongClick();
                    } else {
                        v.performClick();
                    }
                } else {
                    if (b.needNearEdge) {
                        int width = b.activity.getCurrentWidth();
                        // Snaps by the view's centre: with page width 1000 and view width 80, a
                        // left of 300 gives centre 340 < 500, so left 0; a left of 600 gives 640,
                        // so left 920.
                        params.leftMargin = params.leftMargin + v.getWidth() / 2 < width / 2 ? 0 : width - v.getWidth();
                        v.setLayoutParams(params);
                    }
                    drop(v, params.leftMargin, params.topMargin);
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so the later events of the gesture keep coming here.
        return true;
    }

    /** Records where the item now is; a voice or video icon takes its delete icon along. */
    private void drop(View v, int left, int top) {
        CheckHomeWorkActivity act = b.activity;
        // Voice and video positions are stored for a 500-pixel-wide page: at width 1000 the ratio
        // is 2, so a left of 300 is saved as 150.
        float ratio = act.getCurrentWidth() / 500f;
        CmdsUtils cmds = CmdsUtils.getInstance();
        DeleteView delete = null;
        if (b.type == 10) {
            ImageViewSign sign = (ImageViewSign) v;
            sign.setMove(true);
            sign.setxPosition(left);
            sign.setyPosition(top);
            cmds.saveCmds(sign, ratio);
        } else if (b.type == 11) {
            AudioImageView audio = (AudioImageView) v;
            audio.setxPosition(left);
            audio.setyPosition(top);
            cmds.updatePosition(audio.getSign(), left / ratio, top / ratio);
            delete = act.getDeleteAudio(audio.getSign());
        } else if (b.type == 13) {
            VideoImageView video = (VideoImageView) v;
            video.setxPosition(left);
            video.setyPosition(top);
            cmds.updatePosition(video.getSign(), left / ratio, top / ratio);
            delete = act.getDeleteVideo(video.getSign());
        }
        if (delete != null) {
            // Keeps the delete icon 62 dp to the right of its comment at the same top, in both its
            // fields and its layout margins.
            int deleteLeft = left + CmdsUtils.dip2px(act, 62);
            delete.setxPosition(deleteLeft);
            delete.setyPosition(top);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) delete.getLayoutParams();
            params.leftMargin = deleteLeft;
            params.topMargin = top;
            delete.setLayoutParams(params);
        }
    }
}
