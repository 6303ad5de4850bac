package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.CmdsUtils;

/**
 * A page thumbnail in the side strip, 80 dp wide; tapping it switches the grading screen to that
 * page and moves the highlight (R.drawable.image_selected, showing round it) here.
 */
public class ChagePageView extends ImageView {

    private CheckHomeWorkActivity mActivity;
    private int page;

    public ChagePageView(Context context) {
        super(context);
        int frame = CmdsUtils.dip2px(context, 3);
        setPadding(frame, frame, frame, frame);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page == mActivity.currentPage) {
                    return;
                }
                mActivity.hideAll(4);
                mActivity.toPage(page);
                mActivity.changeNextPreImage();
                mActivity.setPageSize(page);
                mActivity.setChangePic(mActivity.pidList.get(page - 1));
                for (ChagePageView pageView : mActivity.list_page) {
                    pageView.setBackgroundResource(0);
                }
                setBackgroundResource(R.drawable.image_selected);
            }
        });
    }

    public void setmActivity(CheckHomeWorkActivity activity) {
        mActivity = activity;
    }

    /** Shows a copy scaled down to 80 dp wide, keeping the page's shape. */
    public void setBitmap(Bitmap bitmap) {
        int width = CmdsUtils.dip2px(getContext(), 80);
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public void setPage(int page) {
        this.page = page;
    }
}
