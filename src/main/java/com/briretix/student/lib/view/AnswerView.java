/*
 * Shows one answer bubble on a RelativeLayout, with a hidden delete label to its right. The owning
 * CheckHomeWorkActivity must be set through setmActivity before any tap, since the click,
 * long-press and delete handlers all call into it. A tap calls resetBubble and then highlights
 * this bubble. It hands the stored result to the activity as detailResult, shows the zone and
 * opens the detail page. A long press hides every delete label and shows this one's, and tapping
 * that label asks the activity to delete this bubble's id.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.model.Ai_AnswerBean;
import com.briretix.student.lib.util.Res;

import java.lang.ref.WeakReference;

/**
 * An AI-check answer bubble on the image layer. A tap highlights its zone and shows its detail
 * page; a long press offers its delete label. Coordinates s0..s7 are the zone's corners in the
 * page's 500-unit space.
 */
public class AnswerView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    /** The activity whose detail page exists: its first bubble tap builds it, later taps reuse it. */
    private static WeakReference<CheckHomeWorkActivity> detailPageOf = new WeakReference<>(null);

    public TextView tv_answer;

    /**
     * Placed right of tv_answer and kept GONE until a long press.
     */
    private final TextView deleteLabel;
    private CheckHomeWorkActivity activity;
    private int pid;
    private String myId;
    private String answer;
    private String result;
    private float s0, s1, s2, s3, s4, s5, s6, s7;
    /**
     * These margins are only stored here for the activity to read back; this view never applies
     * them itself.
     */
    private int leftMargin;
    private int topMargin;
    private Ai_AnswerBean bean;

    public AnswerView(Context context) {
        super(context);
        int pad = Res.dp2px(context, 4);
        tv_answer = new TextView(context);
        // The generated id lets the delete label's RIGHT_OF rule point at this text view.
        tv_answer.setId(View.generateViewId());
        tv_answer.setTextSize(14);
        tv_answer.setGravity(Gravity.CENTER);
        tv_answer.setPadding(pad * 2, pad, pad * 2, pad);
        addView(tv_answer);
        deleteLabel = new TextView(context);
        deleteLabel.setText(R.string.answer_delete);
        deleteLabel.setTextColor(Color.WHITE);
        deleteLabel.setTextSize(14);
        deleteLabel.setBackgroundResource(R.drawable.answer_delete_bg);
        deleteLabel.setPadding(pad * 2, pad, pad * 2, pad);
        deleteLabel.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, tv_answer.getId());
        params.leftMargin = pad;
        addView(deleteLabel, params);
        deleteLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes by myId, so setMyId must be called before the label can be tapped.
                activity.deleteAnswer(getMyId());
            }
        });
        tv_answer.setOnClickListener(this);
        tv_answer.setOnLongClickListener(this);
        // Starts every bubble in its normal colours with the delete label hidden.
        recover();
    }

    @Override
    public void onClick(View v) {
        // resetBubble runs before this bubble's highlight is set, so what it resets cannot undo
        // the highlight.
        activity.resetBubble();
        tv_answer.setBackgroundResource(R.drawable.answer_bubble_selected);
        tv_answer.setTextColor(Color.WHITE);
        // Restored bubbles have no bean, so the detail comes from the stored result.
        activity.detailResult = getResult();
        activity.showTopicZone(getMyId());
        activity.showDetailAnswer();
        // The comparison is by identity, so a different activity instance, or one whose reference
        // has been cleared, builds the page again.
        if (detailPageOf.get() != activity) {
            detailPageOf = new WeakReference<>(activity);
            // The page calls pageReady once loaded, which shows detailResult.
            activity.initWebView();
        } else {
            // The page already exists here, so the result is pushed to it directly instead of
            // waiting for pageReady.
            activity.showDetail(activity.detailResult);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        activity.hideAllDeleteLabel();
        deleteLabel.setVisibility(VISIBLE);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public void setmActivity(CheckHomeWorkActivity activity) {
        this.activity = activity;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getMyId() {
        return myId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
        // The label text follows the stored answer, so the two stay equal.
        tv_answer.setText(answer);
    }

    public String getAnswer() {
        return answer;
    }

    /** The candidate's JSON. */
    public void setResult(String json) {
        result = json;
    }

    public String getResult() {
        return result;
    }

    public void setS0(float s0) {
        this.s0 = s0;
    }

    public float getS0() {
        return s0;
    }

    public void setS1(float s1) {
        this.s1 = s1;
    }

    public float getS1() {
        return s1;
    }

    public void setS2(float s2) {
        this.s2 = s2;
    }

    public float getS2() {
        return s2;
    }

    public void setS3(float s3) {
        this.s3 = s3;
    }

    public float getS3() {
        return s3;
    }

    public void setS4(float s4) {
        this.s4 = s4;
    }

    public float getS4() {
        return s4;
    }

    public void setS5(float s5) {
        this.s5 = s5;
    }

    public float getS5() {
        return s5;
    }

    public void setS6(float s6) {
        this.s6 = s6;
    }

    public float getS6() {
        return s6;
    }

    public void setS7(float s7) {
        this.s7 = s7;
    }

    public float getS7() {
        return s7;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setBean(Ai_AnswerBean bean) {
        this.bean = bean;
    }

    /** Hides the delete label. */
    public void hide() {
        deleteLabel.setVisibility(GONE);
    }

    /** Restores the normal look: not highlighted, no delete label. */
    public void recover() {
        tv_answer.setBackgroundResource(R.drawable.answer_bubble_normal);
        // The normal text colour is a fixed green, which onClick replaces with white while the
        // bubble is selected.
        tv_answer.setTextColor(Color.rgb(3, 150, 90));
        hide();
    }
}
