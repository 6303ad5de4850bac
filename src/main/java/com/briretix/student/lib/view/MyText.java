/*
 * Provides a draggable, resizable text label for the homework-checking screen, inflated from
 * layout_moveview. A single onTouch handler is attached to the frame, the text, the delete icon
 * and the scale handle. It tells a tap from a drag with a 2-pixel threshold, moves the whole label
 * or resizes the inner frame depending on which child was pressed, and sends taps to onClick.
 * Editing has two steps: the first tap on the text enables editing and shows the handles, and
 * later taps ask the activity to edit the text. Moving and resizing only take effect while
 * canEdited is true. The activity must be supplied through setActivity before any tap, because
 * onClick calls it directly.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.Res;

public class MyText extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {
    public TextView tv;
    public ImageView image_scale;
    private ImageView image_delete;
    public int color;
    public int size;

    /**
     * The raw screen coordinates of the previous event, so each ACTION_MOVE applies only the
     * offset since the last event and not the offset since the press.
     */
    int lastX, lastY;//上一次移动的x,y坐标

    private CheckHomeWorkActivity activity;
    public RelativeLayout parent;
    private String myId;
    private float actionX, actionY;
    private int xPosition, yPosition;
    private float translationX, translationY;
    /**
     * Set once a drag passes the threshold; ACTION_UP reads it to decide whether the gesture
     * counts as a tap.
     */
    boolean move = false;
    /**
     * The child view pressed at ACTION_DOWN; it decides whether a drag resizes or moves, and which
     * view onClick receives.
     */
    View clickView;
    private RelativeLayout rl_bg;

    /**
     * Set by the first tap on the text or by setCanEdited; until it is true, drags change neither
     * size nor position.
     */
    private boolean canEdited;

    private int pid;

    private Context context;

    public int getxPosition() {
        return xPosition;
    }

    public void setxPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public int getyPosition() {
        return yPosition;
    }

    public void setyPosition(int yPosition) {
        this.yPosition = yPosition;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public MyText(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_moveview, this);
        initView();
    }

    public MyText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_moveview, this);
        initView();
    }


    /**
     * Every touchable child gets this view as its listener, so one handler sees the gestures on
     * all of them and tells them apart by id.
     */
    private void initView() {
        rl_bg = findViewById(R.id.rl_bg);
        image_delete = findViewById(R.id.text_close);
        tv = findViewById(R.id.tv_move);
        tv.setPadding(Res.dp2px(context, 4), Res.dp2px(context, 2), Res.dp2px(context, 4),
                Res.dp2px(context, 2));
        parent = findViewById(R.id.parent);
        image_scale = findViewById(R.id.scale);

        parent.setOnTouchListener(this);
        tv.setOnTouchListener(this);
        image_delete.setOnTouchListener(this);
        image_scale.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        Log.e("xx", "click x:" + x + ",y:" + y);

        switch (v.getId()) {
            case R.id.scale:
                Log.e("xx", "onTouch scale:" + event.getAction());
                break;
            case R.id.text_close:
                Log.e("xx", "onTouch text_close:" + event.getAction());
                break;
            case R.id.tv_move:
                Log.e("xx", "onTouch tv_move:" + event.getAction());
                break;
            default:
                Log.e("xx", "onTouch other:" + event.getAction());
                break;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;

                actionX = x;
                actionY = y;

                Log.e("xxy2", actionX + "---" + actionY);

                // A press on the frame is consumed at once; a press on a child returns false so
                // the child's own handling still runs, and clickView records which child was
                // pressed.
                if (v.getId() == R.id.parent) {//处理click事件
                    return true;
                } else {
                    clickView = v;
                    move = false;
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                int dx = x - lastX;
                int dy = y - lastY;

                // Movements of 2 pixels or less leave move false, so small finger jitter still
                // counts as a tap on release.
                if (Math.abs(dx) > 2 || Math.abs(dy) > 2) {//移动阈值，防止误判为点击事件
                    move = true;

                    if (clickView != null && clickView.getId() == R.id.scale) {
                        if (canEdited) {
                            Log.e("xx", "move scale");
                            LayoutParams layoutParams = (LayoutParams) parent.getLayoutParams();
                            Log.e("xx",
                                    String.format("move scale %d %d %d %d", parent.getWidth(), parent.getHeight(), dx, dy));
                            // Resizing adds the offset to the frame's current size: a 200x80 frame
                            // dragged by dx 10 and dy -5 becomes 210x75.
                            layoutParams.width = parent.getWidth() + dx;
                            layoutParams.height = parent.getHeight() + dy;

                            parent.setLayoutParams(layoutParams);

                            Log.e("xx", layoutParams.width + "--" + layoutParams.height);
                        }
                    } else {
                        if (canEdited) {
                            Log.e("xx", "move parent");

                            // Moving shifts this whole view by setting its margins to its current
                            // left and top plus the offset, so the parent's layout params must be
                            // MarginLayoutParams.
                            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                            layoutParams.leftMargin = dx + getLeft();
                            layoutParams.topMargin = dy + getTop();

                            setLayoutParams(layoutParams);
                        }
                    }
                }

                actionX = event.getRawX();
                actionY = event.getRawY();

                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never passed the threshold is sent to onClick, using the
                // child recorded at ACTION_DOWN.
                if (!move) {//当没有移动时为点击事件
                    onClick(clickView);
                }
                move = false;
                clickView = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture over: no click, and the next press starts afresh.
                move = false;
                clickView = null;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Centers v horizontally on the raw point and places it 10 pixels above it vertically, using
     * the frame's size to find the center.
     */
    private void moveView(View v, float rawX, float rawY) {
        LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
        layoutParams.leftMargin = (int) rawX - parent.getWidth() / 2;
        layoutParams.topMargin = (int) rawY - 10 - parent.getHeight() / 2;
        v.setLayoutParams(layoutParams);
    }

    public void setTextColor(int color) {
        this.color = color;
        tv.setTextColor(color);
    }

    public int getColor() {
        return color;
    }

    /**
     * The size is applied in dip, not sp, so it does not follow the user's font-scale setting.
     */
    public void setTextSize(int dp) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public TextView getTv() {
        return tv;
    }

    public void setActivity(CheckHomeWorkActivity activity) {
        this.activity = activity;
    }

    public void setTextContent(String str) {
        tv.setText(str);
    }

    @Override
    public void onClick(View v) {
        // clickView is null when the press started on the frame, so this check makes frame taps do
        // nothing.
        if (v != null) {
            switch (v.getId()) {
                case R.id.text_close:
                    activity.deleteText(myId);
                    break;
                case R.id.tv_move:
                    // The first tap on the text calls judge, turns editing on and shows the
                    // handles; later taps open the text editor with the current text and this
                    // label's id.
                    if (canEdited) {
                        activity.showTextWidow((tv.getText().toString()), myId);
                    } else {
                        activity.judge();
                        canEdited = true;
                        setVisible();
                    }
                    break;
            }
        }
    }

    /**
     * The background frame, the scale handle and the delete handle are hidden or shown together,
     * which marks whether the label is in edit mode.
     */
    public void setGone() {
        rl_bg.setVisibility(GONE);
        image_scale.setVisibility(GONE);
        image_delete.setVisibility(GONE);
    }

    public void setVisible() {
        rl_bg.setVisibility(VISIBLE);
        image_scale.setVisibility(VISIBLE);
        image_delete.setVisibility(VISIBLE);
    }

    public void setCanEdited(boolean canEdited) {
        this.canEdited = canEdited;
    }

    public boolean getCanEdited() {
        return canEdited;
    }

}
