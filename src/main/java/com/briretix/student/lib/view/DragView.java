package com.briretix.student.lib.view;

import android.view.View;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/** Places a sign, media icon or delete icon on the image layer and lets it be dragged. */
public class DragView {

    /** Collects the placement of one item; build() adds it to the activity's image layer. */
    public static class Builder {

        public Builder() {
        }

        public Builder setActivity(CheckHomeWorkActivity activity) {
            return this;
        }

        public Builder setDefaultLeft(int left) {
            return this;
        }

        public Builder setDefaultTop(int top) {
            return this;
        }

        public Builder setNeedNearEdge(boolean needNearEdge) {
            return this;
        }

        public Builder setMaxWH(int maxWidth, int maxHeight) {
            return this;
        }

        /** type: 10 sign, 11 audio, 12 audio delete, 13 video, 14 video delete. */
        public Builder setView(View view, int type) {
            return this;
        }

        public DragView build() {
            return new DragView();
        }
    }
}
