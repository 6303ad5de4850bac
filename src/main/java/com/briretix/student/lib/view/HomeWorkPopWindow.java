/*
 * Shows a popup over the homework-checking activity, either as a voice-recording panel or as a
 * grade-seal picker, with a shared toolbar in both. The popup is held as a lazily created
 * singleton. Each showPopWindwo call builds a fresh inner PopupWindow, inflates the layout that
 * popType selects, shows it, and then binds that layout's views. onClick sends seal, toolbar and
 * record taps back into CheckHomeWorkActivity. recordMp3 toggles between starting and stopping a
 * recording, and the TimeCount countdown updates the elapsed-time label and stops the recording
 * itself at the five-minute limit. The fields time and mp3Name are shared by the timer, recordMp3
 * and addDismissAudio.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.Res;

/**
 * 录音显示PopWindow
 */
public class HomeWorkPopWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Singleton created by getInstance; because it outlives each popup, view fields from the
     * previous showPopWindwo call stay in place until the next call rebinds them.
     */
    public static HomeWorkPopWindow recordPopWindow;
    /**
     * The window that is actually shown; the content goes into this inner window, not into this
     * PopupWindow subclass, and it is replaced on every showPopWindwo call.
     */
    public PopupWindow popupWindow;


    private NavigButton recordImage;
    private TextView startRecord;
    private TextView recordTip;
    private TextView recordTime;
    private ImageView image_record_close;
    private ImageView animLeftImage, animRightImage;
    private AnimationDrawable animLeft, animRight;
    /**
     * Created when a recording starts and cancelled when it stops; recordMp3's stop branch expects
     * an earlier start to have set it.
     */
    public static TimeCount timeCount;

    private LinearLayout hardLayout;
    private LinearLayout passLayout;
    private LinearLayout notBadLayout;
    private LinearLayout goodLayout;
    private LinearLayout excellentLayout;

    /**
     * popType RECORD inflates the recording layout; any other value, such as SEAL, inflates the
     * seal layout.
     */
    public final static int RECORD = 0x00;
    public final static int SEAL = 0x01;
    private int popType;

    Context mContext;
    private Display display;

    private CheckHomeWorkActivity mActivity;

    public ImageView undo_bt;

    /**
     * Seal offsets in pixels, converted from 60dp and 40dp on the first click, because mContext is
     * only known after showPopWindwo.
     */
    private int marginRignt;
    private int marginTop;
    private String mp3Name;
    /**
     * Elapsed recording seconds written by TimeCount.onTick and passed as the duration to
     * addAuidoImage; it holds 1 until the first tick.
     */
    private int time = 1;
    private HomeWorkPopWindow() {

    }

    public static HomeWorkPopWindow getInstance() {
        if (recordPopWindow == null) {
            recordPopWindow = new HomeWorkPopWindow();
        }
        return recordPopWindow;
    }

    public void showPopWindwo(Context mContext, View view, int popType) {
        this.popType = popType;
        this.mContext = mContext;
        // The context must be a CheckHomeWorkActivity, or this cast throws ClassCastException;
        // every later callback goes through mActivity.
        mActivity = (CheckHomeWorkActivity) mContext;

        display = mActivity.getWindowManager().getDefaultDisplay();
        popupWindow = new PopupWindow();
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // On a pad the popup is a fixed 220x110dp box placed 75dp and 100dp in from the left;
        // otherwise it spans the full width and is anchored at the bottom.
        if (AppLike.getAppLike().isPad()) {
            popupWindow.setWidth(Res.dp2px(mContext, 220));
            popupWindow.setHeight(Res.dp2px(mContext, 110));
        } else {
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        View content;
        if (popType == RECORD) {
            content = RelativeLayout.inflate(mContext, R.layout.record_mp3_layout, null);
        } else {
            content = RelativeLayout.inflate(mContext, R.layout.seal_layout, null);
        }
        popupWindow.setContentView(content);
        if (AppLike.getAppLike().isPad()) {
            popupWindow.showAtLocation(view, Gravity.LEFT, Res.dp2px(mContext, 75), Res.dp2px(mContext, 100));
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
        // Views are bound after the window is shown; initTitleView runs for both types, so both
        // layouts must contain every toolbar id it looks up.
        if (popType == RECORD) {
            initRecordView(content);
        } else {
            initSealView(content);
        }
        initTitleView(content);

    }

    /**
     * The two animation images must have animation-list backgrounds, because their backgrounds are
     * cast to AnimationDrawable for recordMp3 to start and stop.
     */
    public void initRecordView(View content) {
        recordImage = content.findViewById(R.id.record_image);
        recordImage.hideText();
        recordImage.setOnClickListener(this);
        image_record_close = content.findViewById(R.id.image_record_close);
        image_record_close.setOnClickListener(this);
        recordTip = content.findViewById(R.id.record_tip);

        startRecord = content.findViewById(R.id.start_record);
        recordTime = content.findViewById(R.id.record_time);
        animLeftImage = content.findViewById(R.id.record_anim_left);
        animRightImage = content.findViewById(R.id.record_anim_right);
        animLeft = (AnimationDrawable) animLeftImage.getBackground();
        animRight = (AnimationDrawable) animRightImage.getBackground();

    }

    /**
     * Binds the five seal options; scaleTo depends on all five being set, so the seal branches of
     * onClick only work after this has run.
     */
    public void initSealView(View content) {
        hardLayout = content.findViewById(R.id.hard_layout);
        passLayout = content.findViewById(R.id.pass_layout);
        notBadLayout = content.findViewById(R.id.not_bad_layout);
        goodLayout = content.findViewById(R.id.good_layout);
        excellentLayout = content.findViewById(R.id.excellent_layout);

        hardLayout.setOnClickListener(this);
        passLayout.setOnClickListener(this);
        notBadLayout.setOnClickListener(this);
        goodLayout.setOnClickListener(this);
        excellentLayout.setOnClickListener(this);
    }

    /**
     * 初始化顶部条
     */
    public void initTitleView(View content) {
        undo_bt = content.findViewById(R.id.undo_bt_icon);
        undo_bt.setOnClickListener(this);
        content.findViewById(R.id.paint_bt).setOnClickListener(this);
        content.findViewById(R.id.error_bt).setOnClickListener(this);
        content.findViewById(R.id.right_bt).setOnClickListener(this);
        content.findViewById(R.id.more_bt).setOnClickListener(this);
        content.findViewById(R.id.rotate_bt).setOnClickListener(this);
        content.findViewById(R.id.text_bt).setOnClickListener(this);
        content.findViewById(R.id.eraser_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Zero means not yet computed; once set, the same margins are used for every later seal.
        if(marginRignt == 0) {
            marginRignt = CmdsUtils.dip2px(mContext, 60);
            marginTop = CmdsUtils.dip2px(mContext, 40);
        }
        switch (v.getId()) {
            case R.id.record_image:
                recordMp3();
                // setChecked inside recordMp3 sets the inner view's activated state; this line
                // clears it again, so neither toggle leaves the button in the activated look.
                recordImage.view.setActivated(false);
                break;
            case R.id.image_record_close:
                mActivity.dismissPopWindow();
                mActivity.micSet();
                break;
            case R.id.hard_layout:
                scaleTo(1.1f, R.id.hard_layout);
                // Each seal is placed near the top-right of imageLayer: with a width of 1080px at
                // density 3, x = 1080 - 180 = 900 and y = 120.
                mActivity.addSign(mActivity.imageLayer.getWidth() - marginRignt, marginTop, CheckHomeWorkActivity.SEAL_HARD, false);
                break;
            case R.id.pass_layout:
                scaleTo(1.1f, R.id.pass_layout);
                mActivity.addSign(mActivity.imageLayer.getWidth() - marginRignt, marginTop, CheckHomeWorkActivity.SEAL_PASS, false);
                break;
            case R.id.not_bad_layout:
                scaleTo(1.1f, R.id.not_bad_layout);
                mActivity.addSign(mActivity.imageLayer.getWidth() - marginRignt, marginTop, CheckHomeWorkActivity.SEAL_NOT_BAD, false);
                break;
            case R.id.good_layout:
                scaleTo(1.1f, R.id.good_layout);
                mActivity.addSign(mActivity.imageLayer.getWidth() - marginRignt, marginTop, CheckHomeWorkActivity.SEAL_GOOD, false);
                break;
            case R.id.excellent_layout:
                scaleTo(1.1f, R.id.excellent_layout);
                mActivity.addSign(mActivity.imageLayer.getWidth() - marginRignt, marginTop, CheckHomeWorkActivity.SEAL_PERFERT, false);
                break;
            case R.id.undo_bt_icon:
                // drawViewList is zero-based while currentPage starts at 1, hence the -1 when
                // choosing the page to undo.
                mActivity.drawViewList.get(mActivity.currentPage - 1).undo();
                break;
            case R.id.paint_bt:
                // The paint, error, right, rotate and text tools call micSet first; more, eraser
                // and undo do not.
                mActivity.micSet();
                mActivity.checkPaint();
                break;
            case R.id.error_bt:
                mActivity.micSet();
                mActivity.checkErrorSign();
                break;
            case R.id.right_bt:
                mActivity.micSet();
                mActivity.checkRightSign();
                break;
            case R.id.more_bt:
                mActivity.checkMore();
                break;
            case R.id.rotate_bt:
                mActivity.micSet();
                mActivity.checkRotate();
                break;
            case R.id.text_bt:
                mActivity.micSet();
                mActivity.checkText();
                break;
            case R.id.eraser_bt:
                mActivity.checkEraser();
                break;
        }
    }

    /**
     * Enlarges only the seal whose id matches and resets the other four to 1, so only the last
     * seal picked is shown highlighted.
     */
    private void scaleTo(float rate, int id) {
        hardLayout.setScaleX(R.id.hard_layout == id ? rate : 1);
        hardLayout.setScaleY(R.id.hard_layout == id ? rate : 1);

        passLayout.setScaleX(R.id.pass_layout == id ? rate : 1);
        passLayout.setScaleY(R.id.pass_layout == id ? rate : 1);

        notBadLayout.setScaleX(R.id.not_bad_layout == id ? rate : 1);
        notBadLayout.setScaleY(R.id.not_bad_layout == id ? rate : 1);

        goodLayout.setScaleX(R.id.good_layout == id ? rate : 1);
        goodLayout.setScaleY(R.id.good_layout == id ? rate : 1);

        excellentLayout.setScaleX(R.id.excellent_layout == id ? rate : 1);
        excellentLayout.setScaleY(R.id.excellent_layout == id ? rate : 1);
    }

    /**
     * 录音
     */
    public void recordMp3() {
        // A checked recordImage means a recording is in progress, so this branch stops it and the
        // else branch starts one.
        if (recordImage.getChecked()) {//是否是录制状态
            animLeft.stop();
            animRight.stop();
            animLeftImage.setVisibility(View.INVISIBLE);
            animRightImage.setVisibility(View.INVISIBLE);
            int index = mActivity.eachAudioMap.get(mActivity.currentPage - 1);
            // Stacks clips down the page: with index 2, a quarter-height px2dp of 200 and 3 page
            // audios, top = 200 + 200 + 15 = 415; if top + 100 exceeds the layer height, it falls
            // back to the quarter-height value.
            int top = 100 * index + Res.px2dp(mActivity, mActivity.imageLayer.getHeight() / 4) + 5 * mActivity.getPageAudioSize();
            if(top + 100 > mActivity.imageLayer.getHeight()){
                top = Res.px2dp(mActivity, mActivity.imageLayer.getHeight() / 4);
            }
            recordTime.setVisibility(View.INVISIBLE);
            startRecord.setVisibility(View.VISIBLE);
            recordImage.setChecked(false);
            //如果当前是录制状态，结束录制
            mActivity.stopRecordMp3();
            // The timer is cancelled before addAuidoImage, so the duration passed is the last
            // value onTick wrote.
            timeCount.cancel();
            mActivity.addAuidoImage(Res.px2dp(mActivity, mActivity.imageLayer.getWidth() / 2), top, time, mp3Name);
            // Storing the count plus one puts the next clip on this page 100 units lower.
            mActivity.eachAudioMap.put(mActivity.currentPage - 1, index + 1);
        } else {
            animLeft.start();
            animRight.start();
            animLeftImage.setVisibility(View.VISIBLE);
            animRightImage.setVisibility(View.VISIBLE);
            // A new random id names the file before recording starts, and the same mp3Name is
            // reused when the stopped clip is added.
            mp3Name = CmdsUtils.getRandomId();
            recordTime.setVisibility(View.VISIBLE);
            startRecord.setVisibility(View.INVISIBLE);
            recordImage.setChecked(true);
            //如果当前是非录制状态，开始录制
            mActivity.startRecordMp3(mp3Name);
            // Counts down 300000 ms, which is five minutes, with a tick every 1000 ms.
            timeCount = new TimeCount(5 * 60 * 1000, 1000);
            timeCount.start();
        }

    }

    /**
     * An inner, non-static class, so its ticks can write the outer time field and update
     * recordTime.
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Log.d("zh", "time_on_finish:" + time);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Converts remaining time into elapsed seconds: 240500 ms left gives 240, and 300 -
            // 240 - 1 = 59, shown as "00:59".
            time = (int) (5 * 60 - millisUntilFinished / 1000) - 1;
            // Formats the label as mm:ss by hand: below 10 it pads the seconds, 10 to 59 shows
            // them as they are, and from 60 up it pads the seconds only when they are below 10, so
            // 114 gives "01:54" and 125 gives "02:05".
            if (time < 10) {
                recordTime.setText("00:0" + time);
            } else if (time >= 10 && time < 60) {
                recordTime.setText("00:" + time);
            } else if (time % 60 < 10) {
                recordTime.setText("0" + time / 60 + ":" + "0" + time % 60);
            }else if(time == (5 * 60 - 1)){
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordMp3();
                    }
                });
            } else {
                recordTime.setText("0" + time / 60 + ":" + time % 60);
            }
        }

    }

    /**
     * 关闭弹框添加一条语音
     */
    public void addDismissAudio(){
        // Places a clip at half the layer height plus 100 units for each audio image already
        // present, falling back to half height when it would overflow; it reuses the time and
        // mp3Name of the latest recording.
        int top = 100 * mActivity.audioImageList.size() + Res.px2dp(mActivity, mActivity.imageLayer.getHeight() / 2);
        if(top + 100 > mActivity.imageLayer.getHeight()){
            top = Res.px2dp(mActivity, mActivity.imageLayer.getHeight() / 2);
        }
        mActivity.addAuidoImage(Res.px2dp(mActivity, mActivity.imageLayer.getWidth() / 2), top, time, mp3Name);
    }
}
